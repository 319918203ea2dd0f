/*
 * Runs the app's page stack in one activity. A MainViewPager shows one fragment for each stacked
 * bundle, and push, pop, resetStacks and the page count are handed to MainPageAdapter. Back
 * presses and key events reach the current page through the adapter first. Resources are kept at a
 * font scale of 1.
 */
package com.dorterel.sales.ui.main

import android.app.Activity
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.KeyEvent
import android.view.View
import com.dorterel.sales.R
import com.dorterel.sales.base.ui.IPagesManager
import com.dorterel.sales.ui.DCloudFragment
import com.dorterel.sales.ui.SplashFragment
import com.dorterel.sales.widget.CenterTitleActionBar
import com.dorterel.sales.widget.MainViewPager

class MainActivity : AppCompatActivity(), IPagesManager {
    override fun getActivity(): Activity = this

    private lateinit var viewPager: MainViewPager
    private lateinit var actionBar: CenterTitleActionBar
    private lateinit var pageAdapter: MainPageAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        actionBar = this.findViewById(R.id.action_bar)
        setSupportActionBar(actionBar.toolbar)
        actionBar.config(this, null)
        actionBar.visibility = View.GONE
        viewPager = this.findViewById(R.id.root)
        pageAdapter = MainPageAdapter(this, viewPager, this.supportFragmentManager)
        // Only a fresh start seeds the stack. After recreation, the adapter's restoreState
        // rebuilds the stack, and seeding here would replace the restored pages.
        if (savedInstanceState == null) {
            // resetStacks leaves the last bundle on top, so the splash page shows at position 1
            // and the DCloudFragment page sits below it at position 0.
            pageAdapter.resetStacks(arrayOf(
                DCloudFragment.pageBundle("https://app.prod.example"),
                SplashFragment.pageBundle()
            ), false)
        }
    }

    override fun getPagesCount(): Int {
        return pageAdapter.count
    }

    override fun push(args: Bundle, animation: Boolean) {
        pageAdapter.push(args, animation)
    }

    override fun resetStacks(bundles: Array<Bundle>, smoothScroll: Boolean
    ) {
        pageAdapter.resetStacks(bundles, smoothScroll)
    }

    override fun pop(refresh: Boolean, animation: Boolean) {
        pageAdapter.pop(refresh, animation)
    }

    /**
     * Does not call super. The adapter lets the current page take the pop, or steps back one page,
     * or finishes the activity when already on the first page.
     */
    override fun onBackPressed() {
        pageAdapter.pop(false)
    }

    /**
     * Returns whether the gesture type is handled here. BACK_KEY changes nothing and reports
     * false, SLIDE_TO_CLOSE toggles swiping on the pager, and any other type returns false.
     */
    override fun enableGesture(enable: Boolean, type: String): Boolean {
        when(type) {
            IPagesManager.BACK_KEY -> {
                return false
            }
            IPagesManager.SLIDE_TO_CLOSE -> {
                viewPager.enableTouchEvent = enable
                return true
            }
        }
        return false
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // A true result from the current page stops the default activity handling.
        if(pageAdapter.onKeyDown(keyCode, event)) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        if(pageAdapter.onKeyUp(keyCode, event)) {
            return true
        }
        return super.onKeyUp(keyCode, event)
    }

    override fun onKeyLongPress(keyCode: Int, event: KeyEvent?): Boolean {
        if(pageAdapter.onKeyLongPress(keyCode, event)) {
            return true
        }
        return super.onKeyLongPress(keyCode, event)
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        if (newConfig != null && newConfig.fontScale != 1f) {//非默认值
            // The value is discarded. Reading it runs getResources below, which resets the font
            // scale before the superclass applies the configuration.
            resources                                                                                  //刷新Resource
        }
        super.onConfigurationChanged(newConfig)
    }

    /**
     * Keeps text size independent of the system font setting. With a system scale of 1.3, the
     * first read applies a default configuration and returns resources at 1.0, and later reads
     * find 1.0 and skip the update.
     */
    override fun getResources(): Resources {
        val res = super.getResources()
        if (res.configuration.fontScale != 1f) { //非默认值
            val newConfig = Configuration()
            newConfig.setToDefaults()//设置默认
            res.updateConfiguration(newConfig, res.displayMetrics)
        }
        return res
    }
}
