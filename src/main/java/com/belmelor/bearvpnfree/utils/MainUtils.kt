package com.belmelor.bearvpnfree.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup

import androidx.core.view.children
import com.belmelor.bearvpnfree.R

fun View.setAllEnabled(enabled: Boolean) {
    isEnabled = enabled
    // Recurses through the whole subtree, so nested groups get the same enabled state.
    if (this is ViewGroup) children.forEach { child -> child.setAllEnabled(enabled) }
}

object MainUtils {

    /**
     * Opens the app's page in the store app, or on the web where no store app answers.
     */
    fun rate(context: Context) {
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${context.packageName}")))
        } catch (e: ActivityNotFoundException) {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(storeLink(context))))
        }
    }

    /**
     * Shares a plain-text invitation with the store link through a chooser.
     */
    fun invite(context: Context) {
        val intent = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, context.getString(R.string.invite_text, storeLink(context)))
        context.startActivity(Intent.createChooser(intent, null))
    }

    private fun storeLink(context: Context) =
        "https://play.google.com/store/apps/details?id=${context.packageName}"
}
