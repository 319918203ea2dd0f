package com.dorterel.sales.ui

import android.webkit.WebView
import com.dorterel.sales.R
import com.dorterel.sales.RecordingWebView
import com.dorterel.sales.currentPage
import com.dorterel.sales.launchPastSplash
import com.dorterel.sales.loadedUrls
import com.dorterel.sales.settle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebFragmentTest {

    @Test
    fun loadsItsUrlWalksBackAndReloads() {
        val activity = launchPastSplash()
        activity.push(WebFragment.pageBundle())
        activity.settle()
        val page = activity.currentPage() as WebFragment
        val web = page.view!!.findViewById<WebView>(R.id.web)
        assertEquals(listOf("https://app.example/user/"), web.loadedUrls())

        shadowOf(web).pushEntryToHistory("https://app.example/user/")
        shadowOf(web).pushEntryToHistory("https://app.example/user/orders")
        activity.onBackPressed()
        assertEquals(1, shadowOf(web).goBackInvocations)
        assertEquals(2, activity.getPagesCount())

        page.startRefresh()
        assertEquals(1, shadowOf(web).reloadInvocations)
    }

    @Test
    fun contentsDebuggingStaysOffOutsideADebuggableBuild() {
        val activity = launchPastSplash()
        activity.push(WebFragment.pageBundle())
        activity.settle()
        assertFalse(RecordingWebView.contentsDebugging!!)
    }
}
