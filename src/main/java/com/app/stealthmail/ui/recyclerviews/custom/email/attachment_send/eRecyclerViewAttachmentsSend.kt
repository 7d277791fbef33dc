/*
 * Shows outgoing attachments in a list in which each row is inflated from one layout. Each row
 * gets a holder that reports remove clicks by adapter position. The view turns that position into
 * the matching item and passes it to the listener set through SetActionListener.
 */
package com.app.stealthmail.ui.recyclerviews.custom.email.attachment_send

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater

import com.app.stealthmail.R
import com.app.stealthmail.ui.recyclerviews.generic.eRecyclerView

class eRecyclerViewAttachmentsSend @JvmOverloads constructor( _context : Context, _attrs : AttributeSet? = null, _defStyleAttr : Int = 0 )
	: eRecyclerView<eRecyclerItemAttachmentSend>( _context, _attrs, _defStyleAttr )
{
	fun SetActionListener( _actionListener : eAttachmentSendActionListener<eRecyclerItemAttachmentSend>? ) { actionListener = _actionListener; }

	private var actionListener : eAttachmentSendActionListener<eRecyclerItemAttachmentSend>? = null

	init
	{
		setOverScrollMode( OVER_SCROLL_NEVER )
		// With no item animator, rebinding rows as upload progress changes runs no change
		// animations.
		setItemAnimator( null )

		// Translates the holder's position-based click into an item-based one
		val holderActionListener = object : eRecyclerItemAttachmentSendActionListener
		{
			override fun OnAttachmentRemoveClick( _position : Int )
			{
				val listener = actionListener
				// With no listener set, the click is dropped; !! throws if ItemGet yields null for
				// the position.
				listener?.OnAttachmentRemoveClick( ItemGet( _position )!! )
			}
		}

		val inflater = LayoutInflater.from( _context )
		Init { _parent, _ ->
			val view = inflater.inflate( R.layout.list_item_attachment_send, _parent, false )
			eViewHolderAttachmentSend( view, holderActionListener )
		}
	}
}
