/*
 * A RelativeLayout that applies AutoPadding when it is built and keeps the left, top and right
 * system window insets for itself. The constructors that take attributes also read
 * fix_orientation. With that flag set, the bounds from the first layout are remembered. Later
 * layout passes reach the children only when their left edge matches, and they are then laid out
 * with the remembered bounds.
 */
package com.dorterel.sales.widget

import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.util.AttributeSet
import android.widget.RelativeLayout

import com.dorterel.sales.R
import com.dorterel.sales.base.Logger

open class AutoPaddingLayout : RelativeLayout {
    /**
     * Indices 0, 1 and 2 hold the left, top and right insets; index 3 is never written here.
     */
    val insets = IntArray(4)
    private var fixOrientation = false

    constructor(context: Context) : super(context) {
        AutoPadding.init(context, this)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        AutoPadding.init(context, attrs, this)
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        AutoPadding.init(context, attrs, this)
        init(attrs)
    }

    private fun init(attrs: AttributeSet) {
        val ta = getContext().obtainStyledAttributes(attrs, R.styleable.AutoPaddingLayout, 0, 0)
        fixOrientation = ta.getBoolean(R.styleable.AutoPaddingLayout_fix_orientation, false)
        ta.recycle()
    }

    /**
     * Bounds from the first onLayout when fixOrientation is set; they are never cleared
     * afterwards.
     */
    private var temp: Rect? = null

    override fun fitSystemWindows(insets: Rect): Boolean {
        // Keep the left, top and right system insets and consume them; the bottom inset is passed on
        if (Build.VERSION.SDK_INT >= AutoPadding.SUPPORT_SDK) {
            this.insets[0] = insets.left
            this.insets[1] = insets.top
            this.insets[2] = insets.right
            insets.left = 0
            insets.top = 0
            insets.right = 0
        }
        return super.fitSystemWindows(insets)
    }
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        if (fixOrientation) {
            if (temp == null) {
                temp = Rect(l, t, r, b)
            }
            // For example, a first layout at (0,0,1080,1920) and a later one at (0,0,1920,1080)
            // still lays children out at 1080x1920. A later call whose left edge differs skips
            // child layout entirely.
            if (l == temp!!.left) {
                super.onLayout(changed, temp!!.left, temp!!.top, temp!!.right, temp!!.bottom)
            }
        } else super.onLayout(changed, l, t, r, b)
        Logger.d("onSizeChanged " + changed + " " + l + ", " + t + ", " + r + ", " + b)
    }
}
