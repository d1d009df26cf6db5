/*
 * Handles every request path in one handler, with each call to answer made while synchronized on
 * the object. The body's items list becomes a basket map that is checked against the catalog
 * first. Sign-in comes before any token lookup, and an unknown Authorization token gets 401. Menu
 * and basket paths answer without a session. Other paths need a known token; with no header they
 * return needsManualLogin. Basket add and remove change one held map shared by all callers, while
 * calculate and orders price only the posted items.
 */
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID

/**
 * Stand-in for the shop's server, which can't be had here: it answers the app's requests on
 * localhost:8080 (the app's api_url) from a small catalog and what it holds in memory. Its sign-in
 * gives a token for any non-empty credential, and its card paths are a billing stand-in that
 * answers unpaid.
 */
object ShopServer {
    private class Item(val code: String, val name: String, val price: Int)
    private class User(var firstName: String) {
        val coupons = mutableListOf("WELCOME")
        val invoices = mutableListOf<String>()
        val consents = mutableSetOf<String>()
    }

    private val catalog = listOf(
        Item("MARG", "Margherita", 900), Item("PEPP", "Pepperoni", 1150),
        Item("VEGI", "Veggie", 1050), Item("COLA", "Cola", 250)
    ).associateBy { it.code }
    private val stores = mapOf("101" to catalog.keys.toList(), "102" to listOf("MARG", "COLA"))
    private val consentCases = listOf("email", "sms", "terms")
    private val held = mutableMapOf<String, Int>()
    private val users = mutableMapOf<String, User>()
    private val tokens = mutableMapOf<String, User>()
    private var orders = 0

    fun start() {
        HttpServer.create(InetSocketAddress("localhost", 8080), 0).apply {
            createContext("/") { exchange ->
                val (code, json) = synchronized(this@ShopServer) { answer(exchange) }
                val bytes = json.toString().toByteArray()
                exchange.sendResponseHeaders(code, bytes.size.toLong())
                exchange.responseBody.use { it.write(bytes) }
            }
            start()
        }
    }

    private fun message(text: String) = JSONObject().put("message", text)
    private fun visible(text: String) = JSONObject().put("error", JSONObject().put("visible", text))
    private fun json(items: List<Item>) = JSONArray(items.map { JSONObject().put("code", it.code).put("name", it.name).put("price", it.price) })

    private fun answer(exchange: HttpExchange): Pair<Int, JSONObject> {
        val path = exchange.requestURI.path.removePrefix("/")
        val body = exchange.requestBody.bufferedReader().readText().let { JSONObject(it.ifBlank { "{}" }) }
        val basket = body.optJSONArray("items")?.let { a ->
            List(a.length()) { a.getJSONObject(it) }.associate { it.getString("code") to it.getInt("quantity") }
        }.orEmpty()
        basket.keys.firstOrNull { it !in catalog }?.let { return 400 to message("Unknown item $it") }
        if (path == "auth") {
            val credential = body.optString("credential")
            if (credential.isEmpty()) return 401 to message("Sign-in refused")
            val token = UUID.randomUUID().toString()
            tokens[token] = users.getOrPut(credential) { User(credential) }
            return 200 to JSONObject().put("token", token)
        }
        val token = exchange.requestHeaders.getFirst("Authorization")
        val user = token?.let { tokens[it] ?: return 401 to message("Session expired") }
        if (path == "menu") {
            val query = exchange.requestURI.rawQuery.split("&").associate {
                it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
            }
            val items = stores[query["storeId"]] ?: return 404 to message("Store not found")
            return 200 to JSONObject().put("items", json(items.map { catalog.getValue(it) }))
        }
        if (path.startsWith("basket/")) {
            when (path) {
                "basket/add" -> basket.forEach { (code, quantity) -> held.merge(code, quantity, Int::plus) }
                "basket/remove" -> basket.forEach { (code, quantity) ->
                    held.computeIfPresent(code) { _, n -> (n - quantity).takeIf { it > 0 } }
                }
                "basket/upsell" -> return 200 to JSONObject().put("items", json(catalog.values.filter { it.code !in basket }))
            }
            return 200 to priced(if (path == "basket/calculate") basket else held)
        }
        if (user == null) return 200 to JSONObject().put("needsManualLogin", true)
        return when ("${exchange.requestMethod} $path") {
            "GET profile" -> 200 to JSONObject().put("firstName", user.firstName)
            "PUT profile" -> {
                val firstName = body.optString("firstName")
                if (firstName.isEmpty()) return 400 to message("First name is required")
                user.firstName = firstName
                200 to JSONObject()
            }
            "POST orders" -> when {
                basket.isEmpty() -> 200 to visible("Your basket is empty")
                basket.values.sum() > 20 -> 200 to visible("Orders over 20 items are taken by phone").put("mustCall", true)
                else -> {
                    val orderId = "ORD-${++orders}"
                    user.invoices += orderId
                    200 to priced(basket).put("orderId", orderId)
                }
            }
            "GET coupons" -> 200 to JSONObject().put("coupons", JSONArray(user.coupons))
            "GET invoices" -> 200 to JSONObject().put("invoices", JSONArray(user.invoices))
            "POST consent" -> {
                val case = body.optString("case")
                val known = case in consentCases
                if (known) user.consents += case
                val answer = JSONObject().put("options", JSONArray(consentCases - user.consents))
                200 to if (known) answer else answer.put("error", JSONObject().put("visible", "Unknown consent case"))
            }
            "GET cards", "POST cards" -> 200 to JSONObject()
            "POST paypal" -> 200 to JSONObject().put("paid", false)
            else -> 404 to message("Not found")
        }
    }

    /** The basket's items priced from the catalog, and their total in cents. */
    private fun priced(basket: Map<String, Int>): JSONObject {
        val items = basket.map { (code, quantity) ->
            JSONObject().put("code", code).put("name", catalog.getValue(code).name).put("quantity", quantity)
                .put("price", catalog.getValue(code).price * quantity)
        }
        return JSONObject().put("items", JSONArray(items)).put("total", basket.entries.sumOf { catalog.getValue(it.key).price * it.value })
    }
}
