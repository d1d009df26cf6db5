package com.quavebex.dominos.io.models.menu

import com.quavebex.dominos.io.models.BaseResponse
import com.quavebex.dominos.io.models.names
import org.json.JSONObject

/** A store's menu: the names of its items. */
class Menu(json: JSONObject) : BaseResponse(json) {
    val items = json.names("items")
}
