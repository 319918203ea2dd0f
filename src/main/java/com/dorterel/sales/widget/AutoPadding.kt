/*
 * Adds the status bar height to a view's top padding when the theme asks for a translucent status
 * bar, on KitKat or later. The height comes from the system "status_bar_height" dimension and is
 * cached in mStatusBarHeight once found. Of the two init overloads, the one taking attributes also
 * needs auto_padding to be true. The one without attributes skips that check and also sets the
 * view's minimum height.
 */
package com.dorterel.sales.widget

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.View

import com.dorterel.sales.R

object AutoPadding {
    private const val TAG = "AutoPadding"
    const val SUPPORT_SDK = Build.VERSION_CODES.KITKAT
    /**
     * -1 means the height has not been found yet, so the getter retries the system lookup on each
     * read until it succeeds.
     */
    private var mStatusBarHeight = -1
    private val statusBarHeight: Int
        get() {
            if (mStatusBarHeight == -1) {
                val resource = Resources.getSystem()
                // getIdentifier returns 0 when no such resource exists, so only a positive id is
                // read.
                val statusBarHeightId = resource.getIdentifier("status_bar_height", "dimen", "android")
                if (statusBarHeightId > 0) {
                    mStatusBarHeight = resource.getDimensionPixelSize(statusBarHeightId)
                }
            }
            return mStatusBarHeight
        }

    /**
     * Pads only for a translucent status bar when auto_padding is true. Adds to the existing top
     * padding, so a second call pads twice.
     */
    fun init(context: Context, attrs: AttributeSet, root: View) {

        if (Build.VERSION.SDK_INT >= SUPPORT_SDK) {
            val translucentStatus = isWindowTranslucentStatus(context)
            if (translucentStatus && needAutoPadding(context, attrs)) {
                root.setPadding(root.paddingLeft, statusBarHeight + root.paddingTop, root.paddingRight, root.paddingBottom)
            }
        }
    }

    /**
     * Pads on a translucent status bar alone, with no attribute check. The minimum height keeps
     * the view at least as tall as the status bar. Like the other overload, it adds to the
     * existing top padding.
     */
    fun init(context: Context, root: View) {
        if (Build.VERSION.SDK_INT >= SUPPORT_SDK) {
            val translucentStatus = isWindowTranslucentStatus(context)
            if (translucentStatus) {
                val statusBarHeight = statusBarHeight
                root.setPadding(root.paddingLeft, statusBarHeight + root.paddingTop, root.paddingRight, root.paddingBottom)
                root.minimumHeight = statusBarHeight
            }
        }
    }

    fun isWindowTranslucentStatus(context: Context): Boolean {
        try {
            val typedValue = TypedValue()
            if (context.theme.resolveAttribute(android.R.attr.windowTranslucentStatus, typedValue, true)) {
                Log.d(TAG, "isWindowTranslucentStatus:" + typedValue.data)
                // For a boolean attribute any nonzero data means true. A theme that does not
                // define the attribute falls through to false.
                return typedValue.data != 0
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    private fun isEnableCenterTitleBarInTheme(activity: Activity): Boolean {
        try {
            val typedValue = TypedValue()
            // The result says only whether light_theme resolves in the theme, not what its value
            // is.
            return activity.theme.resolveAttribute(R.attr.light_theme, typedValue, true)
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }

    }
    private fun needAutoPadding(context: Context, attrs: AttributeSet): Boolean {
        val ta = context.obtainStyledAttributes(attrs, R.styleable.AutoPaddingLayout, 0, 0)
        val result = ta.getBoolean(R.styleable.AutoPaddingLayout_auto_padding, false)
        // The TypedArray is recycled before returning, and a missing auto_padding reads as false.
        ta.recycle()
        return result
    }
}
