package com.dorterel.sales.ui

import android.Manifest
import com.dorterel.sales.answerPermissions
import com.dorterel.sales.currentPage
import com.dorterel.sales.idle
import com.dorterel.sales.launch
import com.dorterel.sales.pager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SplashFragmentTest {

    @Test
    fun withEveryPermissionGrantedItPopsAfterItsTime() {
        val activity = launch()
        answerPermissions(activity)
        assertFalse(activity.pager().enableTouchEvent)
        idle(2900)
        assertTrue(activity.currentPage() is SplashFragment)
        idle(100)
        assertEquals(1, activity.getPagesCount())
        assertTrue(activity.currentPage() is DCloudFragment)
        assertTrue(activity.pager().enableTouchEvent)
    }

    @Test
    fun withOnePermissionDeniedItAsksForItAndStays() {
        val activity = launch()
        answerPermissions(activity, deny = Manifest.permission.CAMERA)
        idle(3000)
        assertEquals("请前往设置授予应用所需权限", ShadowToast.getTextOfLatestToast())
        assertEquals(2, activity.getPagesCount())
        assertTrue(activity.currentPage() is SplashFragment)
    }

    @Test
    fun backBeforeItsTimeFinishesTheActivity() {
        val activity = launch()
        answerPermissions(activity)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
