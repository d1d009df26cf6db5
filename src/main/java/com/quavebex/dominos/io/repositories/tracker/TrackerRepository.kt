package com.quavebex.dominos.io.repositories.tracker

/** Stand-in: order tracking is not rebuilt here; the checkout only receives this repository. */
class TrackerRepository
