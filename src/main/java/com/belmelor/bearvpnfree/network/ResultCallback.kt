/*
 * Outcome hook for async work: success passes an untyped result, and error carries no detail.
 */
package com.belmelor.bearvpnfree.network

interface ResultCallback {
    fun success(result: Any)
    fun error()
}
