/*
 * Binds one outgoing-attachment row with its name, formatted size and localized state text. A
 * progress bar follows the attachment state, and the remove button is hidden for disabled items.
 * Remove clicks go to the listener passed in, with the current adapter position, which the owning
 * list maps back to an item.
 */
package com.app.stealthmail.ui.recyclerviews.custom.email.attachment_send

import android.os.Build
import android.text.Layout
import android.view.View
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.app.stealthmail.R
import com.app.stealthmail.api.controls.email.email_send.enums.eEmailSenderAttachmentState
import com.app.stealthmail.api.eLog
import com.app.stealthmail.ui.recyclerviews.generic.eViewHolderAction
import com.app.stealthmail.utils.eUtilsFile

import kotlin.math.roundToInt

class eViewHolderAttachmentSend( _itemView : View, _actionListener : eRecyclerItemAttachmentSendActionListener )
	: eViewHolderAction<eRecyclerItemAttachmentSend, eRecyclerItemAttachmentSendActionListener>( _itemView, null, _actionListener )
{
	private val progressView   : ProgressBar = itemView.findViewById( R.id.recycler_item_attachment_send_progress )
	private val titleView      : TextView    = itemView.findViewById( R.id.recycler_item_attachment_send_title )
	private val statusView     : TextView    = itemView.findViewById( R.id.recycler_item_attachment_send_state )
	private val sizeView       : TextView    = itemView.findViewById( R.id.recycler_item_attachment_send_size )
	private val removeButton   : ImageButton = itemView.findViewById( R.id.recycler_item_attachment_send_remove )

	init
	{
		// setBreakStrategy exists only from API 23, so older devices keep the default line
		// breaking.
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )
		{
			titleView.setBreakStrategy( Layout.BREAK_STRATEGY_BALANCED )
		}

		removeButton.setOnClickListener {
			val position = adapterPosition
			// adapterPosition is NO_POSITION while the row is being removed or laid out, so such
			// clicks are ignored.
			if( position != RecyclerView.NO_POSITION )
				actionListener.OnAttachmentRemoveClick( position )
		}
	}

	override fun Bind( _item : eRecyclerItemAttachmentSend )
	{
		super.Bind( _item )

		titleView.setText(  _item.attachment.Name() )
		sizeView.setText( eUtilsFile.FormatSize( _item.attachment.Size() ) )
		statusView.setText( _item.attachment.State().Lcz() )

		eLog.DEBUG( "ATTACH", "upload rate is ${_item.attachment.UploadRate()}" )
		when( _item.attachment.State()  )
		{
			eEmailSenderAttachmentState.UPLOADING -> {
				// The upload rate is scaled by 100 and rounded; for example, 0.456 gives 45.6 and
				// a progress of 46.
				progressView.setProgress( ( 100 * _item.attachment.UploadRate() ).roundToInt() )
				progressView.setVisibility( View.VISIBLE )
			}
			eEmailSenderAttachmentState.UPLOADED  -> {
				// Visibility is left as set by earlier binds of this holder.
				progressView.setProgress( 100 )
			}
			else -> {
				// Any other state hides the bar but keeps its layout space.
				progressView.setVisibility( View.INVISIBLE )
			}
		}

		removeButton.setVisibility( if( !_item.Enabled() ) View.GONE else View.VISIBLE )
	}
}
