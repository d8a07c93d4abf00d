package com.belmelor.bearvpnfree.utils

import android.view.View
import android.view.ViewGroup

import androidx.core.view.children

fun View.setAllEnabled(enabled: Boolean) {
    isEnabled = enabled
    // Recurses through the whole subtree, so nested groups get the same enabled state.
    if (this is ViewGroup) children.forEach { child -> child.setAllEnabled(enabled) }
}
