/*
 * Hosts a single WebView page that loads a fixed start URL and keeps its browsing history when the
 * fragment is recreated. onCreateView creates the WebView and turns on JavaScript, DOM storage,
 * databases, file access and app cache. onActivityCreated, which runs after the view exists, then
 * loads or restores it. The lifecycle callbacks pass resume and pause on to the WebView, and back
 * presses step back through its history while any exists.
 */
package com.dorterel.sales.ui

import android.content.pm.ApplicationInfo
import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView

import com.dorterel.sales.R
import com.dorterel.sales.base.Logger
import com.dorterel.sales.base.ui.IPageFragment
import com.dorterel.sales.base.ui.IPagesManager

class WebFragment : Fragment(), IPageFragment {
    private var pagesManager: IPagesManager? = null
    override fun getPagesManager() = pagesManager
    override fun setPagesManager(manager: IPagesManager?) { pagesManager = manager }

    override fun onRefresh() {

    }

    /**
     * Reloads the current page, and does nothing before the view is created or after onDestroy.
     */
    override fun startRefresh() {
        webView?.reload()
    }

    /**
     * Returns true and consumes the back action while the WebView has history to go back to.
     * Returns false when there is no view or it is on its first page.
     */
    override fun handlePopAction(): Boolean {
        if(webView != null && webView!!.canGoBack()){
            webView!!.goBack()
            return true
        }
        return false
    }

    /**
     * Set in onCreateView and cleared in onDestroy, so every use goes through a null check or an
     * assertion.
     */
    private var webView: WebView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_web, container, false)
        webView = view.findViewById(R.id.web)
        // setWebContentsDebuggingEnabled exists only from API 19. Only debuggable builds turn it on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(
                inflater.context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0)
        }
        // LOAD_DEFAULT uses cached resources while they are valid and otherwise fetches from the
        // network.
        webView!!.settings?.cacheMode = WebSettings.LOAD_DEFAULT
        webView!!.settings?.javaScriptEnabled = true
        webView!!.settings.domStorageEnabled = true
        webView!!.settings.databaseEnabled = true
        webView!!.settings.allowFileAccess = true
        webView!!.settings.setAppCacheEnabled(true)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // After recreation the saved history is restored instead of reloading the start URL. A
        // state with no history, such as the one the pager kept for a page popped from this
        // position, loads the start URL.
        if (savedInstanceState == null || webView?.restoreState(savedInstanceState) == null) {
            webView?.loadUrl("https://app.example/user/")
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Writes the back/forward history into the bundle that onActivityCreated later restores.
        webView?.saveState(outState)
    }

    override fun onResume() {
        super.onResume()
        // Passing resume and pause on lets the WebView pause and resume its own processing along
        // with the fragment.
        webView?.onResume()
    }

    override fun onPause() {
        super.onPause()
        webView?.onPause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        webView?.destroy()
    }


    override fun onDestroy() {
        super.onDestroy()
        webView = null
    }

    override fun onPageSelect() {
        Logger.d(this.javaClass.name)
    }

    companion object {
        /**
         * Identifies this fragment by its class name under the "fragment" key.
         */
        fun pageBundle(): Bundle {
            return Bundle().apply {
                putString("fragment", WebFragment::class.java.name)
            }
        }
    }

}
