package com.quavebex.dominos.io.repositories

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import resource.ResultStatus
import resource.ResultWrapper

/**
 * Runs each request on this repository's own background thread. [status] follows the request
 * (LOADING, then SUCCESS or FAILED with the error) and [response] takes what the server answered;
 * both are set on the main thread.
 */
abstract class Repository<Q, R> {
    val status = MutableLiveData<ResultWrapper>()
    val response = MutableLiveData<R>()
    private val worker = HandlerThread(javaClass.simpleName).apply { start() }
    private val background = Handler(worker.looper)
    private val main = Handler(Looper.getMainLooper())

    /** Sends [request] to the server and builds its answer; runs on the background thread. */
    protected abstract fun call(context: Context, request: Q): R

    fun execute(context: Context, request: Q) {
        status.value = ResultWrapper(ResultStatus.LOADING, request)
        background.post {
            val result = runCatching { call(context, request) }
            main.post {
                result.onSuccess {
                    response.value = it
                    status.value = ResultWrapper(ResultStatus.SUCCESS, request)
                }.onFailure { status.value = ResultWrapper(ResultStatus.FAILED, request, it) }
            }
        }
    }

    fun handle() = this

    /** The function that stops this repository's work: requests not yet sent are dropped. */
    fun cancel(): () -> Unit = { worker.quit() }
}
