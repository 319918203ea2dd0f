package com.dorterel.sales

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The README's start command, kept out of the test run: does the host's part under Robolectric
 * (starts App and MainActivity as the launcher does, grants the splash's permissions as a user
 * would, lets the splash's time pass) and prints what the app shows.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val activity = launchPastSplash()
        val pages = (0 until activity.getPagesCount()).map { activity.page(it).javaClass.simpleName }
        println("pages on the stack: $pages")
        println("current page: ${activity.currentPage().javaClass.simpleName}")
        println("web page loaded: ${activity.webPage().web().loadedUrls().first()}")
    }
}
