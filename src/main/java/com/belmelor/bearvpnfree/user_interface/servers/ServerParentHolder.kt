/*
 * Binds a country group row of the server list, showing its flag, country name, checked mark and
 * an expand arrow, and reports taps to a ServerListener. A tap on the background selects the
 * group's own server. A tap on the arrow asks for the group to be toggled. bind must run before
 * any tap, because both handlers read the lateinit server and the expanded state recorded there.
 */
package com.belmelor.bearvpnfree.user_interface.servers

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.belmelor.bearvpnfree.R
import com.belmelor.bearvpnfree.model.Server
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder

class ServerParentHolder(itemView: View, private val serverListener: ServerListener) :
    GroupViewHolder(itemView) {

    private lateinit var server: Server
    /**
     * Holds the expanded state from the last bind, so the arrow can request the opposite state.
     */
    private var isExpanded = false

    private val ivBg: ImageView = itemView.findViewById(R.id.ivBg)
    private val ivFlag: ImageView = itemView.findViewById(R.id.ivFlag)
    private val tvName: TextView = itemView.findViewById(R.id.tvName)
    private val rlArrow: RelativeLayout = itemView.findViewById(R.id.rlArrow)
    private val ivArrow: ImageView = itemView.findViewById(R.id.ivArrow)
    private val ivChecked: ImageView = itemView.findViewById(R.id.ivChecked)

    init {
        ivBg.setOnClickListener {
            serverListener.onClickItem(server)
        }

        ivArrow.setOnClickListener {
            // Sends the row's current position, as rows above may have been expanded or collapsed
            // since the last bind, and the inverse of the state seen at that bind; a toggle that
            // happens without a rebind leaves this value stale.
            serverListener.onExpandGroup(bindingAdapterPosition, !isExpanded)
        }
    }

    fun bind(server: Server, isExpanded: Boolean) {
        this.server = server
        this.isExpanded = isExpanded

        ivFlag.setImageResource(server.flag)
        tvName.text = server.country

        if (server.isChecked) {
            ivChecked.setImageResource(R.drawable.ic_checked)
        } else {
            ivChecked.setImageResource(R.drawable.ic_not_checked)
        }

        // A downward arrow marks an open group and a rightward arrow marks a closed one.
        if (isExpanded) {
            ivArrow.setImageResource(R.drawable.ic_bottom)
        } else {
            ivArrow.setImageResource(R.drawable.ic_right)
        }

        // A group with no nested servers hides the arrow container, leaving the background tap as
        // the only action on the row.
        if (server.servers.isEmpty()) {
            rlArrow.visibility = View.GONE
        } else {
            rlArrow.visibility = View.VISIBLE
        }
    }
}
