/*
 * Lets a ViewPager be locked, or made to intercept touches only when a gesture starts near an
 * edge. fitSystemWindows saves the left, top and right insets into insets and zeroes them before
 * the base handling runs. Interception is decided once per gesture on ACTION_DOWN and held until
 * up or cancel.
 */
package com.dorterel.sales.widget

import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration

class MainViewPager : ViewPager {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    private var touchSlop: Int = 0
    var insets:IntArray= intArrayOf(0,0,0,0)

    var enableRightTouchSlop: Boolean = false
    var enableLeftTouchSlop: Boolean = false
    var enableTouchEvent: Boolean = true
    private var dragger = false

    override fun fitSystemWindows(insets: Rect?): Boolean {
        if (insets != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Intentionally do not modify the bottom inset.
            this.insets[0] = insets.left
            this.insets[1] = insets.top
            this.insets[2] = insets.right
            insets.left = 0
            insets.top = 0
            insets.right = 0
        }

        return super.fitSystemWindows(insets)
    }


    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (enableTouchEvent.not())
            // When disabled, every gesture is intercepted, so child views receive none.
            return true
        // Zero means the value has not been read yet, so the scaled slop is fetched on first use.
        if (touchSlop == 0) {
            val configuration = ViewConfiguration.get(context)
            touchSlop = configuration.scaledTouchSlop
        }
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                val x = ev.x
                val fromRight = width - x
                // With width 1080 and touchSlop 24, x=10 intercepts if enableRightTouchSlop is
                // set, and x=1070 gives fromRight 10, which intercepts if enableLeftTouchSlop is
                // set.
                dragger = (enableRightTouchSlop && (x <= touchSlop)) || (enableLeftTouchSlop && (fromRight <= touchSlop))
            }
            MotionEvent.ACTION_CANCEL -> {
                dragger = false
            }
            MotionEvent.ACTION_UP -> {
                dragger = false
            }
        }

        return dragger
    }



    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return try {
            if (enableTouchEvent)
                super.onTouchEvent(ev)
            else
                true
        } catch (exception: Exception) {
            // Only the enabled branch can throw, so a failure reports the event as unhandled.
            !enableTouchEvent
        }
    }

}
