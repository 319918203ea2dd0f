/*
 * An image view that always scales its drawable through a matrix, rebuilt on every change. Each
 * image setter calls super and then update. setFrame calls it only when the bounds really changed.
 * update scales the drawable uniformly to fit the area inside the padding, centers it across and
 * puts it on the bottom edge.
 */
package com.dorterel.sales.widget

import android.content.Context
import android.graphics.Matrix
import android.graphics.drawable.Drawable
import android.net.Uri
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet
import android.widget.ImageView

import com.dorterel.sales.base.Logger

class BottomCropImageView : AppCompatImageView {

    /**
     * Created on first use, then reset and reused on every update.
     */
    private var mBaseMatrix: Matrix?=null

    constructor(context: Context) : super(context) {
        scaleType = ImageView.ScaleType.MATRIX
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        scaleType = ImageView.ScaleType.MATRIX
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        scaleType = ImageView.ScaleType.MATRIX
    }

    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        update()
    }

    override fun setImageResource(resId: Int) {
        super.setImageResource(resId)
        update()
    }

    override fun setImageURI(uri: Uri?) {
        super.setImageURI(uri)
        update()
    }

    override fun setFrame(l: Int, t: Int, r: Int, b: Int): Boolean {
        val setFrame = super.setFrame(l, t, r, b)
        // Before the first layout the view size is 0, so earlier updates get scale 0. This call
        // redoes the matrix with the real size.
        if (setFrame) {
            update()
        }
        return setFrame
    }

    // Fits the drawable inside the view, centered horizontally and aligned to the bottom
    private fun update() {
        val drawable = drawable ?: return
        val viewWidth = getImageViewWidth(this).toFloat()
        val viewHeight = getImageViewHeight(this).toFloat()
        val drawableWidth = drawable.intrinsicWidth
        val drawableHeight = drawable.intrinsicHeight
        val widthScale = viewWidth / drawableWidth
        val heightScale = viewHeight / drawableHeight

        if (mBaseMatrix == null) {
            mBaseMatrix = Matrix()
        }
        val baseMatrix = mBaseMatrix!!
        baseMatrix.reset()
        // With a view of 1000x500 and a drawable of 500x500, the scales are 2 and 1, so the scale
        // is 1. The offsets are x=(1000-500)/2=250 and y=500-500=0.
        val scale = Math.min(widthScale, heightScale)
        baseMatrix.postScale(scale, scale)
        // The x offset splits the spare width in half on each side. The y offset puts all spare
        // height above the image. For a 400x800 view and a 200x100 drawable, the scale is 2, x is
        // 0 and y is 800-200=600, so the image's bottom edge meets the view's bottom.
        baseMatrix.postTranslate((viewWidth - drawableWidth * scale) / 2F,
                                 (viewHeight - drawableHeight * scale) / 1F)
        Logger.d("", "viewWidth:$viewWidth viewHeight:$viewHeight drawableWidth:$drawableWidth drawableHeight:$drawableHeight scale:$scale")
        // The matrix takes effect only because the constructors set the scale type to MATRIX.
        imageMatrix = baseMatrix
    }

    /**
     * Width and height exclude the padding, so the fit is computed for the content area.
     */
    private fun getImageViewWidth(imageView: ImageView): Int {
        return imageView.width - imageView.paddingLeft - imageView.paddingRight
    }

    private fun getImageViewHeight(imageView: ImageView): Int {
        return imageView.height - imageView.paddingTop - imageView.paddingBottom
    }

}
