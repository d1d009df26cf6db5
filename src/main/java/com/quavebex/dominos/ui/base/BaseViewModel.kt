/*
 * Holds the attached view weakly, so a destroyed screen can be collected; view() then returns
 * null.
 */
package com.quavebex.dominos.ui.base

import androidx.lifecycle.ViewModel
import java.lang.ref.WeakReference

abstract class BaseViewModel : ViewModel() {
    private var view = WeakReference<Any>(null)

    fun attach(view: Any) {
        this.view = WeakReference(view)
    }

    fun view(): Any? = view.get()
}
