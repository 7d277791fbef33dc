/*
 * Renders a delivery recipient row. It maps the item's status to one of six small icons, shows the
 * address and a fully formatted timestamp, and toggles the two seen indicators from the item's
 * flags. A click anywhere on the row reports the holder's adapter position to the listener it was
 * built with.
 */
package com.app.stealthmail.ui.recyclerviews.custom.email.delivery_info.recipients

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.app.stealthmail.R
import com.app.stealthmail.api.controls.email.email_loader.enums.eEmailLoaderDeliveryInfoStatus
import com.app.stealthmail.ui.recyclerviews.generic.eViewHolderAction
import com.app.stealthmail.ui.recyclerviews.generic.listeners.eHolderClickActionListener
import com.app.stealthmail.utils.eUtilsFormatting
import com.app.stealthmail.utils.eUtilsView

class eViewHolderDeliveryInfoRecipient( _itemView : View, _actionListener : eHolderClickActionListener )
    : eViewHolderAction<eRecyclerItemDeliveryInfoRecipient, eHolderClickActionListener>( _itemView, null, _actionListener )
{
    private val emailAddress   : TextView  = itemView.findViewById( R.id.list_item_delivery_info_recipient_recipient      )
    private val status         : ImageView = itemView.findViewById( R.id.list_item_delivery_info_recipient_status )
    private val timestamp      : TextView  = itemView.findViewById( R.id.list_item_delivery_info_recipient_last_action  )
    private val seenMobile     : ImageView = itemView.findViewById( R.id.list_item_delivery_info_recipient_seen_on_mobile )
    private val seenPC         : ImageView = itemView.findViewById( R.id.list_item_delivery_info_recipient_seen_on_pc     )

    init
    {
        // The whole row is the click target; clicks while adapterPosition is NO_POSITION, as
        // during removal, are skipped.
        itemView.setOnClickListener {
            val position = adapterPosition
            if( position != RecyclerView.NO_POSITION )
                actionListener.OnHolderClick( position )
        }
    }

    override fun Bind( _item : eRecyclerItemDeliveryInfoRecipient )
    {
        super.Bind( _item )

        // As an expression over the enum, this when must cover each status, so adding a status
        // fails to compile until an icon is mapped here.
        status.setImageResource( when( _item.status )
        {
            eEmailLoaderDeliveryInfoStatus.DOWNLOAD_REQUEST_DENY   -> R.drawable.ic_delivery_status_download_denied_small
            eEmailLoaderDeliveryInfoStatus.NONE                    -> R.drawable.ic_delivery_status_none_small
            eEmailLoaderDeliveryInfoStatus.DOWNLOAD_IN_PROGRESS    -> R.drawable.ic_delivery_status_download_in_progress_small
            eEmailLoaderDeliveryInfoStatus.DOWNLOAD_COMPLETED      -> R.drawable.ic_delivery_status_delivered_small
            eEmailLoaderDeliveryInfoStatus.READ                    -> R.drawable.ic_delivery_status_seen_small
            eEmailLoaderDeliveryInfoStatus.SENT                    -> R.drawable.ic_delivery_status_sent_small
        } )

        emailAddress.setText( _item.emailAddress )
        // The raw Long timestamp is turned into text by eUtilsFormatting, which decides its unit
        // and zone handling.
        timestamp.setText( eUtilsFormatting.TimestampToStringFull( _item.timestamp ) )
        // Each indicator's visibility follows its flag on every bind, so recycled rows never keep
        // a previous recipient's state.
        eUtilsView.Visibility( seenMobile, _item.isSeenOnMobile )
        eUtilsView.Visibility( seenPC, _item.isSeenOnPC )
    }
}
