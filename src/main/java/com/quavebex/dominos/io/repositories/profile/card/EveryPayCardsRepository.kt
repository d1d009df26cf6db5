/*
 * Handles three card actions, each mapped to one server call and its own ProfileResponse subtype:
 * a GET on cards lists payment methods, a POST on cards adds a card, and a POST on paypal starts
 * PayPal. Both POSTs send an empty JSON object, so Api.send still writes a body.
 */
package com.quavebex.dominos.io.repositories.profile.card

import android.content.Context
import com.quavebex.dominos.io.models.everyPay.EveryPayPayPalResponse
import com.quavebex.dominos.io.models.profile.EveryPayPaymentMethodsResponse
import com.quavebex.dominos.io.models.profile.ProfileAddCardResponse
import com.quavebex.dominos.io.models.profile.ProfileResponse
import com.quavebex.dominos.io.repositories.Api
import com.quavebex.dominos.io.repositories.Repository
import org.json.JSONObject

sealed class CardRequest
class PaymentMethodsRequest : CardRequest()
class AddCardRequest : CardRequest()
class PayPalRequest : CardRequest()

class EveryPayCardsRepository : Repository<CardRequest, ProfileResponse>() {
    override fun call(context: Context, request: CardRequest): ProfileResponse = when (request) {
        is PaymentMethodsRequest -> EveryPayPaymentMethodsResponse(Api.send(context, "GET", "cards"))
        is AddCardRequest -> ProfileAddCardResponse(Api.send(context, "POST", "cards", JSONObject()))
        is PayPalRequest -> EveryPayPayPalResponse(Api.send(context, "POST", "paypal", JSONObject()))
    }
}
