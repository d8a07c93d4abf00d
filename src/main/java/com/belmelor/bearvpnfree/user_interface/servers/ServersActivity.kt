/*
 * Shows the servers as expandable groups, all opened at start, and lets the user pick one. The
 * pick is stored in the repository and the screen closes with RESULT_OK. The group list read from
 * the repository is the same list the adapter shows, so ad slots filled in onNativeLoaded and
 * checked flags set in onClickItem appear in the rows. Two AdHelpers each request a native ad, the
 * second two seconds after the first. onDestroy cancels that pending request and destroys every
 * ad.
 */
package com.belmelor.bearvpnfree.user_interface.servers

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belmelor.bearvpnfree.App
import com.belmelor.bearvpnfree.R
import com.belmelor.bearvpnfree.model.ExpandableAD
import com.belmelor.bearvpnfree.model.Server
import com.belmelor.bearvpnfree.repository.DataRepository
import com.belmelor.bearvpnfree.user_interface.BaseActivity
import com.belmelor.bearvpnfree.utils.ad.AdHelper
import com.belmelor.bearvpnfree.utils.ad.NativeCallBack
import com.google.android.gms.ads.nativead.NativeAd
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup
import javax.inject.Inject

class ServersActivity : BaseActivity(R.layout.activity_servers), ServerListener, NativeCallBack {

    @Inject
    lateinit var dataRepository: DataRepository
    private lateinit var adapter: ServerAdapter
    private lateinit var servers: List<ExpandableGroup<*>>
    private var adHelper1: AdHelper = AdHelper()
    private var adHelper2: AdHelper = AdHelper()
    private val handler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        (applicationContext as App).component.inject(this)
        super.onCreate(savedInstanceState)

        findViewById<TextView>(R.id.tvTitle).text = getString(R.string.servers_select)
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            onBackPressed()
        }

        servers = dataRepository.getServers()
        // Drop native ads left over from a previous screen
        servers.forEach {
            if (it is ExpandableAD) {
                it.nativeAd?.destroy()
                it.nativeAd = null
            }
        }

        adapter = ServerAdapter(LayoutInflater.from(this), servers, this)

        // Expand every group initially
        for (i in adapter.groups.size - 1 downTo 0) {
            if (!adapter.isGroupExpanded(i)) {
                adapter.toggleGroup(i)
            }
        }

        adHelper1.initNative(this, this)
        handler.postDelayed({
            adHelper2.initNative(this, this)
        }, 2000)

        findViewById<RecyclerView>(R.id.rv).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv).adapter = adapter

        // Leaving by back keeps this result; only a server pick replaces it with RESULT_OK.
        setResult(RESULT_CANCELED)
    }

    override fun onNativeFailed() {
        super.onNativeFailed()
    }

    override fun onNativeLoaded(nativeAd: NativeAd) {
        super.onNativeLoaded(nativeAd)
        // Each loaded ad fills only the first empty ad slot; extra ads that find no free slot are
        // left unused. The slot's row is refreshed at its flat position, counting the child rows
        // of the expanded groups above it.
        var flatPosition = 0
        for (i in servers.indices) {
            val group = servers[i]
            if (group is ExpandableAD) {
                if (group.nativeAd == null) {
                    group.nativeAd = nativeAd
                    adapter.notifyItemChanged(flatPosition)
                    break
                }
            }
            // For example, an expanded group with 3 children at row 0 puts the next group at row
            // 4.
            flatPosition += 1 + if (adapter.isGroupExpanded(group)) group.itemCount else 0
        }
    }

    override fun onExpandGroup(groupPosition: Int, isExpanded: Boolean) {
        // The adapter flips the group's current state, so the isExpanded argument is not
        // consulted.
        adapter.toggleGroup(groupPosition)
    }

    override fun onClickItem(server: Server) {
        // A tap may come from a group row or a child row, so the marks on every group and its
        // nested servers are cleared before the tapped server is marked.
        servers.forEach {
            if (it is Server) {
                it.isChecked = false
                it.servers.forEach { s ->
                    s.isChecked = false
                }
            }
        }

        server.isChecked = true

        dataRepository.server = server

        setResult(RESULT_OK)
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
        adHelper1.destroy()
        adHelper2.destroy()
        servers.forEach {
            if (it is ExpandableAD) {
                it.nativeAd?.destroy()
                it.nativeAd = null
            }
        }
    }

}
