package com.dorterel.sales.base.plugin

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.Insets
import android.net.Uri
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.MediaStore
import android.util.Base64
import android.view.WindowInsets
import com.dorterel.sales.answerPermissions
import com.dorterel.sales.idle
import com.dorterel.sales.launchPastSplash
import com.dorterel.sales.pager
import com.dorterel.sales.ui.main.MainActivity
import com.dorterel.sales.web
import com.dorterel.sales.webPage
import io.dcloud.feature.internal.sdk.SDK
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Each action driven as a page drives it: through the bridge of the webview that the running app
 * made, with Robolectric standing in for the camera, gallery and contacts apps.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HtmlPluginProcessorTest {

    private fun MainActivity.callPage(action: String, args: String = "") {
        val bridge = shadowOf(webPage().web()).getJavascriptInterface("NativeBridge") as SDK.Bridge
        bridge.exec("HtmlPlugin", "PluginFaceFunction", JSONArray(listOf("cb", action, args)).toString())
        idle()
    }

    /** The page's last answer, as "status message". */
    private fun MainActivity.answer(): String {
        val call = shadowOf(webPage().web()).lastEvaluatedJavascript
        val args = JSONArray("[" + call.removePrefix("NativeBridgeCallback(").removeSuffix(");") + "]")
        assertEquals("cb", args.getString(0))
        return "${args.getInt(1)} ${args.get(2)}"
    }

    private fun MainActivity.answerStartedApp(resultCode: Int, data: Intent?): Intent {
        val request = shadowOf(this).nextStartedActivityForResult
        shadowOf(this).receiveResult(request.intent, resultCode, data)
        idle()
        return request.intent
    }

    @Test
    fun gesturesAndTopPadding() {
        val activity = launchPastSplash()
        activity.callPage(HtmlPlugin.ACTION_MANAGE_GESTURE, """{"enable":false,"type":"slideToClose"}""")
        assertEquals("1 ", activity.answer())
        assertFalse(activity.pager().enableTouchEvent)
        activity.callPage(HtmlPlugin.ACTION_MANAGE_GESTURE, """{"enable":false,"type":"back"}""")
        activity.onBackPressed()
        assertEquals("document.dispatchEvent(new Event('EVENT_BACK'));",
            shadowOf(activity.webPage().web()).lastEvaluatedJavascript)

        activity.pager().dispatchApplyWindowInsets(WindowInsets.Builder()
            .setSystemWindowInsets(Insets.of(0, 60, 0, 0)).build())
        activity.callPage(HtmlPlugin.ACTION_PADDING_TOP, "true")
        assertEquals("1 60", activity.answer())
        assertEquals(60, activity.webPage().view!!.paddingTop)
        activity.callPage(HtmlPlugin.ACTION_PADDING_TOP, "false")
        assertEquals("1 0", activity.answer())
        assertEquals(0, activity.webPage().view!!.paddingTop)
    }

    @Test
    fun cameraActionsAnswerTheirPhotoAsAJpeg() {
        val activity = launchPastSplash()
        for (action in listOf(HtmlPlugin.ACTION_TAKE_PHOTO, HtmlPlugin.ACTION_FACE,
            HtmlPlugin.ACTION_IDCARD_FRONT, HtmlPlugin.ACTION_IDCARD_BACK, HtmlPlugin.ACTION_BANK_CARD)) {
            activity.callPage(action)
            val photo = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)
            val request = activity.answerStartedApp(Activity.RESULT_OK, Intent().putExtra("data", photo))
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.action)
            val answer = activity.answer()
            assertTrue(answer, answer.startsWith("1 data:image/jpeg;base64,"))
            val jpeg = Base64.decode(answer.substringAfter(","), Base64.DEFAULT)
            assertEquals(0xFF.toByte(), jpeg[0])
            assertEquals(0xD8.toByte(), jpeg[1])
        }
    }

    @Test
    fun aChosenImageIsAnsweredAsADataUrl() {
        val activity = launchPastSplash()
        activity.callPage(HtmlPlugin.ACTION_CHOOSE_IMAGE)
        val image = File.createTempFile("image", ".png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val request = activity.answerStartedApp(Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
        assertEquals(Intent.ACTION_GET_CONTENT, request.action)
        assertEquals("image/*", request.type)
        assertEquals("1 data:image/*;base64,AQID", activity.answer())
    }

    @Test
    fun contactsAreReadOnceTheUserAllows() {
        Robolectric.setupContentProvider(Contacts::class.java, ContactsContract.AUTHORITY)
        val activity = launchPastSplash()
        activity.callPage(HtmlPlugin.ACTION_READ_ALL_CONTACT)
        answerPermissions(activity)
        assertEquals("""1 [{"name":"Ann","phone":"123"},{"name":"Bob","phone":"456"}]""", activity.answer())

        activity.callPage(HtmlPlugin.ACTION_READ_CONTACT)
        val request = activity.answerStartedApp(Activity.RESULT_OK,
            Intent().setData(Uri.withAppendedPath(Phone.CONTENT_URI, "1")))
        assertEquals(Intent.ACTION_PICK, request.action)
        assertEquals("""1 {"name":"Bob","phone":"456"}""", activity.answer())
    }

    @Test
    fun aDeniedPermissionACancelledPickAndAnUnknownActionAnswerAnError() {
        val activity = launchPastSplash()
        activity.callPage(HtmlPlugin.ACTION_READ_ALL_CONTACT)
        answerPermissions(activity, deny = Manifest.permission.READ_CONTACTS)
        assertEquals("2 permission denied", activity.answer())

        activity.callPage(HtmlPlugin.ACTION_CHOOSE_IMAGE)
        activity.answerStartedApp(Activity.RESULT_CANCELED, null)
        assertEquals("2 cancelled", activity.answer())

        activity.callPage("0")
        assertEquals("2 unknown action 0", activity.answer())
    }

    /** The phone contacts that the contacts app holds: Ann and Bob, by index. */
    class Contacts : ContentProvider() {
        private val rows = listOf(arrayOf("Ann", "123"), arrayOf("Bob", "456"))

        override fun query(uri: Uri, projection: Array<String>?, selection: String?,
                           selectionArgs: Array<String>?, sortOrder: String?): Cursor {
            val id = uri.lastPathSegment!!.toIntOrNull()
            return MatrixCursor(projection).apply {
                rows.filterIndexed { index, _ -> id == null || id == index }.forEach { addRow(it) }
            }
        }

        override fun onCreate() = true
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?,
                            selectionArgs: Array<String>?) = 0
    }
}
