/*
 * Contract for a page hosted by an IPagesManager, covering selection, refresh, Back handling and
 * key events. The key and Back defaults decline by returning false.
 */
package com.dorterel.sales.base.ui

import android.view.KeyEvent

interface IPageFragment {

    fun onPageSelect()

    fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return false
    }

    fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        return false
    }

    fun onKeyLongPress(keyCode: Int, event: KeyEvent?): Boolean {
        return false
    }

    fun startRefresh()

    /**
     * 如果成功处理了Back按钮的行为，应该返回true
     */
    fun handlePopAction(): Boolean {
        return false
    }

    fun onRefresh()

    /**
     * The manager is asked first, and the page's own enableGesture runs only when the manager
     * returns false. With no manager, nothing happens.
     */
    fun manageGesture(enable: Boolean, type: String) {
        if (getPagesManager() != null && !getPagesManager()!!.enableGesture(enable, type)) {
            enableGesture(enable, type)
        }
    }

    fun enableGesture(enable: Boolean, type: String): Boolean {
        return false
    }

    fun getPagesManager(): IPagesManager?

    fun setPagesManager(manager: IPagesManager?)
}
