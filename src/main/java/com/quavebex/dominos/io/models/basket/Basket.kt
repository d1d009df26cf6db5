package com.quavebex.dominos.io.models.basket

import com.quavebex.dominos.io.models.BaseResponse
import com.quavebex.dominos.io.models.list
import com.quavebex.dominos.io.models.names
import org.json.JSONArray
import org.json.JSONObject

/** Item codes and their quantities. */
class Basket(val items: Map<String, Int>) {
    fun toJson(): JSONObject = JSONObject().put("items", JSONArray(items.map { (code, quantity) ->
        JSONObject().put("code", code).put("quantity", quantity)
    }))
}

abstract class BasketResponse(json: JSONObject) : BaseResponse(json)

/** A priced basket: each item code with its quantity, and the total in cents. */
class CalculatedResponse(json: JSONObject) : BasketResponse(json) {
    val items = json.list("items") { (it as JSONObject).run { getString("code") to getInt("quantity") } }.orEmpty().toMap()
    val total = json.optInt("total")
}

class CreatedOrder(json: JSONObject) : BasketResponse(json) {
    val orderId: String = json.optString("orderId")
    val mustCall = json.optBoolean("mustCall")
}

class UpSellCheckOutResponse(json: JSONObject) : BasketResponse(json) {
    val items = json.names("items")
}

/** The user's invoices, each an order id. */
class InvoiceResponse(json: JSONObject) : BaseResponse(json) {
    val invoices = json.list("invoices") { it as String }
}
