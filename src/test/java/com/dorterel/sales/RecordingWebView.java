package com.dorterel.sales;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps every url that a webview is asked to load (Robolectric's own shadow keeps the last), and
 * the last value given to WebView.setWebContentsDebuggingEnabled.
 */
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView {
    public static Boolean contentsDebugging;

    public final List<String> urls = new ArrayList<>();

    @Implementation
    public static void setWebContentsDebuggingEnabled(boolean enabled) {
        contentsDebugging = enabled;
    }

    @Implementation
    @Override
    public void loadUrl(String url) {
        urls.add(url);
        super.loadUrl(url);
    }
}
