/*
 * Shows a splash page that, once the runtime permissions are granted, waits three seconds and then
 * pops itself off the page stack through its pages manager. Every resume asks for the permissions
 * again. A grant restarts the timer. A refusal shows a long toast and leaves the page where it is.
 * The delayed flag is set only by the timer's runnable, and it changes what the back action does.
 */
package com.dorterel.sales.ui

import android.Manifest
import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.dorterel.sales.R
import com.dorterel.sales.base.Logger
import com.dorterel.sales.base.ui.IPageFragment
import com.dorterel.sales.base.ui.IPagesManager
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

class SplashFragment : Fragment(), IPageFragment {
    private var pagesManager: IPagesManager? = null
    override fun getPagesManager() = pagesManager
    override fun setPagesManager(manager: IPagesManager?) { pagesManager = manager }

    override fun onRefresh() {
        TODO("not implemented")
    }

    override fun startRefresh() {
        TODO("not implemented")
    }

    /**
     * Before the timer fires, back closes the whole activity and reports the action as handled.
     * After it fires, this returns false and leaves the pop to the caller.
     */
    override fun handlePopAction(): Boolean {
        return if(delayed){
            false
        } else {
            activity?.finish()
            true
        }
    }

    lateinit var rootView:View

    /**
     * Becomes true only when the timer runnable runs, and nothing resets it.
     */
    private var delayed:Boolean = false
    lateinit var runnable:Runnable

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		rootView = inflater.inflate(R.layout.fragment_splash, container, false)
        // Built once per view so that the same instance can be both posted and removed.
        runnable = Runnable {
            delayed = true
            manageGesture(true, IPagesManager.SLIDE_TO_CLOSE)
            pagesManager?.let {
                it.pop(false,false)
            }
        }
        return rootView
    }

    @SuppressLint("CheckResult")
    override fun onResume() {
        super.onResume()
        checkPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE,  Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CAMERA)).subscribe {
            if(it){
                // Removing any pending runnable first stops repeated resumes from stacking two
                // timers. For example, a second grant at 2 s means the page pops 3000 ms after
                // that later grant, not after the first.
                rootView.removeCallbacks(runnable)
                manageGesture(false, IPagesManager.SLIDE_TO_CLOSE)
                rootView.postDelayed(runnable, 3000)
            } else {
                showMessage("请前往设置授予应用所需权限")
            }
        }
    }

    override fun onDestroyView() {
        // Cancels a pending timer so the runnable cannot pop the page after its view is gone.
        rootView.removeCallbacks(runnable)
        super.onDestroyView()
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
				putString("fragment", SplashFragment::class.java.name)
			}
		}
    }

    // Runtime permissions are only requested on API 23 and above
    private fun checkPermissions(permissions:Array<String>):Observable<Boolean>
        = Observable.just(Build.VERSION.SDK_INT> Build.VERSION_CODES.LOLLIPOP_MR1).flatMap { it: Boolean ->
            when(it){
                // Emits true only when every listed permission is granted. On API 22, for example,
                // the whole check emits true at once without asking.
                true -> RxPermissions(activity!!).request(*permissions)
                false -> Observable.just(true)
            }
    }.subscribeOn(AndroidSchedulers.mainThread())

    private fun showMessage(message:String){
        Toast.makeText(context,message,Toast.LENGTH_LONG).show()
    }
}
