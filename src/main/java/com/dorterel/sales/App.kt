package com.dorterel.sales

import android.content.Context
import android.content.pm.PackageManager
import android.support.multidex.MultiDex
import com.dorterel.sales.base.Logger
import com.tencent.bugly.crashreport.CrashReport
import io.dcloud.application.DCloudApplication

class App : DCloudApplication() {

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // MultiDex.install must follow super.attachBaseContext, which supplies the base context it
        // needs, and must run before any class from a secondary dex is loaded.
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        // Both sides of this check are constant strings, so this block always runs.
        if ("prod" in arrayOf("prod", "qa")) {
            Logger.d("app onCreate")

            CrashReport.initCrashReport(applicationContext, getMetaValue("BUGLY_APPID"), false)
        }
    }

    /**
     * Returns null if the lookup throws, including when the manifest has no meta-data bundle.
     */
    private fun getMetaValue(key: String): String? {
        try {
            val appInfo = packageManager.getApplicationInfo(packageName,
                    PackageManager.GET_META_DATA)
            return appInfo.metaData.getString(key)
        } catch (e: Exception) {
        }
        return null
    }
}
