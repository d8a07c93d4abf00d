/*
 * A bare group holder for placeholder rows that binds no data.
 */
package com.belmelor.bearvpnfree.user_interface.servers

import android.view.View
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder

class EmptyParentHolder(itemView: View) : GroupViewHolder(itemView) {
}
