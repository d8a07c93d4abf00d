/*
 * Gives every screen that extends it a shared resume check: when the app-wide AppObserver flag is
 * set, it is cleared and GladToSeeActivity is started over the current screen.
 */
package com.belmelor.bearvpnfree.user_interface

import android.content.Intent
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import com.belmelor.bearvpnfree.AppObserver
import com.belmelor.bearvpnfree.user_interface.glad_to_see.GladToSeeActivity

abstract class BaseActivity(@LayoutRes layout: Int) : AppCompatActivity(layout) {

    override fun onResume() {
        super.onResume()
        if (AppObserver.IS_NEED_SHOW_INTERSTITIAL) {
            // The flag is cleared before the screen starts, so later resumes do not open it again.
            AppObserver.IS_NEED_SHOW_INTERSTITIAL = false

            val intent = Intent(this, GladToSeeActivity::class.java)
            startActivity(intent)
        }
    }
}
