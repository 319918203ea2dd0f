package com.dorterel.sales.base

import android.util.Log

class Logger {
    companion object {
        /**
         * With debug false, the d() overloads never write anything; e() and i() always log.
         */
        private val debug: Boolean = false
        private var TAG = "demo"

        fun d(tag: String, info: String) {
            if (debug) {
                Log.d(TAG, "$tag $info")
            }
        }

        fun d(info: String) {
            d(className, info)
        }

        /**
         * A call with no extra arguments resolves to d(info), so this overload only formats when
         * args are given.
         */
        fun d(format: String, vararg args: Any) {
            val message = String.format(format, *args)
            d(message)
        }

        fun e(tag: String, info: String) {
            Log.e(TAG, "$tag $info")
        }

        fun e(info: String) {
            e(className, info)
        }

        fun e(tag: String, string: String, e: Throwable) {
            Log.e(TAG, "$tag $string", e)
        }

        fun i(tag: String, info: String) {
            Log.i(TAG, "$tag $info")
        }

        fun i(info: String) {
            i(className, info)
        }

        fun i(tag: String, string: String, e: Throwable) {
            Log.i(TAG, "$tag $string", e)
        }

        // Simple class name taken from the third entry of the current stack trace
        private val className: String
            get() {
                // Index 2 skips this getter and the Logger method that called it. Calls routed
                // through another Logger overload report a Logger class name instead of the
                // caller.
                val trace = Exception().stackTrace[2]
                val tag = trace.className
                // Keeps the text after the last dot, e.g. "a.b.Foo" gives "Foo". With no dot,
                // lastIndexOf returns -1 and the whole name is kept.
                return tag.substring(tag.lastIndexOf(".") + 1)
            }
    }

}
