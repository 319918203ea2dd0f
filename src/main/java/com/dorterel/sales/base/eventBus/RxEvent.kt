package com.dorterel.sales.base.eventBus

import io.dcloud.common.DHInterface.IWebview

class RxEvent {
    /**
     * Field order differs from the plugin's array, which carries callBackId before action.
     */
    data class HtmlEvent(val webView: IWebview, val action: String, val callBackId: String, val args: String)
}
