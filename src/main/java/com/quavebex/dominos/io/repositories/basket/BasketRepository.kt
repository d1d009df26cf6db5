/*
 * Maps each basket request to one POST whose body is the basket as an items array of code and
 * quantity. Calculate, add and remove answer with a priced basket, order creation with a
 * CreatedOrder, and upsell with item names. Because the request type is sealed, the when covers
 * every case without an else.
 */
package com.quavebex.dominos.io.repositories.basket

import android.content.Context
import com.quavebex.dominos.io.models.basket.Basket
import com.quavebex.dominos.io.models.basket.BasketResponse
import com.quavebex.dominos.io.models.basket.CalculatedResponse
import com.quavebex.dominos.io.models.basket.CreatedOrder
import com.quavebex.dominos.io.models.basket.UpSellCheckOutResponse
import com.quavebex.dominos.io.repositories.Api
import com.quavebex.dominos.io.repositories.Repository

sealed class BasketRequest(val basket: Basket)
/**
 * isBasketAvailable defaults to false and is sent only with calculate.
 */
class CalculateBasketRequest(basket: Basket, val isBasketAvailable: Boolean = false) : BasketRequest(basket)
class AddBasketRequest(basket: Basket) : BasketRequest(basket)
class RemoveBasketRequest(basket: Basket) : BasketRequest(basket)
class CreateOrderRequest(basket: Basket) : BasketRequest(basket)
class UpSellRequest(basket: Basket) : BasketRequest(basket)

class BasketRepository : Repository<BasketRequest, BasketResponse>() {
    override fun call(context: Context, request: BasketRequest): BasketResponse {
        // toJson builds a new JSONObject on each call, so putting isBasketAvailable below changes
        // only this request's body.
        val body = request.basket.toJson()
        return when (request) {
            is CalculateBasketRequest -> CalculatedResponse(
                Api.send(context, "POST", "basket/calculate", body.put("isBasketAvailable", request.isBasketAvailable))
            )
            is AddBasketRequest -> CalculatedResponse(Api.send(context, "POST", "basket/add", body))
            is RemoveBasketRequest -> CalculatedResponse(Api.send(context, "POST", "basket/remove", body))
            is CreateOrderRequest -> CreatedOrder(Api.send(context, "POST", "orders", body))
            is UpSellRequest -> UpSellCheckOutResponse(Api.send(context, "POST", "basket/upsell", body))
        }
    }
}
