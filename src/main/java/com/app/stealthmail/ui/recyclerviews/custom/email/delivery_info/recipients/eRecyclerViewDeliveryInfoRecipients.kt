/*
 * Lists delivery recipients, with a margin decoration on the rows. Each row comes from a holder
 * creator that inflates the recipient layout and hands the holder a position-based click listener.
 * That listener looks up the item by position and forwards both the position and the item to the
 * eActionListener set through SetActionListener. A click is dropped until a listener is set.
 */
package com.app.stealthmail.ui.recyclerviews.custom.email.delivery_info.recipients

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup

import com.app.stealthmail.R
import com.app.stealthmail.ui.recyclerviews.generic.decorators.eDecoratorMargin
import com.app.stealthmail.ui.recyclerviews.generic.eHolderCreator
import com.app.stealthmail.ui.recyclerviews.generic.eRecyclerView
import com.app.stealthmail.ui.recyclerviews.generic.eViewHolder
import com.app.stealthmail.ui.recyclerviews.generic.listeners.eHolderClickActionListener
import com.app.stealthmail.ui.recyclerviews.generic.listeners.eItemClickActionListener

class eRecyclerViewDeliveryInfoRecipients @JvmOverloads constructor(
	_context : Context, _attrs  : AttributeSet? = null, _defStyleAttr : Int = 0 )
	: eRecyclerView<eRecyclerItemDeliveryInfoRecipient>( _context, _attrs, _defStyleAttr )
{
	interface eActionListener : eItemClickActionListener<eRecyclerItemDeliveryInfoRecipient> { }

	fun SetActionListener( _actionListener : eActionListener? ) { actionListener = _actionListener; }

	private var actionListener : eActionListener? = null

	init
	{
		// Half of the default margin, in whole pixels, feeds the decoration.
		val margin = resources.getDimensionPixelOffset( R.dimen.margin_default_half )
		addItemDecoration( eDecoratorMargin( 0, margin ) )

		// Translates the holder's position-based click into an item-based one
		val holderActionListener = object : eHolderClickActionListener
		{
			override fun OnHolderClick( _position : Int )
			{
				val listener = actionListener
				// !! throws if ItemGet returns null for a position that the holder still reports
				// as valid.
				listener?.OnItemClick( _position, ItemGet( _position )!! )
			}
		}

		Init( object : eHolderCreator<eRecyclerItemDeliveryInfoRecipient>
		 {
			override fun Create( _parent : ViewGroup, _viewType : Int ) : eViewHolder<out eRecyclerItemDeliveryInfoRecipient>
			{
				// A LayoutInflater lookup runs for every holder created; the parent supplies only
				// layout parameters, since attaching is left to RecyclerView.
				val view = LayoutInflater.from( _context ).inflate( R.layout.list_item_delivery_info_recipient, _parent, false );
				return eViewHolderDeliveryInfoRecipient( view, holderActionListener );
			}
		} );
	}
}
