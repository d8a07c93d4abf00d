/*
 * Shows one child server row in the expandable server list, with its flag, a "city - id" label, a
 * latency icon and a checked mark. A tap on the row is passed to the ServerListener with the
 * server last bound. bind must run before the first tap, because the click handler reads the
 * lateinit server.
 */
package com.belmelor.bearvpnfree.user_interface.servers

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.belmelor.bearvpnfree.R
import com.belmelor.bearvpnfree.model.Server
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder

class ServerChildHolder(itemView: View, private val serverListener: ServerListener) :
    ChildViewHolder(itemView) {
    private lateinit var server: Server

    private val llRoot: LinearLayout = itemView.findViewById(R.id.llRoot)
    private val ivFlag: ImageView = itemView.findViewById(R.id.ivFlag)
    private val tvName: TextView = itemView.findViewById(R.id.tvName)
    private val ivLatency: ImageView = itemView.findViewById(R.id.ivLatency)
    private val ivChecked: ImageView = itemView.findViewById(R.id.ivChecked)

    init {
        itemView.setOnClickListener {
            serverListener.onClickItem(server)
        }
    }

    fun bind(server: Server) {
        this.server = server

        ivFlag.setImageResource(server.flag)
        // With city Paris and id 3, the label reads "Paris - 3".
        tvName.text = "${server.city} - ${server.id}"
        ivLatency.setImageResource(server.latency)

        if (server.isChecked) {
            ivChecked.setImageResource(R.drawable.ic_checked)
        } else {
            ivChecked.setImageResource(R.drawable.ic_not_checked)
        }
    }

}
