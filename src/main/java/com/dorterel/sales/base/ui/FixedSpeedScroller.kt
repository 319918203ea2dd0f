package com.dorterel.sales.base.ui

import android.content.Context
import android.widget.Scroller

/**
 * Every scroll takes DURATION ms, whatever distance or duration the caller asks for, so page
 * switches run at one speed.
 */
class FixedSpeedScroller(context: Context) : Scroller(context) {

    companion object {
        const val DURATION = 300
    }

    override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int) {
        super.startScroll(startX, startY, dx, dy, DURATION)
    }

    override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int, duration: Int) {
        super.startScroll(startX, startY, dx, dy, DURATION)
    }
}
