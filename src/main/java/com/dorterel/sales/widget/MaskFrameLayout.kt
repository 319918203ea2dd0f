package com.dorterel.sales.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.util.AttributeSet
import android.widget.FrameLayout
import com.dorterel.sales.base.ui.IMaskView

/**
 * Page root that darkens over its children in proportion to the mask value: 0 leaves it clear,
 * 1 covers it with MAX_ALPHA of black.
 */
class MaskFrameLayout : FrameLayout, IMaskView {

    companion object {
        const val MAX_ALPHA = 160
    }

    private var maskValue = 0f

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun setMaskValue(value: Float) {
        maskValue = value
        invalidate()
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        if (maskValue > 0f) {
            canvas.drawColor(Color.argb((MAX_ALPHA * maskValue).toInt(), 0, 0, 0))
        }
    }
}
