/*
 * Row holder for the delivery tracking list. The constructor looks up the four row views once.
 * Bind then fills them from an item: the name as is, the status as localized text with a matching
 * icon, and the timestamp as formatted text. Clicks go to the holder listener by adapter position
 * rather than by item, so the list view resolves the item itself.
 */
package com.app.stealthmail.ui.recyclerviews.custom.email.delivery_info.tracking

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

import com.app.stealthmail.R
import com.app.stealthmail.api.controls.email.email_loader.enums.eEmailLoaderDeliveryInfoStatus
import com.app.stealthmail.ui.recyclerviews.generic.eViewHolderAction
import com.app.stealthmail.ui.recyclerviews.generic.listeners.eHolderClickActionListener
import com.app.stealthmail.utils.eUtilsFormatting

class eViewHolderDeliveryInfoTracking(_itemView: View, _actionListener: eHolderClickActionListener) : eViewHolderAction<eRecyclerItemDeliveryInfoTracking, eHolderClickActionListener>(_itemView, null, _actionListener) {

    private val name: TextView = itemView.findViewById(R.id.list_item_delivery_info_tracking_name)
    private val status: TextView = itemView.findViewById(R.id.list_item_delivery_info_tracking_status)
    private val statusIcon: ImageView = itemView.findViewById(R.id.list_item_delivery_info_tracking_status_icon)
    private val timestamp: TextView = itemView.findViewById(R.id.list_item_delivery_info_tracking_date)

    init {
        // Reads the position when the click happens rather than capturing it at bind time, because
        // recycled holders move between positions.
        itemView.setOnClickListener {
            val position: Int = adapterPosition
            // NO_POSITION occurs when the holder's item has been removed or the data has changed
            // and layout has not run yet; such clicks are ignored.
            if (position == RecyclerView.NO_POSITION) return@setOnClickListener
            actionListener.OnHolderClick(position)
        }
    }

    /**
     * Runs on every rebind and sets every view each time, so no view keeps a value from the item
     * this holder showed before.
     */
    override fun Bind(_item: eRecyclerItemDeliveryInfoTracking) {
        super.Bind(_item)

        name.text = _item.name
        status.text = _item.status.Lcz()
        timestamp.text = eUtilsFormatting.TimestampToStringFull(_item.timestamp)
        // The when is used as an expression, so it must cover every status value; a newly added
        // status will not compile until it is given an icon here.
        statusIcon.setImageResource(when (_item.status) {
            eEmailLoaderDeliveryInfoStatus.DOWNLOAD_REQUEST_DENY -> R.drawable.ic_delivery_status_download_denied
            eEmailLoaderDeliveryInfoStatus.DOWNLOAD_COMPLETED -> R.drawable.ic_delivery_status_delivered
            eEmailLoaderDeliveryInfoStatus.DOWNLOAD_IN_PROGRESS -> R.drawable.ic_delivery_status_download_in_progress
            eEmailLoaderDeliveryInfoStatus.READ -> R.drawable.ic_delivery_status_seen
            eEmailLoaderDeliveryInfoStatus.SENT -> R.drawable.ic_delivery_status_sent
            eEmailLoaderDeliveryInfoStatus.NONE -> R.drawable.ic_delivery_status_none
        })
    }
}
