/*
 * Stand-in for the web-app engine SDK (io.dcloud), a host program that no registry serves:
 * only the members that the app calls.
 */
package io.dcloud.common.util;

import io.dcloud.common.DHInterface.IWebview;
import org.json.JSONObject;

public class JSUtil {
    public static final int OK = 1;
    public static final int ERROR = 2;

    /**
     * Answers a page's call: runs the page's NativeBridgeCallback(callbackId, status, message) in
     * the webview. message is put in as JSON when isJson, else as a string.
     */
    public static void execCallback(IWebview webview, String callbackId, String message, int status,
                                    boolean isJson) {
        webview.evalJS("NativeBridgeCallback(" + JSONObject.quote(callbackId) + "," + status + ","
                + (isJson ? message : JSONObject.quote(message)) + ");");
    }
}
