/*
 * Adapts a mixed list of groups to an expandable RecyclerView. Server groups become expandable
 * rows with server children, and ExpandableAD groups become ad rows or empty rows.
 * getGroupViewType picks a type for each group, onCreateGroupViewHolder inflates the matching
 * holder, and onBindGroupViewHolder casts the holder back by the same type. The server group and
 * child holders receive serverListener.
 */
package com.belmelor.bearvpnfree.user_interface.servers

import android.view.LayoutInflater
import android.view.ViewGroup
import com.belmelor.bearvpnfree.R
import com.belmelor.bearvpnfree.model.ExpandableAD
import com.belmelor.bearvpnfree.model.Server
import com.thoughtbot.expandablerecyclerview.MultiTypeExpandableRecyclerViewAdapter
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder

class ServerAdapter(
    val li: LayoutInflater,
    val servers: List<ExpandableGroup<*>>,
    val serverListener: ServerListener
) : MultiTypeExpandableRecyclerViewAdapter<GroupViewHolder, ServerChildHolder>(servers) {

    /**
     * These are the type codes for group rows. isGroup treats exactly these three as groups, so
     * any other code is handled as a child row.
     */
    companion object {
        const val EXPANDABLE = 3
        const val EMPTY = 4
        const val AD = 5
    }

    override fun onCreateGroupViewHolder(parent: ViewGroup?, viewType: Int): GroupViewHolder {
        return when (viewType) {
            EXPANDABLE -> {
                val view = li.inflate(R.layout.item_parent_server, parent, false)
                ServerParentHolder(view, serverListener)
            }

            EMPTY -> {
                val view = li.inflate(R.layout.item_empty, parent, false)
                EmptyParentHolder(view)
            }

            else -> {
                val view = li.inflate(R.layout.layout_ad_list, parent, false)
                AdParentHolder(view)
            }
        }
    }

    override fun onCreateChildViewHolder(parent: ViewGroup?, viewType: Int): ServerChildHolder {
        val view = li.inflate(R.layout.item_child_server, parent, false)
        return ServerChildHolder(view, serverListener)
    }

    override fun onBindChildViewHolder(
        holder: ServerChildHolder?,
        flatPosition: Int,
        group: ExpandableGroup<*>?,
        childIndex: Int
    ) {
        // Only Server groups expand, so the group of every child is cast to Server, and childIndex
        // indexes its servers list.
        val server = (group as Server).servers[childIndex]
        holder?.bind(server)
    }

    override fun onBindGroupViewHolder(
        holder: GroupViewHolder?,
        flatPosition: Int,
        group: ExpandableGroup<*>?
    ) {
        // EMPTY rows match no branch and bind nothing. The AD branch asserts that nativeAd is
        // non-null, which getGroupViewType ensures because a null nativeAd yields EMPTY.
        when (getItemViewType(flatPosition)) {
            EXPANDABLE -> {
                (holder as ServerParentHolder).bind(group as Server, isGroupExpanded(flatPosition))
            }

            AD -> {
                (holder as AdParentHolder).bind((group as ExpandableAD).nativeAd!!)
            }
        }
    }

    override fun isGroup(viewType: Int): Boolean {
        return viewType == EXPANDABLE || viewType == EMPTY || viewType == AD
    }

    /**
     * Example: a Server gives 3, an ExpandableAD with a null nativeAd gives 4, and an ExpandableAD
     * with an ad, or any other group, gives 5.
     */
    override fun getGroupViewType(position: Int, group: ExpandableGroup<*>?): Int {
        return if (group is Server) {
            EXPANDABLE
        } else if (group is ExpandableAD && group.nativeAd == null) {
            EMPTY
        } else AD
    }
}
