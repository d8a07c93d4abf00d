// Stand-in for the SOCKS client library's Utility (not served by any registry): startVpn starts
// the app's service.VpnService with the profile's proxy settings as extras.
package net.typeblog.socks

import android.content.Context
import android.content.Intent
import com.belmelor.bearvpnfree.service.VpnService

object Utility {
    const val INTENT_SERVER = "server"
    const val INTENT_PORT = "port"
    const val INTENT_USERNAME = "username"
    const val INTENT_PASSWORD = "password"

    fun startVpn(context: Context, profile: Profile?) {
        profile ?: return
        val intent = Intent(context, VpnService::class.java)
            .putExtra(INTENT_SERVER, profile.server)
            .putExtra(INTENT_PORT, profile.port)
        if (profile.isUserpw) {
            intent.putExtra(INTENT_USERNAME, profile.username).putExtra(INTENT_PASSWORD, profile.password)
        }
        context.startService(intent)
    }
}
