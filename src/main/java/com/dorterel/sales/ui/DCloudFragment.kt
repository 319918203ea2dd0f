/*
 * Hosts a DCloud web app page inside a fragment and connects it to the pages stack. The lifecycle
 * runs in order: onCreateView binds the root and Lottie loading views, onActivityCreated starts
 * the animation and creates the EntryProxy, onCoreReady initializes the SDK, and onCoreInitEnd
 * builds the web view for the URL argument. Web view state callbacks then attach it hidden, reveal
 * it when the page finishes and stop the animation. The enableBackKey and nativeUI flags are set
 * through enableGesture and reset at each page start. They decide whether Back walks web history
 * or goes to the page script, and whether key events go to the EntryProxy.
 */
package com.dorterel.sales.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout

import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.dorterel.sales.R
import com.dorterel.sales.base.FileUtil
import com.dorterel.sales.base.Logger
import com.dorterel.sales.base.plugin.HtmlPluginProcessor
import com.dorterel.sales.base.ui.IPageFragment
import com.dorterel.sales.base.ui.IPagesManager
import com.tencent.bugly.crashreport.CrashReport

import io.dcloud.EntryProxy
import io.dcloud.common.DHInterface.ICore
import io.dcloud.common.DHInterface.IOnCreateSplashView
import io.dcloud.common.DHInterface.ISysEventListener
import io.dcloud.common.DHInterface.IWebview
import io.dcloud.common.DHInterface.IWebviewStateListener
import io.dcloud.feature.internal.sdk.SDK
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

