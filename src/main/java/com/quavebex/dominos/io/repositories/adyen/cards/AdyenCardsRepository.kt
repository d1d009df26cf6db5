package com.quavebex.dominos.io.repositories.adyen.cards

/** Stand-in: Adyen card payments are not rebuilt here; the checkout only receives this repository. */
class AdyenCardsRepository
