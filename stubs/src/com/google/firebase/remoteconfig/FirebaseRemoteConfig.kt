// Replacement for Firebase Remote Config (not served here; its server can't be had): a fetch reads
// the values from the properties file that the system property "remoteconfig.file" names
// (stubs/remote_config.properties by default) and activates them; when the file can't be read the
// fetch fails, as offline, and the last activated values stay.
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.io.File
import java.io.IOException
import java.util.Properties

class FirebaseRemoteConfig private constructor() {
    private var values = Properties()

    /** The fetch interval is the server's matter: this replacement reads the file on each fetch. */
    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void?> = Tasks.forResult(null)

    fun fetchAndActivate(): Task<Boolean> = try {
        val fetched = Properties()
        File(System.getProperty("remoteconfig.file", "stubs/remote_config.properties")).reader().use { fetched.load(it) }
        val changed = fetched != values
        values = fetched
        Tasks.forResult(changed)
    } catch (e: IOException) {
        Tasks.forException(e)
    }

    fun getLong(key: String): Long = values.getProperty(key)?.trim()?.toLongOrNull() ?: 0L

    companion object {
        val instance by lazy { FirebaseRemoteConfig() }
    }
}
