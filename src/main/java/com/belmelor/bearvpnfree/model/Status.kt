package com.belmelor.bearvpnfree.model

/**
 * VPN startup and service status codes
 */
class Status {
    companion object {
        /**
         * Codes are compared as plain Ints; values must stay distinct.
         */
        const val NOT_INIT = -1
        const val LOADING = 0
        const val ERROR_NO_INTERNET = 1
        const val ERROR_OTHER = 2
        const val LOADED = 3 // Loaded
        const val TIME_OVER = 4
        const val SERVICE_LAUNCHED = 5 // Start service OnCreate
        const val SUCCESS = 6 // Normal connection
    }
}
