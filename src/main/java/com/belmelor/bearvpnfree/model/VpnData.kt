/*
 * Connection details for one VPN server, including its credentials.
 */
package com.belmelor.bearvpnfree.model

data class VpnData(
    val address: String,
    val port: Int,
    val username: String,
    val password: String,
    val id : String
)