class DCloudFragment : HtmlPluginProcessor(),
    IPageFragment,
    ICore.ICoreStatusListener,
    IWebviewStateListener,
    IOnCreateSplashView {

    /**
     * When true, Back walks web history; when false, Back goes to the page script. It is reset to
     * true on each page start.
     */
    private var enableBackKey = true
    /**
     * When true, key events are forwarded to the EntryProxy instead of being declined. It is reset
     * to false on each page start.
     */
    private var nativeUI = false
    /**
     * Cleared on ON_PAGE_FINISHED; onPageSelect plays the animation only while this is still true.
     */
    private var loading = true
    /**
     * Marks that the loading animation has been started, so onPageSelect does not start it again.
     */
    private var loadGif = false
    private lateinit var rootView: FrameLayout
    private lateinit var loadingAnimation: LottieAnimationView

    private var pagesManager: IPagesManager? = null

    companion object {
        const val TAG = "DCloudFragment"

        const val URL = "url"

        /**
         * Builds arguments that name this fragment class under "fragment" and carry the URL that
         * onCoreInitEnd reads back.
         */
        fun pageBundle(url: String): Bundle {
            val bundle = Bundle()
            bundle.putString("fragment", DCloudFragment::class.java.name)
            bundle.putString(URL, url)
            return bundle
        }
    }

    /**
     * Routes web gesture requests through manageGesture, so the pages manager gets the first
     * chance to handle them.
     */
    override fun manageWebGesture(enable: Boolean, gesture: String) {
        manageGesture(enable, gesture)
    }

    /**
     * Observable.just with observeOn moves the work to the main thread, so the view is only
     * touched there.
     */
    @SuppressLint("CheckResult")
    override fun onCloseSplash() {
        Observable.just(loadingAnimation)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                stopAnimation()
            }
    }

    /**
     * Hands the loading animation to the SDK as its splash view. It is made visible on the main
     * thread, possibly after this returns.
     */
    @SuppressLint("CheckResult")
    override fun onCreateSplash(pContext: Context?): Any {
        Observable.just(loadingAnimation)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                loadingAnimation.visibility = View.VISIBLE
            }
        return loadingAnimation
    }

    /**
     * The web view is created on the main thread and only when a URL argument exists; with no URL,
     * nothing is built.
     */
    @SuppressLint("CheckResult")
    override fun onCoreInitEnd(pCore: ICore?) {
        Logger.d(TAG, "onCoreInitEnd")

        var url = arguments?.getString(URL)
        Logger.d(TAG, "url $url")
        Observable.just(url)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (it != null) {
                    webView = SDK.createWebview(
                        activity,
                        it,
                        "appId",
                        this
                    )

                    webView?.onRootViewGlobalLayout(rootView)

                    CrashReport.setJavascriptMonitor(webView!!.obtainWebview(), true)
                    // setWebContentsDebuggingEnabled exists only from API 19, hence the version
                    // check; here it turns debugging off.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        WebView.setWebContentsDebuggingEnabled(false)
                    }
                }
            }
    }

    /**
     * With Back enabled, this steps one entry back in web history if it can, otherwise it returns
     * false so the caller handles Back. With Back disabled, any existing web view receives an
     * EVENT_BACK DOM event and the action counts as handled.
     */
    override fun handlePopAction(): Boolean {
        if (enableBackKey) {
            if (webView != null && webView!!.canGoBack()) {
                webView?.goBackOrForward(-1)
                return true
            }
        } else {
            // 所有的返回动作都会被 web 拦截
            if (webView != null) {
                webView?.evalJS("document.dispatchEvent(new Event('EVENT_BACK'));")
                return true
            }
        }
        return false
    }

    override fun setPagesManager(manager: IPagesManager?) {
        this.pagesManager = manager
    }

    override fun getPagesManager() = this.pagesManager

    /**
     * Only BACK_KEY and NATIVE_UI change state; other types such as SLIDE_TO_CLOSE are ignored.
     * The result is always false.
     */
    override fun enableGesture(enable: Boolean, type: String): Boolean {
        Logger.d("enableGesture $type $enable")
        when (type) {
            IPagesManager.BACK_KEY -> {
                enableBackKey = enable
            }
            IPagesManager.NATIVE_UI -> {
                Logger.d("enableGesture $enable")
                nativeUI = enable
            }
        }
        return false
    }

    override fun onCallBack(pType: Int, pArgs: Any?): Any? {
        when (pType) {
            // The view is attached hidden, so the loading animation stays in view until
            // ON_PAGE_FINISHED makes it visible.
            IWebviewStateListener.ON_WEBVIEW_READY -> {
                Logger.d(TAG, "IWebviewStateListener.ON_WEBVIEW_READY")
                if (pArgs is IWebview) {
                    pArgs.obtainFrameView().obtainMainView().visibility = View.INVISIBLE
                    SDK.attach(rootView, pArgs)
                }
            }
            // Each new page starts with Back walking history and key events not forwarded,
            // whatever the previous page requested.
            IWebviewStateListener.ON_PAGE_STARTED -> {
                Logger.d(TAG, "IWebviewStateListener.ON_PAGE_STARTED")
                enableBackKey = true
                nativeUI = false
            }
            IWebviewStateListener.ON_PAGE_FINISHED -> {
                Logger.d(TAG, "IWebviewStateListener.ON_PAGE_FINISHED")
                loading = false
                webView!!.obtainFrameView().obtainMainView().visibility = View.VISIBLE
                stopAnimation()
            }
            IWebviewStateListener.ON_PROGRESS_CHANGED -> {
                Logger.d(TAG, "IWebviewStateListener.ON_PROGRESS_CHANGED")
            }
        }
        return null
    }

    override fun onCoreStop(): Boolean {
        Logger.d(TAG, "onCoreStop")
        return false
    }

    /**
     * SDK setup failures are logged and not rethrown.
     */
    override fun onCoreReady(pCore: ICore?) {
        Logger.d(TAG, "onCoreReady")
        try {
            SDK.initSDK(pCore)
            SDK.requestAllFeature()
        } catch (e: Exception) {
            Logger.e(TAG, e.toString())
        }
    }

    /**
     * Reloads the underlying WebView, and does nothing before onCoreInitEnd has created it.
     */
    override fun startRefresh() {
        webView?.obtainWebview()?.reload()
    }

    override fun onRefresh() {
    }

    /**
     * Binds the lateinit views that later callbacks use, and sets the asset-based animation to
     * loop forever.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_dcloud, container, false)
        rootView =  view.findViewById(R.id.root)
        loadingAnimation = view.findViewById(R.id.animation)
        loadingAnimation.setAnimation(FileUtil.getJsonReader(
            context, "loading/loading.json"), null)
        loadingAnimation.setImageAssetsFolder("loading/images/")
        loadingAnimation.repeatCount = LottieDrawable.INFINITE
        return view
    }

    /**
     * Sets loadGif so onPageSelect will not restart the animation, then passes this fragment to
     * EntryProxy.init and onCreate in WEBVIEW mode.
     */
    @SuppressLint("CheckResult")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        loading = true
        loadGif = true
        loadingAnimation.playAnimation()
        entryProxy = EntryProxy.init(activity, this)
        entryProxy!!.onCreate(activity, savedInstanceState, SDK.IntegratedMode.WEBVIEW,this)
        Logger.d(TAG, "init EntryProxy")
    }

    override fun onPause() {
        super.onPause()
        entryProxy?.onPause(activity)
    }

    override fun onResume() {
        super.onResume()
        entryProxy?.onResume(activity)
    }

    /**
     * Runs from both onCloseSplash and ON_PAGE_FINISHED; a second call only hides the already
     * hidden view again.
     */
    private fun stopAnimation() {
            if (loadingAnimation.isAnimating) {
                loadingAnimation.cancelAnimation()
            }
            loadingAnimation.visibility = View.GONE
    }

    /**
     * Stops the EntryProxy and any running animation when the view is torn down.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        entryProxy?.onStop(activity)
        if (loadingAnimation.isAnimating) {
            loadingAnimation.cancelAnimation()
        }
    }

    /**
     * Starts the animation only while the page is still loading and the animation has not been
     * started. After onActivityCreated, loadGif is already true.
     */
    override fun onPageSelect() {
        if (loading && !loadGif) {
            Logger.d(TAG, "loading animation")
            loadGif = true
            loadingAnimation.playAnimation()
        }
    }

    /**
     * Key events reach the EntryProxy only while nativeUI is on, and false lets the host handle
     * them otherwise. onKeyUp and onKeyLongPress follow the same rule.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        Logger.d("onKeyDown $nativeUI")
        return if (nativeUI && entryProxy != null) {
            entryProxy!!.onActivityExecute(activity, ISysEventListener.SysEventType.onKeyDown,
                arrayOf(keyCode, event))
        } else {
            false
        }
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        Logger.d("onKeyUp $nativeUI")
        return if (nativeUI && entryProxy != null) {
            entryProxy!!.onActivityExecute(activity, ISysEventListener.SysEventType.onKeyUp,
                arrayOf(keyCode, event))
        } else {
            false
        }
    }

    override fun onKeyLongPress(keyCode: Int, event: KeyEvent?): Boolean {
        return if (nativeUI && entryProxy != null) {
            entryProxy!!.onActivityExecute(activity, ISysEventListener.SysEventType.onKeyLongPress,
                arrayOf(keyCode, event))
        } else {
            false
        }
    }

    /**
     * Passes the current orientation from resources, not from newConfig. Any exception, including
     * one from super, is printed and swallowed.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        try {
            entryProxy?.onConfigurationChanged(activity, resources.configuration.orientation)
            super.onConfigurationChanged(newConfig)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
