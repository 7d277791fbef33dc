/*
 * Shows one delivery timeline row: a name, a localized status, a full formatted timestamp and a
 * status icon. The views are looked up once when the holder is built, and each Bind fills them
 * from an item. A click on the row reports the holder's adapter position to the shared holder
 * listener, and the list turns that position into an item click.
 */
package com.app.stealthmail.ui.recyclerviews.custom.email.delivery_info.timeline

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.app.stealthmail.R
import com.app.stealthmail.ui.recyclerviews.generic.eViewHolderAction
import com.app.stealthmail.ui.recyclerviews.generic.listeners.eHolderClickActionListener
import com.app.stealthmail.api.controls.email.email_loader.enums.eEmailLoaderDeliveryInfoStatus
import com.app.stealthmail.utils.eUtilsFormatting

class eViewHolderDeliveryInfoTimeline(_itemView: View, _actionListener: eHolderClickActionListener)
    : eViewHolderAction<eRecyclerItemDeliveryInfoTimeline, eHolderClickActionListener>(_itemView, actionListener = _actionListener) {


    /**
     * These non-null properties require the layout to contain all four ids. If one is missing,
     * construction fails.
     */
    private val name: TextView = itemView.findViewById(R.id.list_item_delivery_info_timeline_component_name)
    private val status: TextView = itemView.findViewById(R.id.list_item_delivery_info_timeline_status)
    private val statusIcon: ImageView = itemView.findViewById(R.id.list_item_delivery_info_timeline_status_icon)
    private val timestamp: TextView = itemView.findViewById(R.id.list_item_delivery_info_timeline_timestamp)


    init {
        itemView.setOnClickListener {
            // adapterPosition is NO_POSITION while the holder has no valid adapter position, for
            // example after its item was removed. Such clicks are dropped.
            if (adapterPosition != RecyclerView.NO_POSITION) {
                actionListener.OnHolderClick(adapterPosition)
            }
        }
    }


    override fun Bind(_item: eRecyclerItemDeliveryInfoTimeline) {
        super.Bind(_item)

        val attachmentName = _item.attachmentName
        // An attachment name takes priority over the title. A null, empty or whitespace-only name,
        // for example "  ", falls back to statusTitle.
        name.text = if (attachmentName.isNullOrBlank()) _item.statusTitle else attachmentName

        status.text = _item.status.Lcz()
        timestamp.text = eUtilsFormatting.TimestampToStringFull(_item.timestamp)

        // This when is an exhaustive expression over the status enum, so adding a status without
        // giving it an icon breaks compilation.
        val statusIconRes = when (_item.status) {
            eEmailLoaderDeliveryInfoStatus.DOWNLOAD_REQUEST_DENY -> R.drawable.ic_delivery_status_download_denied
            eEmailLoaderDeliveryInfoStatus.NONE -> R.drawable.ic_delivery_status_none
            eEmailLoaderDeliveryInfoStatus.DOWNLOAD_IN_PROGRESS -> R.drawable.ic_delivery_status_download_in_progress
            eEmailLoaderDeliveryInfoStatus.DOWNLOAD_COMPLETED -> R.drawable.ic_delivery_status_delivered
            eEmailLoaderDeliveryInfoStatus.READ -> R.drawable.ic_delivery_status_seen
            eEmailLoaderDeliveryInfoStatus.SENT -> R.drawable.ic_delivery_status_sent
        }

        statusIcon.setImageResource(statusIconRes)
    }
}
