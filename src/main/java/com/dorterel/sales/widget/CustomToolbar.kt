/*
 * Every constructor runs AutoPadding setup for this toolbar. When a CenterTitleActionBar is
 * attached, both setTitle overloads send the title to it, and the base Toolbar title is left
 * unchanged. With none attached, titles go to the standard Toolbar.
 */
package com.dorterel.sales.widget

import android.content.Context
import android.support.annotation.StringRes
import android.support.v7.widget.Toolbar
import android.util.AttributeSet

class CustomToolbar : Toolbar {

    constructor(context: Context) : super(context) {
        AutoPadding.init(context, this)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        AutoPadding.init(context, attrs, this)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        AutoPadding.init(context, attrs, this)
    }

    /**
     * This is null by default, so titles stay on the base Toolbar until it is set.
     */
    var centerTitleActionBar: CenterTitleActionBar? = null

    override fun setTitle(@StringRes resId: Int) {
        if (centerTitleActionBar != null)
            centerTitleActionBar?.setTitle(resId)
        else
            super.setTitle(resId)
    }

    override fun setTitle(title: CharSequence) {
        if (centerTitleActionBar != null)
            centerTitleActionBar?.setTitle(title)
        else
            super.setTitle(title)
    }

}
