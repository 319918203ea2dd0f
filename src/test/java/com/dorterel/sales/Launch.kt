package com.dorterel.sales

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.support.v4.app.FragmentStatePagerAdapter
import android.webkit.WebView
import com.dorterel.sales.base.ui.FixedSpeedScroller
import com.dorterel.sales.ui.DCloudFragment
import com.dorterel.sales.ui.main.MainActivity
import com.dorterel.sales.widget.MainViewPager
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadow.api.Shadow
import java.util.concurrent.TimeUnit

/*
 * Test helpers that do the host's part: start the app as the launcher does, answer permission
 * requests as a user would, let time pass on the main looper, play the frames of a page scroll
 * and the web engine's page load.
 */

fun start(): ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java,
    Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup()

fun launch(): MainActivity = start().get()

fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS)

/** Answers the system's permission dialog, the next activity started: every permission granted but deny. */
fun answerPermissions(activity: Activity, deny: String? = null) {
    idle()
    val dialog = shadowOf(activity).nextStartedActivityForResult.intent
    val permissions = dialog.getStringArrayExtra("$PERMISSIONS_EXTRA.REQUEST_PERMISSIONS_NAMES")!!
    shadowOf(activity.application).grantPermissions(*permissions.filter { it != deny }.toTypedArray())
    val results = permissions.map {
        if (it == deny) PackageManager.PERMISSION_DENIED else PackageManager.PERMISSION_GRANTED
    }.toIntArray()
    shadowOf(activity).receiveResult(dialog, Activity.RESULT_OK, Intent()
        .putExtra("$PERMISSIONS_EXTRA.REQUEST_PERMISSIONS_NAMES", permissions)
        .putExtra("$PERMISSIONS_EXTRA.REQUEST_PERMISSIONS_RESULTS", results))
    idle()
}

private const val PERMISSIONS_EXTRA = "android.content.pm.extra"

/** The app once the splash has gone: the web page is current. */
fun launchPastSplash(): MainActivity = launch().also {
    answerPermissions(it)
    idle(3000)
}

fun MainActivity.pager(): MainViewPager = findViewById(R.id.root)

fun MainActivity.page(index: Int): Any =
    (pager().adapter as FragmentStatePagerAdapter).instantiateItem(pager(), index)

fun MainActivity.currentPage(): Any = page(pager().currentItem)

fun MainActivity.webPage(): DCloudFragment = page(0) as DCloudFragment

fun DCloudFragment.web(): WebView = webView!!.obtainWebview()

/** Plays the frames of the pager's scroll to its end, as a device's drawing would. */
fun MainActivity.settle() {
    idle(FixedSpeedScroller.DURATION + 100L)
    pager().computeScroll()
    pager().computeScroll()
    idle()
}

/** Plays the web engine's load of the first url the webview was asked for. */
fun WebView.finishLoading() {
    val url = loadedUrls().first()
    shadowOf(this).webViewClient.onPageStarted(this, url, null)
    shadowOf(this).webChromeClient.onProgressChanged(this, 100)
    shadowOf(this).webViewClient.onPageFinished(this, url)
    idle()
}

fun WebView.loadedUrls(): List<String> = Shadow.extract<RecordingWebView>(this).urls
