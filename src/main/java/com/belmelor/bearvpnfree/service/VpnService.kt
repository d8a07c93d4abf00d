package com.belmelor.bearvpnfree.service

import android.content.Context
import android.content.Intent
import android.net.TrafficStats
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.os.Process
import android.text.format.Formatter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.belmelor.bearvpnfree.App
import com.belmelor.bearvpnfree.IVpnService
import com.belmelor.bearvpnfree.R
import com.belmelor.bearvpnfree.repository.DataRepository
import net.typeblog.socks.Utility
import java.net.InetAddress
import tun2socks.Tun2Socks
import javax.inject.Inject

/**
 * Carries the device's traffic to the SOCKS proxy of the profile it is started with, while the
 * stored time lasts. Tells the screens "start" and "stop" through a local broadcast with action TAG.
 */
class VpnService : android.net.VpnService() {

    @Inject
    lateinit var dataRepository: DataRepository
    private val handler = Handler(Looper.getMainLooper())
    private var vpnInterface: ParcelFileDescriptor? = null
    /**
     * Guards both start and stop: a second start is ignored and a second stop does nothing.
     */
    private var running = false
    /**
     * Bytes this app's uid had sent and received when the VPN started; the notification shows the
     * traffic since then.
     */
    private var startTx = 0L
    private var startRx = 0L

    private val binder = object : IVpnService.Stub() {
        override fun isRunning(): Boolean = running

        override fun stop() = stopVpn(true)
    }

    // Takes one second off the stored time each second; at zero the VPN stops and the screen's own
    // countdown shows the time-over text
    private val tick = object : Runnable {
        override fun run() {
            // Clamped at zero, so the value never goes negative: 1 becomes 0 and stops the VPN,
            // and 0 stays 0 and stops it too.
            dataRepository.countSeconds = maxOf(dataRepository.countSeconds - 1, 0)
            if (dataRepository.countSeconds == 0) {
                // false: the countdown's end sends no "stop" broadcast, unlike a user stop or a
                // revocation.
                stopVpn(false)
            } else {
                // Posting the foreground notification again each second refreshes its traffic
                // figures.
                startForeground(NOTIFICATION_ID, notification())
                handler.postDelayed(this, 1000)
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        (application as App).component.inject(this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent carries no profile, and a VPN that is already running keeps its tunnel.
        // START_NOT_STICKY means the system does not recreate the service without an intent.
        if (running || intent == null) return START_NOT_STICKY
        vpnInterface = Builder()
            .setSession(getString(R.string.app_name))
            .addAddress(InetAddress.getByName("10.10.10.1"), 32)
            .addRoute(InetAddress.getByName("0.0.0.0"), 0)
            .establish()
        // establish() returns null when the app has no VPN permission, and -1 is passed as the
        // descriptor then. The server extra must be present; the port defaults to 1080, and the
        // username and password may be null.
        Tun2Socks.start(
            vpnInterface?.fd ?: -1,
            intent.getStringExtra(Utility.INTENT_SERVER)!!,
            intent.getIntExtra(Utility.INTENT_PORT, 1080),
            intent.getStringExtra(Utility.INTENT_USERNAME),
            intent.getStringExtra(Utility.INTENT_PASSWORD)
        )
        running = true
        startTx = TrafficStats.getUidTxBytes(Process.myUid())
        startRx = TrafficStats.getUidRxBytes(Process.myUid())
        startForeground(NOTIFICATION_ID, notification())
        broadcast("start")
        handler.postDelayed(tick, 1000)
        return START_NOT_STICKY
    }

    /**
     * maxOf keeps the shown traffic at zero or more if a counter reads below its baseline.
     */
    private fun notification() = NotificationHelper.getGeneralNotification(
        this,
        Formatter.formatShortFileSize(this, maxOf(TrafficStats.getUidTxBytes(Process.myUid()) - startTx, 0)),
        Formatter.formatShortFileSize(this, maxOf(TrafficStats.getUidRxBytes(Process.myUid()) - startRx, 0))
    )

    /**
     * The system's bind carries SERVICE_INTERFACE and gets the platform binder; every other bind
     * gets the IVpnService stub.
     */
    override fun onBind(intent: Intent): IBinder? =
        if (intent.action == SERVICE_INTERFACE) super.onBind(intent) else binder

    override fun onRevoke() {
        stopVpn(true)
    }

    /**
     * notify is true for a user stop or a revocation, so the screens hear "stop"; the tick passes
     * false.
     */
    private fun stopVpn(notify: Boolean) {
        if (!running) return
        running = false
        handler.removeCallbacks(tick)
        Tun2Socks.stop()
        vpnInterface?.close()
        vpnInterface = null
        stopForeground(true)
        if (notify) broadcast("stop")
        stopSelf()
    }

    private fun broadcast(update: String) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(Intent(TAG).putExtra("update", update))
    }

    companion object {
        val TAG: String = VpnService::class.java.simpleName
        private const val NOTIFICATION_ID = 1

        /** The VPN permission dialog's intent, or null once the user has allowed this app. */
        fun prepare(context: Context): Intent? = android.net.VpnService.prepare(context)
    }
}
