/*
 * Stand-in for the web-app engine SDK (io.dcloud), a host program that no registry serves:
 * only the members that the app calls.
 */
package io.dcloud;

import android.app.Activity;
import android.os.Bundle;

import io.dcloud.common.DHInterface.ICore;
import io.dcloud.common.DHInterface.IOnCreateSplashView;
import io.dcloud.common.DHInterface.ISysEventListener;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.feature.internal.sdk.SDK;

import java.util.ArrayList;
import java.util.List;

/**
 * The engine's core for one activity: it holds the webviews that SDK makes for it, the current
 * one last.
 */
public class EntryProxy implements ICore {
    private final Activity activity;
    private final ICore.ICoreStatusListener listener;
    private final List<IWebview> webviews = new ArrayList<>();
    private IOnCreateSplashView splashView;

    private EntryProxy(Activity activity, ICore.ICoreStatusListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public static EntryProxy init(Activity activity, ICore.ICoreStatusListener listener) {
        return new EntryProxy(activity, listener);
    }

    /**
     * Starts the core: shows the splash view, then tells the listener that the core is ready and
     * that its start has ended. The splash view closes when the first page has finished.
     */
    public void onCreate(Activity activity, Bundle savedState, SDK.IntegratedMode mode,
                         IOnCreateSplashView splashView) {
        this.splashView = splashView;
        if (splashView != null) {
            splashView.onCreateSplash(activity);
        }
        listener.onCoreReady(this);
        listener.onCoreInitEnd(this);
    }

    public void onPause(Activity activity) {
        for (IWebview webview : webviews) {
            webview.obtainWebview().onPause();
        }
    }

    public void onResume(Activity activity) {
        for (IWebview webview : webviews) {
            webview.obtainWebview().onResume();
        }
    }

    /**
     * Stops the core: its webviews are destroyed.
     */
    public void onStop(Activity activity) {
        for (IWebview webview : webviews) {
            webview.obtainWebview().destroy();
        }
        webviews.clear();
        listener.onCoreStop();
    }

    /**
     * Hands a key event (args: the key code and the KeyEvent) to the current page as a DOM event
     * named after type. Returns false when there is no page to take it.
     */
    public boolean onActivityExecute(Activity activity, ISysEventListener.SysEventType type,
                                     Object args) {
        if (webviews.isEmpty()) {
            return false;
        }
        Object keyCode = ((Object[]) args)[0];
        webviews.get(webviews.size() - 1).evalJS("document.dispatchEvent(new CustomEvent('"
                + type + "',{detail:{keyCode:" + keyCode + "}}));");
        return true;
    }

    public void onConfigurationChanged(Activity activity, int orientation) {
        for (IWebview webview : webviews) {
            webview.evalJS("window.dispatchEvent(new CustomEvent('orientationchange',{detail:"
                    + orientation + "}));");
        }
    }

    /* The engine's own side, used by SDK. */

    public Activity getActivity() {
        return activity;
    }

    public void addWebview(IWebview webview) {
        webviews.add(webview);
    }

    /**
     * Closes the splash view, once.
     */
    public void onPageFinished() {
        if (splashView != null) {
            splashView.onCloseSplash();
            splashView = null;
        }
    }
}
