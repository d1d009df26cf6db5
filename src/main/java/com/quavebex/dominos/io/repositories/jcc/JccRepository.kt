package com.quavebex.dominos.io.repositories.jcc

/** Stand-in: JCC card payments are not rebuilt here; the checkout only receives this repository. */
class JccRepository
