package com.dorterel.sales.ui.main

import android.content.res.Configuration
import com.dorterel.sales.App
import com.dorterel.sales.answerPermissions
import com.dorterel.sales.currentPage
import com.dorterel.sales.idle
import com.dorterel.sales.launch
import com.dorterel.sales.launchPastSplash
import com.dorterel.sales.loadedUrls
import com.dorterel.sales.page
import com.dorterel.sales.pager
import com.dorterel.sales.settle
import com.dorterel.sales.start
import com.dorterel.sales.ui.DCloudFragment
import com.dorterel.sales.ui.SplashFragment
import com.dorterel.sales.ui.WebFragment
import com.dorterel.sales.web
import com.dorterel.sales.webPage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun opensWithTheSplashOverTheWebPage() {
        val activity = launch()
        assertTrue(activity.application is App)
        assertEquals(2, activity.getPagesCount())
        assertTrue(activity.page(0) is DCloudFragment)
        assertTrue(activity.currentPage() is SplashFragment)
    }

    @Test
    fun pushedPagesArePoppedAndTrimmed() {
        val activity = launchPastSplash()
        activity.push(WebFragment.pageBundle())
        activity.settle()
        activity.push(WebFragment.pageBundle())
        activity.settle()
        assertEquals(3, activity.getPagesCount())
        assertEquals(2, activity.pager().currentItem)

        activity.onBackPressed()
        activity.settle()
        assertEquals(2, activity.getPagesCount())
        activity.pop(false, false)
        idle()
        assertEquals(1, activity.getPagesCount())
        assertTrue(activity.currentPage() is DCloudFragment)
        assertTrue(activity.pager().enableTouchEvent)
    }

    @Test
    fun pushWithoutAnimationGivesTouchBack() {
        val activity = launchPastSplash()
        activity.push(WebFragment.pageBundle(), false)
        idle()
        assertEquals(1, activity.pager().currentItem)
        assertTrue(activity.currentPage() is WebFragment)
        assertTrue(activity.pager().enableTouchEvent)
    }

    @Test
    fun popWithRefreshReloadsThePageReturnedTo() {
        val activity = launchPastSplash()
        activity.push(WebFragment.pageBundle())
        activity.settle()
        activity.pop(true)
        activity.settle()
        assertEquals(1, shadowOf(activity.webPage().web()).reloadInvocations)
    }

    @Test
    fun resetStacksReplacesEveryPage() {
        val activity = launchPastSplash()
        activity.resetStacks(arrayOf(WebFragment.pageBundle(),
            DCloudFragment.pageBundle("https://app.prod.example/cart")))
        idle()
        assertEquals(2, activity.getPagesCount())
        assertTrue(activity.page(0) is WebFragment)
        val top = activity.currentPage() as DCloudFragment
        assertEquals("https://app.prod.example/cart", top.web().loadedUrls().first())
    }

    @Test
    fun theStackIsRestoredWhenTheActivityIsRecreated() {
        val controller = start()
        answerPermissions(controller.get())
        idle(3000)
        controller.get().push(WebFragment.pageBundle())
        controller.get().settle()
        controller.recreate()
        idle()
        val activity = controller.get()
        assertEquals(2, activity.getPagesCount())
        assertTrue(activity.page(0) is DCloudFragment)
        val top = activity.currentPage() as WebFragment
        assertSame(activity, top.getPagesManager())
        activity.onBackPressed()
        activity.settle()
        assertEquals(1, activity.getPagesCount())
    }

    @Test
    fun fontScaleStaysOne() {
        val activity = launch()
        val config = Configuration(activity.resources.configuration)
        config.fontScale = 1.3f
        activity.resources.updateConfiguration(config, activity.resources.displayMetrics)
        assertEquals(1f, activity.resources.configuration.fontScale)
    }
}
