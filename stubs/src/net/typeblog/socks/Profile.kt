// Stand-in for the SOCKS client library's Profile (not served by any registry): keeps one SOCKS
// profile under its name in the SharedPreferences it is given. Only the members this app calls.
package net.typeblog.socks

import android.content.SharedPreferences

class Profile(private val prefs: SharedPreferences, val name: String) {

    val server: String get() = prefs.getString("$name.server", "")!!
    val port: Int get() = prefs.getInt("$name.port", 1080)
    val isUserpw: Boolean get() = prefs.getBoolean("$name.userpw", false)
    val username: String get() = prefs.getString("$name.username", "")!!
    val password: String get() = prefs.getString("$name.password", "")!!

    fun setServer(server: String) = prefs.edit().putString("$name.server", server).apply()
    fun setPort(port: Int) = prefs.edit().putInt("$name.port", port).apply()
    fun setIsUserpw(isUserpw: Boolean) = prefs.edit().putBoolean("$name.userpw", isUserpw).apply()
    fun setUsername(username: String) = prefs.edit().putString("$name.username", username).apply()
    fun setPassword(password: String) = prefs.edit().putString("$name.password", password).apply()
}
