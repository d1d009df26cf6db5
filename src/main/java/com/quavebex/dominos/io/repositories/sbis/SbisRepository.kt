package com.quavebex.dominos.io.repositories.sbis

/** Stand-in: SBIS payments are not rebuilt here; the checkout only receives this repository. */
class SbisRepository
