package com.dorterel.sales.base.plugin

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.MediaStore
import android.support.v4.app.Fragment
import android.util.Base64
import android.view.View
import com.dorterel.sales.base.Logger
import com.dorterel.sales.base.eventBus.RxBus
import com.dorterel.sales.base.eventBus.RxEvent
import com.dorterel.sales.widget.MainViewPager
import com.tbruyelle.rxpermissions2.RxPermissions
import io.dcloud.EntryProxy
import io.dcloud.common.DHInterface.IWebview
import io.dcloud.common.util.JSUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import org.json.JSONArray
import org.json.JSONObject
import java.io.ByteArrayOutputStream

/**
 * Base of a page that runs a web app. While its view lives it handles the HtmlPlugin events of its
 * own webview and answers each through the event's callback id.
 */
abstract class HtmlPluginProcessor : Fragment() {

    var webView: IWebview? = null
    var entryProxy: EntryProxy? = null

    private var events: Disposable? = null
    /**
     * Events waiting for another app's result, by request code.
     */
    private val pending = HashMap<Int, RxEvent.HtmlEvent>()

    companion object {
        const val TAG = "HtmlPluginProcessor"
        const val REQUEST_PHOTO = 1
        const val REQUEST_IMAGE = 2
        const val REQUEST_CONTACT = 3
    }

    /**
     * enable and gesture as the page sent them; gesture is one of IPagesManager's types.
     */
    abstract fun manageWebGesture(enable: Boolean, gesture: String)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The bridge may publish off the main thread.
        events = RxBus.listen(RxEvent.HtmlEvent::class.java)
            .filter { it.webView === webView }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { guarded(it) { process(it) } }
    }

    override fun onDestroyView() {
        events?.dispose()
        super.onDestroyView()
    }

    private fun process(event: RxEvent.HtmlEvent) {
        Logger.d(TAG, "action ${event.action}")
        when (event.action) {
            HtmlPlugin.ACTION_MANAGE_GESTURE -> {
                val args = JSONObject(event.args)
                manageWebGesture(args.getBoolean("enable"), args.getString("type"))
                answer(event, "")
            }
            HtmlPlugin.ACTION_PADDING_TOP -> {
                val root = view!!
                val top = if (event.args == "false") 0 else (root.parent as MainViewPager).insets[1]
                root.setPadding(root.paddingLeft, top, root.paddingRight, root.paddingBottom)
                answer(event, top.toString(), true)
            }
            HtmlPlugin.ACTION_TAKE_PHOTO, HtmlPlugin.ACTION_FACE, HtmlPlugin.ACTION_IDCARD_FRONT,
            HtmlPlugin.ACTION_IDCARD_BACK, HtmlPlugin.ACTION_BANK_CARD ->
                withPermission(event, Manifest.permission.CAMERA) {
                    startForResult(event, Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_PHOTO)
                }
            HtmlPlugin.ACTION_CHOOSE_IMAGE -> startForResult(event,
                Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_IMAGE)
            HtmlPlugin.ACTION_READ_CONTACT ->
                withPermission(event, Manifest.permission.READ_CONTACTS) {
                    startForResult(event, Intent(Intent.ACTION_PICK, Phone.CONTENT_URI),
                        REQUEST_CONTACT)
                }
            HtmlPlugin.ACTION_READ_ALL_CONTACT ->
                withPermission(event, Manifest.permission.READ_CONTACTS) {
                    answer(event, readContacts(Phone.CONTENT_URI).toString(), true)
                }
            else -> fail(event, "unknown action ${event.action}")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val event = pending.remove(requestCode) ?: return
        if (resultCode != Activity.RESULT_OK || data == null) {
            fail(event, "cancelled")
            return
        }
        guarded(event) {
            when (requestCode) {
                REQUEST_PHOTO -> {
                    val jpeg = ByteArrayOutputStream()
                    (data.extras!!.get("data") as Bitmap).compress(Bitmap.CompressFormat.JPEG, 90, jpeg)
                    answer(event, dataUrl("image/jpeg", jpeg.toByteArray()))
                }
                REQUEST_IMAGE -> {
                    val resolver = context!!.contentResolver
                    val bytes = resolver.openInputStream(data.data!!)!!.use { it.readBytes() }
                    answer(event, dataUrl(resolver.getType(data.data!!) ?: "image/*", bytes))
                }
                REQUEST_CONTACT ->
                    answer(event, readContacts(data.data!!).getJSONObject(0).toString(), true)
            }
        }
    }

    @SuppressLint("CheckResult")
    private fun withPermission(event: RxEvent.HtmlEvent, permission: String, granted: () -> Unit) {
        RxPermissions(activity!!).request(permission).subscribe {
            if (it) guarded(event, granted) else fail(event, "permission denied")
        }
    }

    private fun startForResult(event: RxEvent.HtmlEvent, intent: Intent, requestCode: Int) {
        startActivityForResult(intent, requestCode)
        pending[requestCode] = event
    }

    /**
     * Each phone entry under uri as {"name", "phone"}.
     */
    private fun readContacts(uri: Uri): JSONArray {
        val contacts = JSONArray()
        context!!.contentResolver.query(uri, arrayOf(Phone.DISPLAY_NAME, Phone.NUMBER),
            null, null, null)?.use {
            while (it.moveToNext()) {
                contacts.put(JSONObject().put("name", it.getString(0)).put("phone", it.getString(1)))
            }
        }
        return contacts
    }

    private fun dataUrl(type: String, bytes: ByteArray) =
        "data:$type;base64," + Base64.encodeToString(bytes, Base64.NO_WRAP)

    private fun guarded(event: RxEvent.HtmlEvent, block: () -> Unit) {
        try {
            block()
        } catch (e: Exception) {
            Logger.e(TAG, "action ${event.action}", e)
            fail(event, e.toString())
        }
    }

    private fun answer(event: RxEvent.HtmlEvent, message: String, isJson: Boolean = false) {
        JSUtil.execCallback(event.webView, event.callBackId, message, JSUtil.OK, isJson)
    }

    private fun fail(event: RxEvent.HtmlEvent, message: String) {
        JSUtil.execCallback(event.webView, event.callBackId, message, JSUtil.ERROR, false)
    }
}
