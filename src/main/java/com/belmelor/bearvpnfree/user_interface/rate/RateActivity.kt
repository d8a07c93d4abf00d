/*
 * A rate screen whose public rate(View) handler passes control to MainUtils.rate and then closes
 * the screen.
 */
package com.belmelor.bearvpnfree.user_interface.rate

import android.view.View
import com.belmelor.bearvpnfree.R
import com.belmelor.bearvpnfree.user_interface.BaseActivity
import com.belmelor.bearvpnfree.utils.MainUtils

class RateActivity : BaseActivity(R.layout.activity_rate) {

    fun rate(view: View) {
        MainUtils.rate(this)
        finish()
    }
}
