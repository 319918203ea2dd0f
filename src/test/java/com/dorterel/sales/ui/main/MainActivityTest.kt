package com.dorterel.sales.ui.main

import com.dorterel.sales.App
import com.dorterel.sales.currentPage
import com.dorterel.sales.launch
import com.dorterel.sales.page
import com.dorterel.sales.ui.DCloudFragment
import com.dorterel.sales.ui.SplashFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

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
}
