package com.quavebex.dominos.io.repositories.dsk

/** Stand-in: DSK card payments are not rebuilt here; the checkout only receives this repository. */
class DskRepository
