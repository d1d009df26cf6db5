package com.quavebex.dominos.io.repositories.mypos

/** Stand-in: myPOS payments are not rebuilt here; the checkout only receives this repository. */
class MyPosRepository
