package com.dorterel.sales.ui

import android.content.res.Configuration
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import com.airbnb.lottie.LottieAnimationView
import com.dorterel.sales.R
import com.dorterel.sales.answerPermissions
import com.dorterel.sales.finishLoading
import com.dorterel.sales.idle
import com.dorterel.sales.launchPastSplash
import com.dorterel.sales.loadedUrls
import com.dorterel.sales.start
import com.dorterel.sales.web
import com.dorterel.sales.webPage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DCloudFragmentTest {

    @Test
    fun theEngineMakesThePageWhichShowsOnceLoaded() {
        val page = launchPastSplash().webPage()
        val web = page.web()
        val root = page.view!!.findViewById<ViewGroup>(R.id.root)
        val animation = root.findViewById<LottieAnimationView>(R.id.animation)
        assertSame(root, web.parent)
        assertEquals("https://app.prod.example", web.loadedUrls().first())
        assertEquals(View.INVISIBLE, web.visibility)
        assertEquals(View.VISIBLE, animation.visibility)
        assertTrue(animation.composition != null)

        web.finishLoading()
        assertEquals(View.VISIBLE, web.visibility)
        assertEquals(View.GONE, animation.visibility)
    }

    @Test
    fun pauseResumeConfigurationAndStopReachTheEngine() {
        val controller = start()
        answerPermissions(controller.get())
        idle(3000)
        val web = controller.get().webPage().web()
        controller.pause()
        assertTrue(shadowOf(web).wasOnPauseCalled())
        controller.resume()
        assertTrue(shadowOf(web).wasOnResumeCalled())
        val landscape = Configuration(controller.get().resources.configuration)
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE
        controller.configurationChange(landscape)
        assertTrue(shadowOf(web).lastEvaluatedJavascript.contains("orientationchange"))
        controller.pause().stop().destroy()
        assertTrue(shadowOf(web).wasDestroyCalled())
    }

    @Test
    fun backWalksWebHistoryThenFinishesAtTheRoot() {
        val activity = launchPastSplash()
        val web = activity.webPage().web()
        shadowOf(web).pushEntryToHistory("https://app.prod.example")
        shadowOf(web).pushEntryToHistory("https://app.prod.example/orders")
        activity.onBackPressed()
        assertEquals(1, shadowOf(web).goBackInvocations)
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun withTheBackKeyOffBackGoesToThePageUntilTheNextPageStarts() {
        val activity = launchPastSplash()
        val page = activity.webPage()
        page.manageGesture(false, "back")
        activity.onBackPressed()
        assertEquals("document.dispatchEvent(new Event('EVENT_BACK'));",
            shadowOf(page.web()).lastEvaluatedJavascript)
        assertFalse(activity.isFinishing)

        page.web().finishLoading()
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun withNativeUiOnKeysReachTheEngine() {
        val activity = launchPastSplash()
        val page = activity.webPage()
        val key = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, key)
        assertNull(shadowOf(page.web()).lastEvaluatedJavascript)

        page.manageGesture(true, "native")
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_MENU, key))
        assertTrue(shadowOf(page.web()).lastEvaluatedJavascript.contains("'onKeyDown',{detail:{keyCode:82}}"))
        assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_MENU, key))
        assertTrue(shadowOf(page.web()).lastEvaluatedJavascript.contains("'onKeyUp'"))
        assertTrue(activity.onKeyLongPress(KeyEvent.KEYCODE_MENU, key))
        assertTrue(shadowOf(page.web()).lastEvaluatedJavascript.contains("'onKeyLongPress'"))
    }
}
