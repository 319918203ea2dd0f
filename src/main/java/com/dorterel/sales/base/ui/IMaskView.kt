/*
 * Declares a single callback that receives a float mask value.
 */
package com.dorterel.sales.base.ui

interface IMaskView {
    fun setMaskValue(value: Float)
}
