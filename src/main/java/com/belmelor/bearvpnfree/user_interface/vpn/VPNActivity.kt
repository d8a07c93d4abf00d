/*
 * Runs the main VPN screen, where a switch, service broadcasts and ad callbacks all feed one
 * status integer through the view model's status LiveData, and updateStatus() redraws the screen
 * and starts or stops the tunnel from that value. Turning on calls model.load(). The proxy config
 * it delivers becomes a socks Profile, launchVpn() asks for VPN permission, and onActivityResult
 * starts the service and binds to it. Service state returns through the bound IVpnService's
 * isRunning() and through local broadcasts. Remaining time lives in dataRepository.countSeconds
 * and is counted down by an inner CountDownTimer. Interstitial callbacks decide whether a close
 * moves the status to SUCCESS or grants an hour.
 */
package com.belmelor.bearvpnfree.user_interface.vpn

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.CompoundButton
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.belmelor.bearvpnfree.App
import com.belmelor.bearvpnfree.IVpnService
import com.belmelor.bearvpnfree.R
import com.belmelor.bearvpnfree.model.Status
import com.belmelor.bearvpnfree.repository.DataRepository
import com.belmelor.bearvpnfree.service.VpnService
import com.belmelor.bearvpnfree.user_interface.BaseActivity
import com.belmelor.bearvpnfree.user_interface.rate.RateActivity
import com.belmelor.bearvpnfree.user_interface.servers.ServersActivity
import com.belmelor.bearvpnfree.user_interface.settings.SettingsActivity
import com.belmelor.bearvpnfree.user_interface.time.TimeDialog
import com.belmelor.bearvpnfree.user_interface.transparent.TransparentActivity
import com.belmelor.bearvpnfree.utils.ad.AdHelper
import com.belmelor.bearvpnfree.utils.ad.InterCallback
import com.belmelor.bearvpnfree.utils.ad.NativeCallBack
import com.belmelor.bearvpnfree.utils.setAllEnabled
import com.belmelor.bearvpnfree.view.CustomSwitch
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import com.google.android.gms.ads.nativead.NativeAd

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_vpn.*

import net.typeblog.socks.Profile
import net.typeblog.socks.Utility

/**
 * Main VPN screen. The status (model.Status) drives the UI: LOADING connecting, SUCCESS connected
 * with countdown, LOADED start VPN with the new profile, TIME_OVER time ran out, NOT_INIT off, the
 * two errors shown as toasts.
 */
class VPNActivity : BaseActivity(R.layout.activity_vpn), InterCallback, NativeCallBack, CustomSwitch.onDraggableSwitchListener {
    private lateinit var model: VPNViewModel
    /**
     * Set once in onCreate. It is true on any recreation from saved state, and otherwise comes
     * from the KEY_RUNNING extra, which defaults to true. When false, updateLocalStatus starts
     * connecting by itself in the first two seconds.
     */
    private var isServiceRunning: Boolean = false
    /**
     * Stays null until onServiceConnected, and becomes null again after closeVpn or a disconnect.
     * createBinder binds only while it is null.
     */
    private var vpnService: IVpnService? = null
    /**
     * The last status updateStatus acted on. It follows the model's LiveData except for LOADED,
     * which only the proxy observer writes.
     */
    private var status: Int = Status.NOT_INIT
    /**
     * Fills rlAd on screen. The previous ad is destroyed when a new one arrives, and the current
     * one in onDestroy.
     */
    private var nativeAd: NativeAd? = null
    /**
     * Native ad for the TimeDialog, loaded by adHelper2. It is replaced and destroyed in the same
     * way as nativeAd.
     */
    private var nativeAdDialog: NativeAd? = null
    private var timer: Timer? = null
    /**
     * Built from the latest proxy config. onActivityResult starts the VPN only when this is
     * non-null.
     */
    private var profile: Profile? = null
    /**
     * Together with afterLaunching, limits the one-shot startup behaviour in updateLocalStatus to
     * the first 2000 ms after onCreate. afterLaunching is cleared on first use.
     */
    private var timeLaunched: Long = 0
    private var afterLaunching: Boolean = false
    /**
     * Remaining milliseconds, reloaded from countSeconds * 1000 in onResume and reward. While it
     * is 0, showTimer starts nothing.
     */
    private var millisUntilFinish: Long = 0
    /**
     * Set when the user asks for more time. It makes the interstitial callbacks grant 3600 seconds
     * instead of marking the connection as SUCCESS.
     */
    private var isNeedReward: Boolean = false
    private var isResume: Boolean = false
    /**
     * Set when showAdDialog runs while paused, so the dialog is shown on the next onResume.
     */
    private var isNeedShowAdDialog: Boolean = false
    /**
     * Set when a new server is picked. It keeps a "stop" broadcast from the old tunnel from
     * resetting the status. It is cleared on LOADED or on an error.
     */
    private var isFixLaunch: Boolean = false
    /**
     * While true, updateLocalStatus does nothing, so a connect in progress is not overwritten by
     * the service's running state. NOT_INIT, TIME_OVER and SUCCESS clear it.
     */
    private var isUserLaunched: Boolean = false

