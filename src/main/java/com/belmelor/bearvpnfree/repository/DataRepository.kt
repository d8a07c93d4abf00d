/*
 * Keeps app settings and the server list, and fetches VPN data for the chosen server. Plain values
 * live in the default SharedPreferences, while the chosen Server object is stored through Hawk.
 * Construction builds the server list once and makes sure a server is stored, which getVpnData
 * relies on when it reads the server's locale.
 */
package com.belmelor.bearvpnfree.repository

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import com.belmelor.bearvpnfree.R
import com.belmelor.bearvpnfree.model.ExpandableAD
import com.belmelor.bearvpnfree.model.Server
import com.belmelor.bearvpnfree.model.VpnData
import com.belmelor.bearvpnfree.network.NetService
import com.belmelor.bearvpnfree.network.ResultCallback
import com.orhanobut.hawk.Hawk
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DataRepository(private var context: Context, private val netService: NetService) {

    /**
     * Preference keys plus three type codes; DEFAULT is what interType and nativeType return when
     * nothing has been saved.
     */
    companion object {
        val TAG: String = DataRepository::class.java.simpleName
        const val KEY_SERVER = "server"
        const val KEY_PROXY_ID = "proxy_id"
        const val KEY_AMOUNT_SECONDS = "amount_sec"
        const val KEY_AMOUNT_LAUNCH = "amount_launch"
        const val KEY_RATE = "rate"
        const val KEY_INTER_TYPE = "inter_type"
        const val KEY_NATIVE_TYPE = "native_type"
        const val DISABLED = 0
        const val DEFAULT = 1
        const val NO_CLICK = 2
    }

    /**
     * Holds only the most recent request; each getVpnData call overwrites it, so cancelRequest
     * stops just that one.
     */
    private var call: Call<VpnData>? = null
    /**
     * Cached list that mixes Server groups with ExpandableAD rows, so entries must be type-checked
     * before they are used as a Server.
     */
    private val servers = ArrayList<ExpandableGroup<*>>()
    val sp: SharedPreferences

    /**
     * getServers runs before sp is assigned, so it may only touch Hawk-backed state such as
     * server, never the SharedPreferences properties.
     */
    init {
        servers.clear()
        getServers()
        sp = PreferenceManager.getDefaultSharedPreferences(this.context)
    }

    var amountLaunch: Int
        get() = sp.getInt(KEY_AMOUNT_LAUNCH, 0)
        set(value) = sp.edit().putInt(KEY_AMOUNT_LAUNCH, value).apply()

    /**
     * Defaults to 3600 when nothing has been saved.
     */
    var countSeconds: Int
        get() = sp.getInt(KEY_AMOUNT_SECONDS, 3600)
        set(value) = sp.edit().putInt(KEY_AMOUNT_SECONDS, value).apply()

    var proxyId: String
        get() = sp.getString(KEY_PROXY_ID, "")!!
        set(value) = sp.edit().putString(KEY_PROXY_ID, value).apply()

    /**
     * Null when nothing has been saved or after getServers resets an unknown id.
     */
    var server: Server?
        get() = Hawk.get(KEY_SERVER, null)
        set(value) { Hawk.put(KEY_SERVER, value) }

    var isNeedShowRate: Boolean
        get() = sp.getBoolean(KEY_RATE, true)
        set(value) = sp.edit().putBoolean(KEY_RATE, value).apply()

    var interType: Int
        get() = sp.getInt(KEY_INTER_TYPE, DEFAULT)
        set(value) = sp.edit().putInt(KEY_INTER_TYPE, value).apply()

    var nativeType: Int
        get() = sp.getInt(KEY_NATIVE_TYPE, DEFAULT)
        set(value) = sp.edit().putInt(KEY_NATIVE_TYPE, value).apply()

    /**
     * Requires server to be non-null, which construction ensures; its locale goes into the query
     * and the result reaches the callback asynchronously.
     */
    fun getVpnData(id: String, callback: ResultCallback) {
        call = netService.getVPNData(id, server!!.locale)
        call!!.enqueue(object : Callback<VpnData> {
            override fun onResponse(call: Call<VpnData>, response: Response<VpnData>) {
                val vpnData: VpnData? = response.body()
                // Retrofit gives a null body for non-2xx responses, so those also end in error.
                if (vpnData != null) {
                    callback.success(vpnData)
                } else {
                    callback.error()
                }
            }

            override fun onFailure(call: Call<VpnData>, t: Throwable) {
                callback.error()
            }
        })
    }

    fun cancelRequest() {
        call?.cancel()
    }

    /**
     * Fills the list only on the first call; later calls return the cached list unchanged, checked
     * flags included.
     */
    fun getServers(): List<ExpandableGroup<*>> {
        if (servers.isEmpty()) {
            servers.add(
                Server(
                    "Smart Connect fastest server",
                    "all",
                    "",
                0,
                    R.drawable.ic_all,
                    R.drawable.ic_latency_4, ArrayList(), false)
            )

            servers.add(Server("United States", "us", "", 1, R.drawable.ic_us, R.drawable.ic_latency_4, ArrayList(), false))
            Server.fillServers(
                servers.last() as Server,
                Server.getUSACities()
            )

            // Ad rows sit between the countries; the selection loop below skips them because it
            // only matches Server groups.
            servers.add(ExpandableAD("1"))

            servers.add(
                Server("United Kingdom", "uk", "", 2, R.drawable.ic_uk, R.drawable.ic_latency_4, ArrayList(), false)
            )
            Server.fillServers(
                servers.last() as Server,
                Server.getUnitedKingdomCities()
            )

            servers.add(Server("Canada", "ca", "", 3, R.drawable.ic_ca, R.drawable.ic_latency_4, ArrayList(), false))
            Server.fillServers(
                servers.last() as Server,
                Server.getCanadianCities()
            )

            servers.add(ExpandableAD("2"))

            servers.add(Server("Switzerland", "ch", "", 4, R.drawable.ic_ch, R.drawable.ic_latency_4, ArrayList(), false))
            Server.fillServers(
                servers.last() as Server,
                Server.getSwitzerlandCities()
            )


            val serv: Server? = server
            if (serv != null) {
                // Stored ids above 10 are not part of the built-in list and get reset
                if (serv.id <= 10) {
                    // Only top-level Server groups are compared, e.g. a stored id 3 checks Canada;
                    // an id up to 10 with no match keeps the stored server and checks nothing.
                    for (group: ExpandableGroup<*> in servers) {
                        if (group is Server && serv.id == group.id) {
                            group.isChecked = true
                            break
                        }
                    }
                } else {
                    server = null
                }
            }
            // Reached both when nothing was stored and after the reset above, e.g. a stored id 12
            // ends with Smart Connect (id 0) checked and saved.
            if (server == null) {
                (servers[0] as Server).isChecked = true
                server = servers[0] as Server
            }
        }
        return servers
    }
}
