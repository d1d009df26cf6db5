package com.quavebex.dominos.io.repositories.libra

/** Stand-in: Libra payments are not rebuilt here; the checkout only receives this repository. */
class LibraRepository
