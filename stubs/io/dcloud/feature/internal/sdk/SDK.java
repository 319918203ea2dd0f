/*
 * Stand-in for the web-app engine SDK (io.dcloud), a host program that no registry serves:
 * only the members that the app calls.
 */
package io.dcloud.feature.internal.sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import io.dcloud.EntryProxy;
import io.dcloud.common.DHInterface.ICore;
import io.dcloud.common.DHInterface.IFrameView;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.IWebviewStateListener;
import io.dcloud.common.DHInterface.StandardFeature;

import org.json.JSONArray;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Makes the webviews of the core that initSDK names. Each offers the page's JavaScript the call
 * NativeBridge.exec(service, action, args as a JSON array), which reaches the plug-in that the app
 * registers under service in assets/data/features.properties.
 */
public class SDK {
    private static final String TAG = "SDK";
    private static final String BRIDGE = "NativeBridge";
    private static final String FEATURES = "data/features.properties";

    /**
     * Only WEBVIEW exists in this stub, unlike the engine SDK, which also offers a WEBAPP mode.
     */
    public enum IntegratedMode {
        WEBVIEW
    }

    private static EntryProxy core;
    private static final Properties features = new Properties();

    public static void initSDK(ICore core) {
        SDK.core = (EntryProxy) core;
    }

    /**
     * Reads the plug-ins that pages may call.
     */
    public static void requestAllFeature() throws IOException {
        try (InputStream in = core.getActivity().getAssets().open(FEATURES)) {
            features.load(in);
        }
    }

    public static IWebview createWebview(Activity activity, String url, String appId,
                                         final IWebviewStateListener listener) {
        final EntryProxy owner = core;
        final WebView view = new WebView(activity);
        final Webview webview = new Webview(view);
        view.getSettings().setJavaScriptEnabled(true);
        view.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                listener.onCallBack(IWebviewStateListener.ON_PAGE_STARTED, webview);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                listener.onCallBack(IWebviewStateListener.ON_PAGE_FINISHED, webview);
                owner.onPageFinished();
            }
        });
        view.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                listener.onCallBack(IWebviewStateListener.ON_PROGRESS_CHANGED, progress);
            }
        });
        view.addJavascriptInterface(new Bridge(activity, webview), BRIDGE);
        owner.addWebview(webview);
        listener.onCallBack(IWebviewStateListener.ON_WEBVIEW_READY, webview);
        view.loadUrl(url);
        return webview;
    }

    public static void attach(ViewGroup parent, IWebview webview) {
        parent.addView(webview.obtainFrameView().obtainMainView(), 0, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * The object that a page's JavaScript calls; plug-ins are made on first use.
     */
    public static final class Bridge {
        private final Context context;
        private final IWebview webview;
        private final Map<String, StandardFeature> plugins = new HashMap<>();

        Bridge(Context context, IWebview webview) {
            this.context = context;
            this.webview = webview;
        }

        @JavascriptInterface
        public void exec(String service, String action, String args) {
            try {
                StandardFeature plugin = plugins.get(service);
                if (plugin == null) {
                    plugin = (StandardFeature) Class.forName(features.getProperty(service)).newInstance();
                    plugin.onStart(context, null, new String[0]);
                    plugins.put(service, plugin);
                }
                plugin.getClass().getMethod(action, IWebview.class, JSONArray.class)
                        .invoke(plugin, webview, new JSONArray(args));
            } catch (Exception e) {
                Log.e(TAG, "bridge call " + service + "." + action + " failed", e);
            }
        }
    }

    private static final class Webview implements IWebview, IFrameView {
        private final WebView view;

        Webview(WebView view) {
            this.view = view;
        }

        public WebView obtainWebview() {
            return view;
        }

        public IFrameView obtainFrameView() {
            return this;
        }

        public View obtainMainView() {
            return view;
        }

        /**
         * The stand-in lets the page lay out as its parent does and keeps no watch on the root.
         */
        public void onRootViewGlobalLayout(View root) {
        }

        public boolean canGoBack() {
            return view.canGoBack();
        }

        public void goBackOrForward(int steps) {
            view.goBackOrForward(steps);
        }

        public void evalJS(String script) {
            view.evaluateJavascript(script, null);
        }
    }
}
