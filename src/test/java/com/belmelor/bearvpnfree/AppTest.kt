/*
 * Base of the app tests. Before each test it resets the ad failure count and the interstitial
 * flag, writes a remote config with both ad types at 1, and makes a new Host. After each test the
 * host is closed. The helpers tap, read and check views on the top screen.
 */
package com.belmelor.bearvpnfree

import android.content.SharedPreferences
import android.view.View
import android.widget.TextView
import androidx.preference.PreferenceManager
import com.belmelor.bearvpnfree.start.Host
import com.google.android.gms.ads.MobileAds
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** The app from its launcher, with the API replacement on localhost (tools/with-api.sh). */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var host: Host

    @Before
    fun reset() {
        MobileAds.failures = 0
        // Static field, so each test sets it again.
        AppObserver.IS_NEED_SHOW_INTERSTITIAL = false
        remoteConfig("inter_status=1\nnative_status=1")
        host = Host()
    }

    @After
    fun close() = host.close()

    fun remoteConfig(text: String?) {
        val file = File.createTempFile("remote", ".properties")
        if (text == null) file.delete() else file.writeText(text)
        // Points remoteconfig.file at a new temporary file; with null the file is deleted, so the
        // property names a file that does not exist.
        System.setProperty("remoteconfig.file", file.path)
    }

    /** What DataRepository keeps, under its keys. */
    val prefs: SharedPreferences get() = PreferenceManager.getDefaultSharedPreferences(host.app)

    /** The user taps the view that shows [text] on the top screen. */
    fun tap(text: String) {
        val found = ArrayList<View>()
        host.top.window.decorView.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT)
        // findViewsWithText also matches parts of a text, ignoring case, so only an exact match is
        // tapped; first() throws when there is none.
        found.first { it.text() == text }.performClick()
        host.run()
    }

    private fun View.text() = (this as? TextView)?.text?.toString()

    fun text(id: Int): String = host.top.findViewById<TextView>(id).text.toString()

    fun visible(id: Int) = host.top.findViewById<View>(id).visibility == View.VISIBLE
}
