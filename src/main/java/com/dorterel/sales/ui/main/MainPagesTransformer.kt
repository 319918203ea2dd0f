/*
 * Gives page transitions a parallax slide. The left page of a transition moves only part of the
 * scroll distance and gets a mask value, while the right page slides with the pager.
 */
package com.dorterel.sales.ui.main

import android.support.v4.view.ViewPager
import android.view.View
import com.dorterel.sales.base.ui.IMaskView

class MainPagesTransformer: ViewPager.PageTransformer {
    private val TAG = "MainPagesTransformer"
    private val MIN_SCALE = 0.98f

    override fun transformPage(page: View, position: Float) {
        val width = page.width
        if (position <= -1) {
            page.translationX = -width.toFloat()
        } else if (position <= 0) {//后一页：父view向左移动
            val abs = -position
            // Layout already shifts the page by position times width, so the net move is 15% of
            // that. At position -0.5 with width 1000, translation is 425 and the page sits 75 px
            // left.
            page.translationX = abs * width * 0.85f
            if (page is IMaskView) {
                page.setMaskValue(abs)
            }
        } else if (position <= 1) {//前一页：子view向右移动
            page.translationX = 0f
        }
    }
}
