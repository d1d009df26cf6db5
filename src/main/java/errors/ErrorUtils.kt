package errors

import android.content.Context
import java.io.IOException

/** The server's answer with a status of 400 or more: its code and the server's message. */
class HttpException(val code: Int, message: String?) : Exception(message)

object ErrorUtils {
    /** An HTTP 401 means the session expired: signs in again through [signIn]. */
    fun handleAuthError(error: Throwable, signIn: () -> Unit): Boolean {
        if (error !is HttpException || error.code != 401) return false
        signIn()
        return true
    }

    /** The server could not be reached at all. */
    fun handleNetworkError(error: Throwable, dismiss: () -> Unit): Boolean {
        if (error !is IOException) return false
        dismiss()
        return true
    }

    @Suppress("UNUSED_PARAMETER")
    fun getErrorMessage(error: Throwable, context: Context): String? = (error as? HttpException)?.message
}
