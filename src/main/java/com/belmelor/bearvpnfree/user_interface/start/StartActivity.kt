/*
 * Launch screen that counts app starts, pulls ad modes from Firebase Remote Config and then opens
 * VPNActivity, telling it whether the VPN service reports that it is running. Two seconds after
 * onCreate a fetch starts, and its completion calls launchNext whether or not it succeeded.
 * launchNext navigates only while the activity is resumed. Otherwise it sets isNeedLaunchNext so
 * that onResume repeats the call. The running state comes from an optional binding to VpnService
 * that connection fills and clears.
 */
package com.belmelor.bearvpnfree.user_interface.start

import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.belmelor.bearvpnfree.App
import com.belmelor.bearvpnfree.AppObserver
import com.belmelor.bearvpnfree.IVpnService
import com.belmelor.bearvpnfree.R
import com.belmelor.bearvpnfree.alarm.AlarmHelper
import com.belmelor.bearvpnfree.repository.DataRepository
import com.belmelor.bearvpnfree.service.VpnService
import com.belmelor.bearvpnfree.user_interface.vpn.VPNActivity
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import javax.inject.Inject

class StartActivity : AppCompatActivity(R.layout.activity_start) {

    private var vpnService: IVpnService? = null
    @Inject
    lateinit var dataRepository: DataRepository
    private var isResume = false
    private var isNeedLaunchNext = false

    override fun onCreate(savedInstanceState: Bundle?) {
        (applicationContext as App).component.inject(this)
        super.onCreate(savedInstanceState)
        AppObserver.IS_NEED_SHOW_INTERSTITIAL = false
        // Read-modify-write of the stored count, e.g. a stored 3 becomes 4 on this launch.
        dataRepository.amountLaunch = dataRepository.amountLaunch + 1

        // Fetch remote ad settings after a short delay, then move on
        Handler(Looper.myLooper()!!).postDelayed(object : Runnable {
            override fun run() {
                remoteConfig.fetchAndActivate()
                    .addOnCompleteListener(this@StartActivity, object :
                        OnCompleteListener<Boolean?> {
                        override fun onComplete(task: Task<Boolean?>) {
                            // Only a successful fetch overwrites interType and nativeType; on
                            // failure both keep the values stored earlier. getLong is narrowed to
                            // Int with toInt.
                            if (task.isSuccessful) {
                                dataRepository.interType =
                                    remoteConfig.getLong("inter_status").toInt()
                                dataRepository.nativeType =
                                    remoteConfig.getLong("native_status").toInt()
                            }
                            // Called on both outcomes, so a failed or slow fetch delays startup
                            // but never blocks it.
                            launchNext()
                        }
                    })
            }
        }, 2000)
        // Flag 0 binds without creating the service, so vpnService stays null unless the VPN
        // service already runs.
        if (vpnService == null) bindService(
            Intent(this, VpnService::class.java),
            connection,
            0
        )
        AlarmHelper.scheduleRepeatingElapsedNotification(applicationContext)
        AlarmHelper.enableBootReceiver(applicationContext)
    }

    override fun onResume() {
        super.onResume()
        // Tracks foreground state for launchNext, which must not start the next screen while
        // paused.
        isResume = true
        if (isNeedLaunchNext) {
            // Cleared before the call so the deferred launch runs once per pending request.
            isNeedLaunchNext = false
            launchNext()
        }
    }

    override fun onPause() {
        super.onPause()
        isResume = false
    }

    /**
     * False while the service is unbound or not yet connected, since the safe call yields null.
     */
    private val isRunning: Boolean
        get() = vpnService?.isRunning ?: false

    override fun onDestroy() {
        super.onDestroy()
        try {
            // unbindService throws when no binding is registered, and the empty catch swallows
            // that so onDestroy always completes.
            unbindService(connection)
            vpnService = null
        } catch (e: Exception) {
        }
    }

    private val connection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // Wraps the raw binder in the AIDL proxy so isRunning can be queried across the
            // process boundary.
            vpnService = IVpnService.Stub.asInterface(service)
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            // Called when the service dies, so isRunning falls back to false.
            vpnService = null
        }
    }

    internal fun launchNext() {
        if (isResume) {
            // isRunning is sampled now. If the connection has not arrived yet, false is passed
            // even when the service runs.
            startActivity(VPNActivity.newIntent(this, isRunning))
            // Finishing removes this screen from the back stack, so Back from VPNActivity does not
            // return here.
            finish()
        } else {
            isNeedLaunchNext = true
        }
    }

    /**
     * Created with the activity and read only inside the delayed runnable and its completion
     * listener.
     */
    val remoteConfig = Firebase.remoteConfig
}
