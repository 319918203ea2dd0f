/*
 * Robolectric tests launch the app's activity and check its custom widgets by what they show or
 * return: the centred-title action bar in both configs and with text menus, its padding under the
 * status bar, where the splash image lands, which touches the pager claims under its flags, and
 * how far the lower page moves and darkens during a drag. Every test starts its own activity, and
 * colours are checked by reading drawn pixels.
 */
package com.dorterel.sales.widget

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ShapeDrawable
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ImageButton
import com.dorterel.sales.R
import com.dorterel.sales.currentPage
import com.dorterel.sales.launch
import com.dorterel.sales.launchPastSplash
import com.dorterel.sales.pager
import com.dorterel.sales.settle
import com.dorterel.sales.ui.SplashFragment
import com.dorterel.sales.ui.WebFragment
import com.dorterel.sales.webPage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * Native mode makes Robolectric really rasterise, so the pixel reads below give drawn colours.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WidgetsTest {

    /**
     * Reads the top-left pixel of the background bitmap; a background other than a BitmapDrawable
     * fails the cast.
     */
    private fun backgroundColour(view: View) = (view.background as BitmapDrawable).bitmap.getPixel(0, 0)

    /**
     * Infix and binds tighter than !=, so the mask is applied before the test against zero.
     */
    private fun lightStatusBarIcons(view: View) =
        view.rootView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR != 0

    @Test
    fun theActionBarInTheAppsDarkConfigShowsTheActivityTitle() {
        val activity = launch()
        val bar = activity.findViewById<CenterTitleActionBar>(R.id.action_bar)
        assertEquals("Sales", bar.getTitle())
        // The bar must follow a title change made after launch, not only the title it started
        // with.
        activity.title = "Orders"
        assertEquals("Orders", bar.getTitle())
        assertEquals(Color.WHITE, bar.textTitle.currentTextColor)
        assertEquals(0xFF1E3A5F.toInt(), backgroundColour(bar))
        assertTrue(bar.toolbar.navigationIcon != null)
        assertFalse(lightStatusBarIcons(bar))
    }

    @Test
    fun theActionBarInTheLightConfigWithItsMenus() {
        val activity = launch()
        val bar = activity.findViewById<CenterTitleActionBar>(R.id.action_bar)
        var clicked = ""
        bar.config(activity, true, View.OnClickListener { clicked += "back" })
        assertEquals(Color.BLACK, bar.textTitle.currentTextColor)
        assertEquals(0xFFF5F5F5.toInt(), backgroundColour(bar))
        assertTrue(lightStatusBarIcons(bar))
        (0 until bar.toolbar.childCount).map { bar.toolbar.getChildAt(it) }
            .filterIsInstance<ImageButton>().single().performClick()

        // A left text menu removes the navigation icon.
        bar.setLeftMenu("Close", View.OnClickListener { clicked += " close" })
        assertNull(bar.toolbar.navigationIcon)
        bar.leftMenu.performClick()
        bar.setRightMenu("Save", View.OnClickListener { clicked += " save" })
        bar.rightMenu.performClick()
        // The joined string shows that each listener fired once, in click order.
        assertEquals("back close save", clicked)
    }

    @Test
    fun autoPaddingPadsUnderTheTranslucentStatusBar() {
        val bar = launch().findViewById<CenterTitleActionBar>(R.id.action_bar)
        val system = Resources.getSystem()
        val statusBar = system.getDimensionPixelSize(
            system.getIdentifier("status_bar_height", "dimen", "android"))
        // Asserted positive so that the equality below cannot pass with both sides zero.
        assertTrue(statusBar > 0)
        assertEquals(statusBar, bar.paddingTop)
    }

    @Test
    fun bottomCropFitsTheImageToTheBottomCentre() {
        val image = (launch().currentPage() as SplashFragment).view as BottomCropImageView
        assertBottomFit(image)
        // A drawable 40 times taller than wide makes height limit the fit.
        image.setImageDrawable(ShapeDrawable().apply {
            intrinsicWidth = 100
            intrinsicHeight = 4000
        })
        assertBottomFit(image)
    }

    /**
     * Checks, within half a pixel, that the mapped drawable touches the view's bottom, is centred
     * across it, fills it on at least one axis and overflows it on none: a 1080 by 1920 view and a
     * 100 by 4000 drawable give a 48 by 1920 rectangle from x 516 to 564.
     */
    private fun assertBottomFit(image: BottomCropImageView) {
        val shown = RectF(0f, 0f, image.drawable.intrinsicWidth.toFloat(),
            image.drawable.intrinsicHeight.toFloat())
        image.imageMatrix.mapRect(shown)
        assertEquals(image.height.toFloat(), shown.bottom, 0.5f)
        assertEquals(image.width / 2f, shown.centerX(), 0.5f)
        assertTrue(Math.abs(shown.width() - image.width) < 0.5f ||
            Math.abs(shown.height() - image.height) < 0.5f)
        assertTrue(shown.width() <= image.width + 0.5f && shown.height() <= image.height + 0.5f)
    }

    @Test
    fun thePagerTakesEveryTouchWhenOffAndEdgeDragsWhenOn() {
        val pager = launch().pager()
        val slop = ViewConfiguration.get(pager.context).scaledTouchSlop
        fun down(x: Float) = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10f, 0)
        pager.enableTouchEvent = false
        // With touch off, a centre down is claimed by both the intercept and the touch handler.
        assertTrue(pager.onInterceptTouchEvent(down(pager.width / 2f)))
        assertTrue(pager.onTouchEvent(down(pager.width / 2f)))

        pager.enableTouchEvent = true
        assertFalse(pager.onInterceptTouchEvent(down(1f)))
        pager.enableRightTouchSlop = true
        // Only downs within the slop of the left edge are intercepted: with a 24 px slop, x 23 is
        // taken and x 25 is not.
        assertTrue(pager.onInterceptTouchEvent(down(slop - 1f)))
        assertFalse(pager.onInterceptTouchEvent(down(slop + 1f)))
        pager.enableRightTouchSlop = false
        // The right flag is cleared first, so only the left flag acts, and it works at the right
        // edge.
        pager.enableLeftTouchSlop = true
        assertTrue(pager.onInterceptTouchEvent(down(pager.width - 1f)))
        assertFalse(pager.onInterceptTouchEvent(down(1f)))
    }

    @Test
    fun theLowerPageDarkensAsTheUpperSlidesOverIt() {
        val activity = launchPastSplash()
        activity.push(WebFragment.pageBundle())
        activity.settle()
        val lower = activity.webPage().view!!
        val pager = activity.pager()
        pager.beginFakeDrag()
        pager.fakeDragBy(pager.width / 2f)
        // The lower page moves by 0.85 of the half-width drag: for a 1080 px pager, 1080 × 0.5 ×
        // 0.85 = 459, within 2.
        assertEquals(pager.width * 0.5f * 0.85f, lower.translationX, 2f)

        val bitmap = Bitmap.createBitmap(lower.width, lower.height, Bitmap.Config.ARGB_8888)
        lower.draw(Canvas(bitmap))
        val red = Color.red(bitmap.getPixel(10, 10))
        // Halfway through the drag, red at (10, 10) drops from 255 by half of
        // MaskFrameLayout.MAX_ALPHA, within 3.
        assertEquals(255f - MaskFrameLayout.MAX_ALPHA / 2, red.toFloat(), 3f)
    }
}