    @Inject
    lateinit var dataRepository: DataRepository
    /**
     * adHelper loads interstitials on demand and fills rlAd. adHelper2 is preloaded from
     * openServers and supplies the dialog's native ad.
     */
    private var adHelper = AdHelper(true)
    private var adHelper2 = AdHelper(false)

    /**
     * Flag 0 binds without BIND_AUTO_CREATE, so it never creates the service. onServiceConnected
     * fires only once the service exists, which is why it is called again after startVpn.
     */
    private fun createBinder() {
        if (vpnService == null)
            bindService(Intent(this, VpnService::class.java), connection, 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        (applicationContext as App).component.inject(this)
        super.onCreate(savedInstanceState)
        timeLaunched = System.currentTimeMillis()
        afterLaunching = true
        // A non-null savedInstanceState yields true whatever it contains.
        isServiceRunning = savedInstanceState?.let {
            true
        } ?: run {
            intent.getBooleanExtra(KEY_RUNNING, true)
        }
        model = ViewModelProviders.of(this).get(VPNViewModel::class.java)
        model.repository = dataRepository
        LocalBroadcastManager.getInstance(this).registerReceiver(
            messageReceiver,
            IntentFilter(VpnService.TAG)
        )
        updateTitle()
        cSwitch.setOnDraggableSwitchListener(this)
        model.status.observe(this, Observer {
            // LOADED from the model is ignored here. Only the proxy config observer sets LOADED,
            // right before launching the VPN.
            if (it != Status.LOADED) {
                status = it
                updateStatus()
            }
        })
        model.proxyConfigLiveData.observe(this, Observer {
            if (it != null) {
                dataRepository.proxyId = it.id
                // Each config overwrites the same "Default" profile stored in the "profile"
                // preferences.
                profile = Profile(getSharedPreferences("profile", Context.MODE_PRIVATE), "Default")
                profile!!.setIsUserpw(true)
                profile!!.setServer(it.address)
                profile!!.setPort(it.port)
                profile!!.setUsername(it.username)
                profile!!.setPassword(it.password)
                status = Status.LOADED
                updateStatus()

                // LiveData redelivers its last value to new observers, so clearing it stops a
                // recreated activity from launching the VPN again with an old config.
                model.proxyConfigLiveData.value = null
            }
        })
        createBinder()
    }

    private val messageReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val update = intent.getStringExtra("update")
            Log.d(TAG, "onReceive $update")
            when (update) {
                "start" -> {
                    // The service reports it is up. The interstitial flow that follows sets
                    // SUCCESS when the ad closes.
                    loadAd()
                }
                "stop" -> {
                    // Skipped during a server switch, so closing the old tunnel does not turn the
                    // UI off.
                    if (!isFixLaunch)
                        model.status.value = Status.NOT_INIT
                }
            }
        }
    }

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(componentName: ComponentName?, binder: IBinder?) {
            vpnService = IVpnService.Stub.asInterface(binder)

            // Syncs the UI with the service as soon as the binder is available.
            updateLocalStatus()
        }

        override fun onServiceDisconnected(componentName: ComponentName?) {
            vpnService = null
        }
    }


    fun openSettings(v: View) {
        startActivity(Intent(this, SettingsActivity::class.java))
    }

    fun openServers(v: View) {
        // With no interstitial loading or loaded (FAIL), a silent preload starts, so an ad is ready
        // when the servers screen returns.
        if (adHelper2.getInterStatus() == AdHelper.FAIL) {
            adHelper2.canShowInterAfterLoading = false
            adHelper2.initInterAds(this, null)
        }
        // The chosen server comes back under REQUEST_PROXY in onActivityResult.
        startActivityForResult(Intent(this, ServersActivity::class.java), REQUEST_PROXY)
    }

    override fun onResume() {
        super.onResume()
        isResume = true
        adHelper.setResume(true, this)
        adHelper2.setResume(true, this)
        updateLocalStatus()
        // For example, countSeconds 3600 gives 3,600,000 ms, and the timer then shows 01:00:00.
        millisUntilFinish = (dataRepository.countSeconds.toLong() * 1000)
        showTimer()
        if (isNeedShowAdDialog) {
            isNeedShowAdDialog = false
            showAdDialog()
        } else {
            // The rate screen opens once, only while connected and after more than one launch,
            // because the flag is cleared right after.
            if (dataRepository.isNeedShowRate && status == Status.SUCCESS) {
                if (dataRepository.amountLaunch > 1) {
                    startActivity(Intent(this, RateActivity::class.java))
                    dataRepository.isNeedShowRate = false
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        isResume = false
        adHelper.setResume(false, this)
        adHelper2.setResume(false, this)

        // The countdown stops while paused. onResume rebuilds it from the repository.
        timer?.cancel()
    }

    private val isRunning: Boolean
        get() {
            // Reports false while unbound.
            return vpnService?.isRunning() ?: false
        }

    /**
     * Derives the status from the service's running state, unless a connect started by the user or
     * at startup is in progress.
     */
    fun updateLocalStatus() {
        if (!isUserLaunched) {
            // This local shadows the field; only the model update below uses it.
            var status = Status.LOADING
            if (isRunning) {
                // Right after launch the ad is shown first; connected state follows once it closes
                if (System.currentTimeMillis() - timeLaunched < 2000 && afterLaunching) {
                    afterLaunching = false
                    loadAd()
                } else {
                    status = Status.SUCCESS
                }

            } else {
                // Service not running on first launch: start connecting automatically
                if (!isServiceRunning && System.currentTimeMillis() - timeLaunched < 2000 && afterLaunching) {
                    afterLaunching = false
                    // Makes sure there are at least 10 seconds, for example 0 becomes 10.
                    if (dataRepository.countSeconds == 0)
                        dataRepository.countSeconds += 10
                    // The load runs 500 ms later, and isUserLaunched is set inside that block.
                    Handler(Looper.myLooper()!!).postDelayed({
                        isUserLaunched = true
                        model.load()
                    }, 500)
                }
                status = Status.NOT_INIT
            }
            Log.d(TAG, "updateLocalStatus $status")
            // setValue always notifies observers, so the value is written only when it differs or
            // is unset.
            model.status.getValue()?.let {
                if (it != status) {
                    model.status.setValue(status)
                }
            } ?: run {
                model.status.setValue(status)
            }
        }

    }

    private fun closeVpn() {
        Log.d(TAG, "closeVpn")
        if (vpnService != null) {
            try {
                // A failed stop is only printed, and the unbind still runs.
                vpnService!!.stop()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            vpnService = null
            unbindService(connection)
            // During a server switch, isUserLaunched is true, so the status is left alone and the
            // new load can carry on.
            if (!isUserLaunched)
                model.status.setValue(Status.NOT_INIT)
        }
    }

    private fun launchVpn() {
        // prepare returns null when permission is already granted. The result handler is then
        // called directly with RESULT_OK.
        val it = VpnService.prepare(this)
        if (it != null) {
            // Show confirmation dialog to grant permission.
            startActivityForResult(it, REQUEST_VPN)
        } else {
            onActivityResult(REQUEST_VPN, Activity.RESULT_OK, null)
        }
    }

    private fun updateStatus() {
        Log.d(TAG, "updateStatus $status")
        when (status) {
            Status.LOADING -> {
                // The switch stays checked but hidden behind the spinning ivLoading.
                setSwitch(true)
                cSwitch.visibility = View.INVISIBLE
                launchRotateAnimation(ivLoading)
                ivBgLoading.visibility = View.VISIBLE
                timer?.cancel()
                tvStatus.text = getString(R.string.vpn_connecting)
            }
            // The NOT_INIT and TIME_OVER branches reset the same views. The nested check shows
            // vpn_swipe here and vpn_time in the TIME_OVER branch.
            Status.NOT_INIT -> {
                isUserLaunched = false
                ivShield.visibility = View.INVISIBLE
                viewCover.visibility = View.INVISIBLE
                rlAddTime.setBackgroundResource(R.drawable.bg_button_white)
                llProxy.setBackgroundResource(R.drawable.bg_button_white_small)
                ivCircle.clearAnimation()
                ivCircle.visibility = View.GONE
                setSwitch(false)
                stopLoading()
                timer?.cancel()
                if (status == Status.NOT_INIT)
                    tvStatus.text = getString(R.string.vpn_swipe)
                else
                    tvStatus.text = getString(R.string.vpn_time)
            }
            Status.TIME_OVER -> {
                isUserLaunched = false
                ivShield.visibility = View.INVISIBLE
                viewCover.visibility = View.INVISIBLE
                rlAddTime.setBackgroundResource(R.drawable.bg_button_white)
                llProxy.setBackgroundResource(R.drawable.bg_button_white_small)
                ivCircle.clearAnimation()
                ivCircle.visibility = View.GONE
                setSwitch(false)
                stopLoading()
                timer?.cancel()
                if (status == Status.NOT_INIT)
                    tvStatus.text = getString(R.string.vpn_swipe)
                else
                    tvStatus.text = getString(R.string.vpn_time)
            }
            Status.LOADED -> {
                // Clearing isFixLaunch here lets later "stop" broadcasts reset the UI again.
                isFixLaunch = false
                launchVpn()
            }
            Status.SUCCESS -> {
                stopLoading()
                showTimer()
                launchRotateAnimation(ivCircle)
                rlAddTime.setBackgroundResource(R.drawable.bg_button_gray)
                llProxy.setBackgroundResource(R.drawable.bg_button_gray_small)
                viewCover.visibility = View.VISIBLE
                ivShield.visibility = View.VISIBLE
                setSwitch(true)
                // Clearing isUserLaunched lets updateLocalStatus follow the service again.
                isUserLaunched = false
            }
            Status.ERROR_NO_INTERNET, Status.ERROR_OTHER -> {
                isFixLaunch = false
                // The reset goes through the model before the toast is built.
                model.status.setValue(Status.NOT_INIT)
                Toast.makeText(
                    this,
                    if (status == Status.ERROR_NO_INTERNET) R.string.error_internet else R.string.error,
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    private fun setSwitch(isChecked: Boolean) {
        // Detaching the listener keeps this programmatic change from reaching onCheckedChanged and
        // starting or stopping the VPN.
        cSwitch.setOnDraggableSwitchListener(null)
        cSwitch.setChecked(isChecked)
        cSwitch.setOnDraggableSwitchListener(this)
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        Log.d(TAG, "onCheckedChanged $isChecked status $status")
        if (isChecked) {
            // After time runs out (TIME_OVER), updateStatus() turns the switch back off. A check
            // cannot connect until time is added.
            if (status == Status.TIME_OVER)
                updateStatus()
            else if (status != Status.SUCCESS && status != Status.LOADING) {
                Log.d(TAG, "binding.model!!.load()")
                model.load()
                isUserLaunched = true
            }
        } else {
            // Unchecking acts only when connected. Unchecking during LOADING does not stop
            // anything here.
            if (status == Status.SUCCESS)
                closeVpn()
        }
    }

    private fun launchRotateAnimation(view: View) {
        val animation: Animation = AnimationUtils.loadAnimation(this, R.anim.rotation)
        // Int.MAX_VALUE repeats keep the rotation going until clearAnimation.
        animation.repeatCount = Int.MAX_VALUE
        view.startAnimation(animation)
        view.visibility = View.VISIBLE
    }

    private fun stopLoading() {
        ivLoading.clearAnimation()
        ivLoading.visibility = View.GONE
        ivBgLoading.visibility = View.GONE
        cSwitch.visibility = View.VISIBLE
    }

    private fun showTimer() {
        // The countdown starts only with time left, while connected and resumed. Any old timer is
        // cancelled first, so only one runs.
        if (millisUntilFinish != 0L && status == Status.SUCCESS && isResume) {
            timer?.cancel()
            timer = Timer(millisUntilFinish, 1000)
            timer!!.start()
        }
    }

    fun reward() {
        // After 1000 ms, an hour is added. For example, countSeconds 120 becomes 3720 and shows
        // 01:02:00.
        Handler(Looper.myLooper()!!).postDelayed({
            dataRepository.countSeconds += 3600
            millisUntilFinish = (dataRepository.countSeconds.toLong() * 1000)
            isNeedReward = false
            rlAddTime.visibility = View.VISIBLE
            pb.visibility = View.INVISIBLE
            timer?.cancel()
            showTimer()
            Toast.makeText(this, R.string.vpn_congrat, Toast.LENGTH_LONG).show()
        }, 1000)
    }

    inner class Timer(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {
        /**
         * Each tick stores the remainder, so onResume and reward restart from current values.
         */
        override fun onTick(millisUntilFinished: Long) {
            millisUntilFinish = millisUntilFinished
            updateTime()
        }

        override fun onFinish() {
            millisUntilFinish = 0
            updateTime()
        }
    }

    private fun updateTime() {
        // At zero, TIME_OVER goes through the model, which turns the UI off.
        if (millisUntilFinish == 0L)
            // TIME_OVER goes through the model observer into updateStatus.
            model.status.setValue(Status.TIME_OVER)
        else {
            // For example, 3,725,000 ms gives 3725 s, shown as 01:02:05.
            val seconds = millisUntilFinish / 1000
            tvStatus.text =
                String.format("%02d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, (seconds % 60))
        }
    }

    private fun loadAd() {
        Log.d(TAG, "loadAd")
        // Every ad call waits for MobileAds initialization.
        MobileAds.initialize(this, object : OnInitializationCompleteListener {
            override fun onInitializationComplete(initializationStatus: InitializationStatus) {
                Log.d(TAG, "initializationStatus $initializationStatus")
                if (dataRepository.interType == DataRepository.DISABLED) {
                    // With interstitials disabled, a show and a close are simulated, so the dialog
                    // and SUCCESS still follow.
                    onInterShowed()
                    onInterClosed()
                } else if (adHelper2.isInterLoaded()) {
                    adHelper2.canShowInterAfterLoading = true
                    adHelper2.interCallback = interCallback2
                    adHelper2.showLoadedAd(this@VPNActivity)
                    onInterShowed()
                } else {
                    Log.d(TAG, "initInterAds")
                    adHelper.canShowInterAfterLoading = true
                    adHelper.initInterAds(this@VPNActivity, this@VPNActivity)
                }

                if (dataRepository.nativeType != DataRepository.DISABLED) {
                    adHelper.initNative(this@VPNActivity, this@VPNActivity)
                    adHelper2.initNative(this@VPNActivity, object : NativeCallBack {
                        override fun onNativeFailed() {
                            super.onNativeFailed()
                        }

                        override fun onNativeLoaded(nativeAd: NativeAd) {
                            super.onNativeLoaded(nativeAd)
                            nativeAdDialog?.destroy()
                            nativeAdDialog = nativeAd
                            (supportFragmentManager.findFragmentByTag(TimeDialog.TAG) as TimeDialog?)?.fillNative(
                                nativeAd
                            )
                        }
                    })
                }
            }
        })
    }

    /**
     * Forwards adHelper2 closes to the activity, then detaches itself.
     */
    private val interCallback2 = object : InterCallback {
        override fun onInterClosed() {
            this@VPNActivity.onInterClosed()
            adHelper2.interCallback = null
        }
    }

    fun loadRewardInter(v: View) {
        // The add-time button is hidden behind a progress bar until reward, onInterShowed or
        // onInterFailed restores it.
        rlAddTime.visibility = View.INVISIBLE
        pb.visibility = View.VISIBLE
        MobileAds.initialize(this, object : OnInitializationCompleteListener {
            override fun onInitializationComplete(initializationStatus: InitializationStatus) {
                isNeedReward = true
                // With interstitials disabled, the hour is granted by reward() without an ad.
                if (dataRepository.interType == DataRepository.DISABLED) {
                    reward()
                } else if (adHelper2.isInterLoaded())
                {
                    adHelper2.canShowInterAfterLoading = true
                    adHelper2.interCallback = interCallback2
                    adHelper2.showLoadedAd(this@VPNActivity)
                    onInterShowed()
                } else {
                    adHelper.canShowInterAfterLoading = true
                    adHelper.initInterAds(this@VPNActivity, this@VPNActivity)
                }
            }
        })
    }

    override fun onNativeFailed() {
        super.onNativeFailed()
    }

    override fun onNativeLoaded(nativeAd: NativeAd) {
        super.onNativeLoaded(nativeAd)
        // NO_CLICK turns off every view in the populated ad.
        if (rlAd != null) {
            this.nativeAd?.destroy()
            this.nativeAd = nativeAd
            AdHelper.populateAd(rlAd, nativeAd)
            if (dataRepository.nativeType == DataRepository.NO_CLICK) {
                rlAd.setAllEnabled(false)
            }
        }
    }

    override fun onInterLoaded() {
        super.onInterLoaded()

    }

    override fun onInterClicked() {
        super.onInterClicked()

    }

    override fun onInterClosed() {
        super.onInterClosed()
        Log.d(TAG, "onInterClosed")

        // A reward close leaves the connection state unchanged, and an off state (NOT_INIT) stays
        // off.
        if (!isNeedReward && status != Status.NOT_INIT)
            // This is how a connect that is waiting on the startup ad reaches SUCCESS.
            model.status.setValue(Status.SUCCESS)
    }

    override fun onInterFailed() {
        super.onInterFailed()
        // A failed reward ad shows an error and grants nothing.
        if (isNeedReward) {
            isNeedReward = false
            Toast.makeText(this, R.string.error, Toast.LENGTH_LONG).show()
        }
        rlAddTime.visibility = View.VISIBLE
        pb.visibility = View.INVISIBLE
    }

    override fun onInterShowed() {
        super.onInterShowed()
        Log.d(TAG, "onInterShowed")
        // The hour is granted when the ad shows, not when it closes.
        if (isNeedReward) {
            isNeedReward = false
            dataRepository.countSeconds += 3600
            Toast.makeText(this, R.string.vpn_congrat, Toast.LENGTH_LONG).show()
        } else {
            showAdDialog()
        }
        rlAddTime.visibility = View.VISIBLE
        pb.visibility = View.INVISIBLE
        // In NO_CLICK mode, a close is simulated 50 ms after the show and TransparentActivity is
        // started.
        if (dataRepository.interType == DataRepository.NO_CLICK) {
            Handler(Looper.myLooper()!!).postDelayed({
                onInterClosed()
                startActivity(Intent(this, TransparentActivity::class.java))
            }, 50)
        }
    }

    override fun onTouchEvent(v: View?, event: MotionEvent?) {
    }

    private fun showAdDialog() {
        // The dialog gets nativeAdDialog one second later, if that ad has loaded by then. While
        // paused, it is deferred to onResume.
        if (isResume) {
            val dialog = TimeDialog()
            dialog.show(supportFragmentManager, TimeDialog.TAG)
            Handler(Looper.myLooper()!!).postDelayed({
                nativeAdDialog?.let {
                    dialog.fillNative(it)
                }
            }, 1000)
        } else
            isNeedShowAdDialog = true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_VPN) {
            // A grant without a profile does nothing.
            if (resultCode == RESULT_OK) {
                if (profile != null) {
                    // SERVICE_LAUNCHED is pushed before the service starts. createBinder() then
                    // picks up the new service.
                    model.status.setValue(Status.SERVICE_LAUNCHED)
                    Utility.startVpn(this, profile)
                    createBinder()
                }
            } else {
                // After a refusal, permission is asked again while prepare still returns an
                // intent. Otherwise the status resets to NOT_INIT.
                val it = VpnService.prepare(this)
                if (it != null) {
                    // Show confirmation dialog to grant permission.
                    startActivityForResult(it, REQUEST_VPN)
                } else {
                    model.status.setValue(Status.NOT_INIT)
                }
            }

        } else if (requestCode == REQUEST_PROXY) {
            if (resultCode == RESULT_OK) {
                // Both flags are set before closeVpn. They keep closeVpn and the "stop" broadcast
                // from setting NOT_INIT while the new config loads.
                isUserLaunched = true
                isFixLaunch = true
                Log.d(TAG, "binding.model!!.load()")
                model.load()
                closeVpn()
                updateTitle()

            } else if (adHelper2.isInterLoaded())
            {
                adHelper2.canShowInterAfterLoading = true
                // A cancelled server pick shows the preloaded interstitial.
                adHelper2.showLoadedAd(this@VPNActivity)
            }

        }
    }

    private fun updateTitle() {
        dataRepository.server?.let {
            ivServerIcon.setImageResource(it.flag)
            // Ids above 10 show "city - id", for example id 12 shows "City - 12". Others show only
            // the country.
            if (it.id > 10)
                tvServerName.text = "${it.city} - ${it.id}"
            else
                tvServerName.text = it.country
            ivServerLatency.setImageResource(it.latency)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The receiver is unregistered and every ad is destroyed before the service is unbound.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver)
        nativeAd?.destroy()
        nativeAdDialog?.destroy()
        adHelper.destroy()
        adHelper2.destroy()
        // Ends the bind of createBinder(); after closeVpn() nothing is bound and the throw is
        // swallowed.
        try {
            unbindService(connection)
        } catch (e: Exception) {
        }
    }

    companion object {
        val TAG = VPNActivity::class.java.simpleName
        const val KEY_RUNNING = "running"
        /**
         * Builds the intent read by onCreate. When isServiceRunning is false, the startup
         * auto-connect is allowed.
         */
        fun newIntent(context: Context, isServiceRunning: Boolean): Intent {
            return Intent(context, VPNActivity::class.java).apply {
                putExtra(KEY_RUNNING, isServiceRunning)
            }
        }

        /**
         * These request codes separate the VPN permission result from the server pick in
         * onActivityResult.
         */
        const val REQUEST_VPN: Int = 111
        const val REQUEST_PROXY: Int = 222
    }

    /**
     * The drag callbacks are empty. Switch changes are handled only in onCheckedChanged.
     */
    override fun onDraggableSwitchOffMiddle(percentage: Int) {
    }

    override fun onDraggableSwitchOnMax() {
    }

    override fun onDraggableSwitchOffMin() {
    }

    override fun onDraggableSwitchOnMiddle(percentage: Int) {
    }
}
