/*
 * Stand-in for the web-app engine SDK (io.dcloud), a host program that no registry serves:
 * only the members that the app calls.
 */
package io.dcloud.common.DHInterface;

import android.content.Context;
import android.os.Bundle;

/**
 * Base of a plug-in that pages call through the bridge: the bridge calls the plug-in's method
 * named by the page's action with (IWebview, JSONArray).
 */
public class StandardFeature {
    /** Called once, when the engine makes the plug-in. */
    public void onStart(Context context, Bundle savedState, String[] args) {
    }
}
