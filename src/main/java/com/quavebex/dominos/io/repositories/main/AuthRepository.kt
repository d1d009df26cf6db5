package com.quavebex.dominos.io.repositories.main

import android.content.Context
import com.quavebex.dominos.io.models.auth.AuthResponse
import com.quavebex.dominos.io.models.auth.AutoSignInResponse
import com.quavebex.dominos.io.repositories.Api
import com.quavebex.dominos.io.repositories.Repository
import errors.HttpException
import org.json.JSONObject

/** Carries the action to run once the user is signed in again. */
class AuthCallbackRequest(val function: () -> Unit)

/**
 * Signs in again with the credential that a sign-in screen stored, and keeps the new token. With
 * no credential, or one that the server refuses, the answer needs a manual login.
 */
class AuthRepository : Repository<AuthCallbackRequest, AuthResponse>() {
    override fun call(context: Context, request: AuthCallbackRequest): AuthResponse {
        val session = Api.session(context)
        val json = session.getString("credential", null)?.let { credential ->
            try {
                Api.send(context, "POST", "auth", JSONObject().put("credential", credential))
            } catch (refused: HttpException) {
                null
            }
        } ?: JSONObject().put("needsManualLogin", true)
        json.optString("token", null)?.let { session.edit().putString("token", it).apply() }
        return AutoSignInResponse(json, request.function)
    }
}
