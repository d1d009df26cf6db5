/*
 * Sends one blocking HTTP request and must therefore run off the main thread, as Repository does.
 * The path is appended to the api_url string, and the stored session token goes in the
 * Authorization header when there is one. The JSON answer is returned, or thrown as HttpException
 * for a status of 400 or more.
 */
package com.quavebex.dominos.io.repositories

import android.content.Context
import com.quavebex.dominos.R
import errors.HttpException
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

/** The HTTP client: JSON to and from the server at api_url, with the session's token. */
object Api {
    fun session(context: Context) = context.getSharedPreferences("session", Context.MODE_PRIVATE)

    fun send(context: Context, method: String, path: String, body: JSONObject? = null): JSONObject {
        val connection = URL(context.getString(R.string.api_url) + path).openConnection() as HttpURLConnection
        connection.requestMethod = method
        session(context).getString("token", null)?.let { connection.setRequestProperty("Authorization", it) }
        if (body != null) {
            connection.doOutput = true
            connection.outputStream.use { it.write(body.toString().toByteArray()) }
        }
        val failed = connection.responseCode >= 400
        // Error statuses are read from errorStream because inputStream throws for them; a body
        // that is not JSON makes the JSONObject constructor throw.
        val json = JSONObject((if (failed) connection.errorStream else connection.inputStream).bufferedReader().use { it.readText() })
        if (failed) throw HttpException(connection.responseCode, json.optString("message", null))
        return json
    }
}
