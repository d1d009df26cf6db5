package com.quavebex.dominos.io.models.auth

import com.quavebex.dominos.io.models.BaseResponse
import com.quavebex.dominos.io.models.list
import org.json.JSONObject

abstract class AuthResponse(json: JSONObject) : BaseResponse(json)

/** The answer to a sign-in with the stored credential; [function] is the action to run after it. */
class AutoSignInResponse(json: JSONObject, val function: () -> Unit) : AuthResponse(json)

class ConsentResponse(json: JSONObject) : BaseResponse(json) {
    val options = json.list("options") { it as String }

    fun hasOptions() = options?.isNotEmpty()
}
