/*
 * Drives the screen that asks for phone numbers of recipients whose phone is invalid. Init
 * collects one row per such recipient of the send operation named by the "operation_id" argument.
 * Send either asks the recipients-set sub-operation to set up phones, or flags the rows when any
 * row lacks input. It listens to three event types and handles two of them; the address-state
 * event is passed to the base class. The enabled flag switches off while recipients are being
 * processed natively and on again after a failure or a new request to add external users, so the
 * view can block input during processing.
 */
package com.app.stealthmail.ui.activities.email.email_sender.view_model

import android.os.Bundle

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.app.stealthmail.api.controls.email.email_send.operations.eOperationEmailSend
import com.app.stealthmail.api.controls.email.email_send.operations.sub_operations.eOperationEmailSendRecipientsSet
import com.app.stealthmail.api.controls.email.email_send.operations.sub_operations.eOperationEmailSendRecipientsSetStateUpdate
import com.app.stealthmail.api.controls.email.email_send.types.eOperationEmailSendStateUpdate
import com.app.stealthmail.api.eLog
import com.app.stealthmail.eCore
import com.app.stealthmail.events.ui.eEventType
import com.app.stealthmail.events.ui.ePayload
import com.app.stealthmail.ui.recyclerviews.custom.email.email_send.external_user.eRecyclerItemRequestPhoneNumber
import com.app.stealthmail.ui.view_models.generic.eMutableLiveData
import com.app.stealthmail.ui.view_models.generic.eViewModelFragment

