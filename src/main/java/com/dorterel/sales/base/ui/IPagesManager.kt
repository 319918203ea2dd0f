/*
 * A stack of pages with push, pop, wholesale reset, page count, host activity and per-type gesture
 * switching.
 */
package com.dorterel.sales.base.ui

import android.app.Activity
import android.os.Bundle

interface IPagesManager {

    /**
     * Gesture type strings for enableGesture, which pages compare against.
     */
    companion object {
        const val BACK_KEY = "back"
        const val NATIVE_UI = "native"
        const val SLIDE_TO_CLOSE = "slideToClose"
    }

    fun pop(refresh: Boolean, animation: Boolean = true)

    fun push(args: Bundle, animation: Boolean = true)

    /**
     * type : "slideToClose", "back", "native"
     */
    fun enableGesture(enable: Boolean, type: String): Boolean

    fun getActivity(): Activity?

    fun resetStacks(bundles: Array<Bundle>, smoothScroll: Boolean = false)

    fun getPagesCount(): Int
}
