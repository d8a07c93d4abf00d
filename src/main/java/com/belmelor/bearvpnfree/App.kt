/*
 * Sets up the process when it starts. onCreate first reads the lazy Dagger component, which builds
 * the graph and injects the App. It then starts Yandex Metrica and Firebase analytics, sets the
 * remote config fetch interval, and registers AppObserver for foreground and background changes.
 * On Android P and later, any process other than the main one gets its own WebView data directory
 * suffix, found by matching its pid against the running processes.
 */
package com.belmelor.bearvpnfree

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process
import android.webkit.WebView
import androidx.lifecycle.ProcessLifecycleOwner
import com.belmelor.bearvpnfree.di.AppComponent
import com.belmelor.bearvpnfree.di.DaggerAppComponent
import com.belmelor.bearvpnfree.di.MainModule
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import com.yandex.metrica.YandexMetrica
import com.yandex.metrica.YandexMetricaConfig

class App  : Application() {

    /**
     * Built on first access, so the first inject call in onCreate creates it; the Application and
     * a MainModule holding this instance both feed the graph.
     */
    val component: AppComponent by lazy {
        DaggerAppComponent.builder()
            .withApplication(this)
            .mainModule(MainModule(this))
            .build()
    }

    override fun onCreate() {
        super.onCreate()
        component.inject(this)
        activateMetrics()
        //init Analytics with settings
        FirebaseApp.initializeApp(this)
        Firebase.analytics
        Firebase.remoteConfig.setConfigSettingsAsync(remoteConfigSettings {
            // Fetched remote config values count as fresh for 3600 seconds, one hour, before a new
            // fetch goes to the network.
            minimumFetchIntervalInSeconds = 3600
        })
        // AppObserver sets IS_NEED_SHOW_INTERSTITIAL to true on every ON_STOP of the whole
        // process, not of single activities.
        ProcessLifecycleOwner.get().lifecycle.addObserver(AppObserver())
        //for different webview
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val processName = getProcessName(this)
                // The main process is named after the package, so it keeps the default WebView
                // directory and only secondary processes get a suffix.
                if (packageName != processName) {
                    WebView.setDataDirectorySuffix(processName!!)
                }
            }
        } catch (e: Throwable) {
            // do nothing
        }
    }

    /**
     * Run YandexMetrica
     */
    fun activateMetrics() {
        // Creating the library configuration.
        val config = YandexMetricaConfig.newConfigBuilder(getString(R.string.yandex)).build()
        // Initializing the AppMetrica SDK.
        YandexMetrica.activate(applicationContext, config)
        // Automatic tracking of user activity.
        YandexMetrica.enableActivityAutoTracking(this)
    }

    /**
     * For web view
     */
    private fun getProcessName(context: Context?): String? {
        // Returns null when no running process has this pid; the !! on the caller then throws and
        // the catch block swallows it.
        if (context == null) return null
        val manager =
            context.getSystemService(ACTIVITY_SERVICE) as ActivityManager
        for (processInfo in manager.runningAppProcesses) {
            if (processInfo.pid == Process.myPid()) {
                return processInfo.processName
            }
        }
        return null
    }

}
