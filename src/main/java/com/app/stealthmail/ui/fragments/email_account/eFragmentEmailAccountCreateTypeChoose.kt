/*
 * Builds the screen where the user picks which kind of email account to create, and hands that
 * choice to its view model. OnCreateView stacks five inflated rows in a vertical list, giving each
 * a fixed view id and sending its clicks to this fragment. onClick turns the clicked id into an
 * eEmailAccountType, disables every row and asks the view model to create an account of that type.
 * The view model's enabled flag, observed in ConfigureViewModelObservers, later turns the rows on
 * or off, and OnLczUpdate fills each row's title through the same ids. Those ids are the only link
 * between rows, clicks, enabling and titles, so a new type must be added in all four places.
 */
package com.app.stealthmail.ui.fragments.email_account

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.app.stealthmail.R
import com.app.stealthmail.api.controls.accounts.email_account.enums.eEmailAccountType
import com.app.stealthmail.api.controls.localization.eLczToken
import com.app.stealthmail.api.controls.localization.eLczTokens
import com.app.stealthmail.api.eLog
import com.app.stealthmail.ui.fragments.email_account.view_models.eViewModelFragmentEmailAccountCreateTypeChoose
import com.app.stealthmail.ui.fragments.generic.eFragment

class eFragmentEmailAccountCreateTypeChoose
  : eFragment<eViewModelFragmentEmailAccountCreateTypeChoose>( eViewModelFragmentEmailAccountCreateTypeChoose::class.java )
  , View.OnClickListener {

  companion object {
       private const val TAG = "eFragmentEmailAccountCreateTypeChoose"
  }

  ////////////////////////////////////////////////////////////////////////////////
  // [eFragmentEmailAccountCreateTypeChoose] - Overrides - eFragment
  ////////////////////////////////////////////////////////////////////////////////

  override fun OnCreateView(_inflater: LayoutInflater, _container: ViewGroup?, _savedInstanceState: Bundle?): View {

    // Layout
    val parent_layout = LinearLayout( _inflater.context )
     parent_layout.setLayoutParams( LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT ))
     // getDimension returns pixels as a float and toInt drops the fraction, so 31.5 px becomes 31;
     // the padding goes on the left and right only.
     parent_layout.setPadding( parent_layout.context.resources.getDimension( R.dimen.padding_default_double ).toInt(), 0,
                               parent_layout.context.resources.getDimension( R.dimen.padding_default_double ).toInt(), 0 )
     // Vertical, so the rows appear in the order they are created below: Outlook, Office 365,
     // Exchange, Gmail, IMAP.
     parent_layout.setOrientation( LinearLayout.VERTICAL )
    // Outlook
    CreateEmailTypeView( parent_layout, R.id.email_type_outlook,  R.drawable.ic_email_type_outlook )
    // Office 365
    CreateEmailTypeView( parent_layout, R.id.email_type_office,   R.drawable.ic_email_type_office365 )
    // Exchange
    CreateEmailTypeView( parent_layout, R.id.email_type_exchange, R.drawable.ic_email_type_exchange )
    // Gmail
    CreateEmailTypeView( parent_layout, R.id.email_type_gmail,    R.drawable.ic_email_type_gmail )
    // IMAP
    CreateEmailTypeView( parent_layout, R.id.email_type_imap,     R.drawable.ic_email_type_imap )
    // ROOT
    return( parent_layout )
  }

  override fun ConfigureViewModelObservers() {
    super.ConfigureViewModelObservers()

    // Each change of the view model's enabled flag, delivered with this fragment as the lifecycle
    // owner, switches all five rows on or off together.
    ViewModel().ObserveEnabled( this ) { _on ->
      OnEnabled( _on )
    }
  }

  ////////////////////////////////////////////////////////////////////////////////
  // [eFragmentEmailAccountCreateTypeChoose] - Other functionality
  ////////////////////////////////////////////////////////////////////////////////

  private fun OnEnabled( _on: Boolean ) {
    // getView() is null before the fragment's view is created or after it is destroyed, and then
    // nothing is toggled.
    getView()?.also { view ->
      // Disable/Enable Controls
      eLog.DEBUG( TAG, "[OnEnabled] _on/${_on}" )
      // Each lookup relies on the id set in CreateEmailTypeView; a row that is not found gives
      // null, and setting isEnabled on it throws.
      view.findViewById<View>( R.id.email_type_outlook  ).isEnabled = _on
      view.findViewById<View>( R.id.email_type_office   ).isEnabled = _on
      view.findViewById<View>( R.id.email_type_gmail    ).isEnabled = _on
      view.findViewById<View>( R.id.email_type_exchange ).isEnabled = _on
      view.findViewById<View>( R.id.email_type_imap     ).isEnabled = _on
    }
  }

  // Inflates one row, gives it the caller's id so that onClick, OnEnabled and the title lookup can
  // find it, and appends it to the list.
  private fun CreateEmailTypeView( _rootView: LinearLayout, _viewId: Int, _iconId: Int ) {
    // Inflate
    val new_view = LayoutInflater.from( _rootView.context ).inflate( R.layout.list_item_email_type, _rootView, false )
     // The same row layout is reused five times, so this id is the only thing that tells the rows
     // apart.
     new_view.id = _viewId
     new_view.setOnClickListener( this )
     // If the row has no icon view, the safe call skips setting the icon.
     new_view.findViewById<ImageView>( R.id.list_item_email_type_icon )?.setImageResource( _iconId )
    // Add to root
    _rootView.addView( new_view )
  }

  ////////////////////////////////////////////////////////////////////////////////
  // [View.OnClickListener] - Overrides
  ////////////////////////////////////////////////////////////////////////////////

  override fun onClick(_view: View) {
    // Outlook and Office 365 both map to MS_GRAPH; a click from a view with any other id does
    // nothing.
    when( _view.id ) {
      R.id.email_type_outlook   -> EmailAccountCreateWithType( eEmailAccountType.MS_GRAPH )
      R.id.email_type_office    -> EmailAccountCreateWithType( eEmailAccountType.MS_GRAPH )
      R.id.email_type_exchange  -> EmailAccountCreateWithType( eEmailAccountType.EWS )
      R.id.email_type_gmail     -> EmailAccountCreateWithType( eEmailAccountType.GSUITE )
      R.id.email_type_imap      -> EmailAccountCreateWithType( eEmailAccountType.IMAP )
    }
  }

  // The rows are disabled before the request, so further taps on any type are not delivered and
  // cannot start a second creation; they stay off until the view model's enabled flag changes.
  private fun EmailAccountCreateWithType( _accountType: eEmailAccountType ) {
    // Disable controls
    OnEnabled( false )
    // Request create with selected type
    ViewModel().EmailAccountCreate( _accountType )
  }

  ////////////////////////////////////////////////////////////////////////////////
  // [eFragmentEmailAccountCreateTypeChoose] - Localization
  ////////////////////////////////////////////////////////////////////////////////

  private fun AccountTypeLczUpdate( _layoutId: Int, _lczToken: eLczToken ) {
    // Does nothing when the view is gone, when no row has the id, or when the row has no title
    // view. The row is fetched as a ConstraintLayout, so the root of the row layout is expected to
    // be one.
    getView()?.also { view ->
      val item_layout = view.findViewById<ConstraintLayout>( _layoutId )
      if( item_layout != null ) {
        val item_title = item_layout.findViewById<TextView>( R.id.list_item_email_type_title )
        if( item_title != null ) {
          item_title.text = _lczToken.Get()
        }
      }
    }
  }

  // Runs the base localization update first, then sets each row's title from its token's current
  // text.
  override fun OnLczUpdate() {
    super.OnLczUpdate()

    // Fill view data
    AccountTypeLczUpdate( R.id.email_type_outlook,  eLczTokens.EmailAccountCreate.ACCOUNT_TYPE_OUTLOOK )
    AccountTypeLczUpdate( R.id.email_type_office,   eLczTokens.EmailAccountCreate.ACCOUNT_TYPE_OFFICE )
    AccountTypeLczUpdate( R.id.email_type_exchange, eLczTokens.EmailAccountCreate.ACCOUNT_TYPE_EXCHANGE )
    AccountTypeLczUpdate( R.id.email_type_gmail,    eLczTokens.EmailAccountCreate.ACCOUNT_TYPE_GMAIL )
    AccountTypeLczUpdate( R.id.email_type_imap,     eLczTokens.EmailAccountCreate.ACCOUNT_TYPE_IMAP )
  }
 }
