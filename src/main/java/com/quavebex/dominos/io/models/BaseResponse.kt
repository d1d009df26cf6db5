package com.quavebex.dominos.io.models

import org.json.JSONObject

/** The fields that every answer of the server may carry. */
abstract class BaseResponse(json: JSONObject) {
    val error = json.optJSONObject("error")?.let { ResponseError(it.optString("visible", null)) }
    val containsError = error != null
    val needsAutoLogin = json.optBoolean("needsAutoLogin")
    val needsManualLogin = json.optBoolean("needsManualLogin")
}

class ResponseError(val visible: String?)

/** The array under [key], each element read by [item]; null when the answer has none. */
fun <T> JSONObject.list(key: String, item: (Any) -> T): List<T>? =
    optJSONArray(key)?.let { array -> List(array.length()) { item(array.get(it)) } }

/** The names of the items under [key]. */
fun JSONObject.names(key: String) = list(key) { (it as JSONObject).getString("name") }.orEmpty()
