/*
 * Shows an overlay screen whose close button handler and back key both return to VPNActivity;
 * CLEAR_TOP with SINGLE_TOP drops screens above an existing VPNActivity and hands it the intent.
 */
package com.belmelor.bearvpnfree.user_interface.transparent

import android.content.Intent
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.belmelor.bearvpnfree.R
import com.belmelor.bearvpnfree.user_interface.vpn.VPNActivity

class TransparentActivity : AppCompatActivity(R.layout.activity_transparent) {

    fun close(view: View) {
        goToMain()
    }

    private fun goToMain() {
        val intent = Intent(this, VPNActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or
                Intent.FLAG_ACTIVITY_SINGLE_TOP
        startActivity(intent)
    }

    override fun onBackPressed() {
        goToMain()
    }
}
