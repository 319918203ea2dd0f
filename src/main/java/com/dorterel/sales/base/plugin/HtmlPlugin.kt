package com.dorterel.sales.base.plugin

import android.content.Context
import android.os.Bundle
import com.dorterel.sales.base.eventBus.RxBus
import com.dorterel.sales.base.eventBus.RxEvent
import io.dcloud.common.DHInterface.IWebview
import io.dcloud.common.DHInterface.StandardFeature
import org.json.JSONArray

class HtmlPlugin : StandardFeature() {

    companion object {
        /**
         * Values that the action slot of the plugin's array may carry, kept as strings because
         * that slot is read as text.
         */
        const val ACTION_FACE = "1"
        const val ACTION_IDCARD_FRONT = "2"
        const val ACTION_IDCARD_BACK = "3"
        const val ACTION_BANK_CARD = "4"
        const val ACTION_READ_CONTACT = "5"
        const val ACTION_TAKE_PHOTO = "6"
        const val ACTION_READ_ALL_CONTACT = "7"
        const val ACTION_PADDING_TOP = "8"
        const val ACTION_MANAGE_GESTURE = "9"
        const val ACTION_CHOOSE_IMAGE ="choose_image"
    }

    override fun onStart(context: Context?, savedState: Bundle?, args: Array<out String>?) {
        super.onStart(context, savedState, args)
    }

    /**
     * Expects [callBackId, action, args]. optString yields an empty string for a missing entry
     * instead of throwing, so a short array still publishes an event. No reply is sent here;
     * listeners need webView and callBackId to answer.
     */
    fun PluginFaceFunction(webView: IWebview, array: JSONArray) {
        val callBackId = array.optString(0)
        val action = array.optString(1)
        val args = array.optString(2)
        RxBus.publish(RxEvent.HtmlEvent(webView, action, callBackId, args))
    }
}
