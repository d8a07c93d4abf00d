/*
 * Callbacks that the server row holders send to the screen owning the list.
 */
package com.belmelor.bearvpnfree.user_interface.servers

import com.belmelor.bearvpnfree.model.Server

interface ServerListener {
    fun onExpandGroup(groupPosition: Int, isExpanded: Boolean)
    fun onClickItem(server: Server)
}