class eViewModelFragmentEmailSendExternalUserAdd : eViewModelFragment( eEventType.EMAIL_SENDER_ADDRESS_STATE_UPDATE,
	eEventType.EMAIL_SEND_STATE_UPDATE, eEventType.EMAIL_SEND_RECIPIENTS_SET_STATE_UPDATE )
{
	//<editor-fold defaultstate="collapsed" desc="IMPLEMENTATION">
	//<editor-fold defaultstate="collapsed" desc="Constants">
	companion object
	{
		private const val TAG = "eViewModelFragmentEmailSendExternalUserAdd"
	}
	//</editor-fold>
	
	//<editor-fold defaultstate="collapsed" desc="Members">
    private var operationId = -1
    private val items = mutableListOf< eRecyclerItemRequestPhoneNumber >()
    private val itemsLiveData = eMutableLiveData( items )
	/**
	 * Starts as true, so the form can be used until a processing state arrives.
	 */
	private val enabledLiveData = eMutableLiveData( true )
	//</editor-fold>
	
	//<editor-fold defaultstate="collapsed" desc="Observers">
    fun ObservePhoneItems( _owner: LifecycleOwner, _observer: Observer< List< eRecyclerItemRequestPhoneNumber > > )
    {
        itemsLiveData.observe( _owner, _observer )
    }
	
	fun ObserveEnabled( _owner: LifecycleOwner, _observer: Observer< Boolean > )
	{
		enabledLiveData.observe( _owner, _observer )
	}
	//</editor-fold>
	
	//<editor-fold defaultstate="collapsed" desc="eViewModelFragment">
    override fun Arguments( _args: Bundle? )
    {
        super.Arguments( _args )
        operationId = _args?.getInt( "operation_id", -1 ) ?: -1
    }

    override fun Init()
    {
	    eLog.DEBUG( TAG, "[Init]" )
	    super.Init()
        // Clearing first means each Init call rebuilds the rows instead of appending to them.
        items.clear()
        val _operationEmailSend = eCore.Get().EmailControl().EmailSenderFind( operationId )
        if( _operationEmailSend != null )
        {
        	val _emailRecipients = _operationEmailSend.EmailRecipients()
        	for( _emailRecipient in _emailRecipients )
			{
				// Only recipients with an invalid phone get a row. All others are just logged.
				if( _emailRecipient!!.IsPhoneInvalid() )
				{
					eLog.DEBUG( TAG, "[Init] item with email/${_emailRecipient.emailAddress} state NEED_PHONE_NUMBER" )
					items.add( eRecyclerItemRequestPhoneNumber( _emailRecipient, operationId ) )
				}
				else
				{
					eLog.DEBUG( TAG, "[Init] item with email/${_emailRecipient.emailAddress} state/${_emailRecipient.State()}" )
				}
				eLog.DEBUG( TAG, "[Init] item with email/${_emailRecipient.emailAddress}" )
			}
	        // Reassigning the same list instance is what delivers the changes to observers.
	        itemsLiveData.value = items
        }
    }
	//</editor-fold>
	
	//<editor-fold defaultstate="collapsed" desc="Interface">
    fun ExternalUserRemove( _id: Int )
    {
        // The recipient is removed from the operation and from the local rows by the same id, so
        // the two stay in step.
        eCore.Get().EmailControl().EmailSenderFind( operationId )?.RecipientRemove( _id )
        items.removeAll {
            it.Id() == _id
        }
        itemsLiveData.value = items
    }

    fun Send()
    {
	    // Every item is checked, even after one without entered data
	    var _allEntered = true
	    for( _item in items )
		    // A single item without input is enough to block setup. For example, with three rows
		    // and the second empty, ItemsUpdate runs and RecipientsPhoneSetup does not.
		    if( !_item.HasEnteredData() )
			    _allEntered = false
	    
	    if( _allEntered )
		    RecipientsPhoneSetup()
	    else
		    ItemsUpdate()
    }
	//</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Workers">
    private fun RecipientsPhoneSetup()
    {
		val _operationEmailSend = eCore.Get().EmailControl().EmailSenderFind( operationId )
		if( _operationEmailSend != null )
		{
			val _operationEmailSender = _operationEmailSend.SubOperation()
			// When the current sub-operation is of another type, nothing is sent.
			if( _operationEmailSender is eOperationEmailSendRecipientsSet )
			{
				_operationEmailSender.RecipientsPhoneSetup()
			}
		}
    }
    //</editor-fold>
	
	//<editor-fold defaultstate="collapsed" desc="Events">
	override fun OnEvent( _event: eEventType, _payload: ePayload? )
	{
		when( _event )
		{
			// The payload is assumed non-null and is cast to the update type for this event.
			eEventType.EMAIL_SEND_STATE_UPDATE -> OnEventEmailSendStateUpdate(
				_payload!!.Cast< eOperationEmailSendStateUpdate?>() as eOperationEmailSendStateUpdate )
			
			eEventType.EMAIL_SEND_RECIPIENTS_SET_STATE_UPDATE -> OnEventEmailSendRecipientsSetStateUpdate(
				_payload!!.Cast< eOperationEmailSendRecipientsSetStateUpdate?>() as eOperationEmailSendRecipientsSetStateUpdate )
			
			else -> super.OnEvent( _event, _payload )
		}
	}
	//</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Events Handlers">
    private fun OnEventEmailSendStateUpdate( _event: eOperationEmailSendStateUpdate )
    {
	    // Updates for other operations are ignored. Only FAIL changes anything here, re-enabling
	    // the form.
	    if( operationId == _event.operationId )
	        when( _event.state )
	        {
		        eOperationEmailSend.eState.FAIL ->
			        enabledLiveData.value = true

		        else ->
		        {
			        // Do nothing
		        }
	        }
    }
	
	private fun OnEventEmailSendRecipientsSetStateUpdate( _event: eOperationEmailSendRecipientsSetStateUpdate )
	{
		if( operationId == _event.operationId )
			when( _event.state )
			{
				eOperationEmailSendRecipientsSet.eState.EMAIL_RECIPIENTS_REQUIRE_EXTERNAL_USER_ADD ->
				{
					// A new request to add external users re-enables input and marks the rows
					// again.
					enabledLiveData.value = true
					ItemsUpdate()
				}
				
				eOperationEmailSendRecipientsSet.eState.NATIVE_OPERATION_SET_RECIPIENTS_PROCESSING ->
					enabledLiveData.value =  false
				
				eOperationEmailSendRecipientsSet.eState.FAIL_ADD_EMAIL_RECIPIENTS ->
					enabledLiveData.value = true
				
				else ->
				{
					// Do nothing
				}
			}
	}
	//</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Handlers">
	private fun ItemsUpdate()
	{
		eLog.DEBUG( TAG, "[ItemsUpdate]" )
		items.forEach {
			// Every row is told to show its error, not only the rows missing input.
			it.EnableError()
		}
		itemsLiveData.value = items
	}
	//</editor-fold>
	//</editor-fold>
}
