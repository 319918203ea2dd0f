/*
 * Stand-in for the web-app engine SDK (io.dcloud), a host program that no registry serves:
 * only the members that the app calls.
 */
package io.dcloud.common.DHInterface;

import android.view.View;
import android.webkit.WebView;

public interface IWebview {
    WebView obtainWebview();

    IFrameView obtainFrameView();

    /** The root that the page lays out in. */
    void onRootViewGlobalLayout(View root);

    boolean canGoBack();

    void goBackOrForward(int steps);

    void evalJS(String script);
}
