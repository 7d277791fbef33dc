/*
 * Shows the recipients of one send operation whose addresses fail Android's email address pattern,
 * and lets the user remove them or try sending again. Arguments stores the operation id and Init
 * builds the list, and each later call looks the operation up again by that id through the core
 * email control. Send starts recipient address setup on the operation only when no listed item
 * reports itself invalid, and otherwise rebuilds the list. Events for the three subscribed types
 * are filtered by that id and only change the enabled flag. Init reads operationId, so Arguments
 * has to run first for Init to see the real id.
 */
package com.app.stealthmail.ui.activities.email.email_sender.view_model

import android.os.Bundle
import android.util.Patterns
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.app.stealthmail.api.controls.email.email_send.operations.eOperationEmailSend
import com.app.stealthmail.api.controls.email.email_send.operations.sub_operations.eOperationEmailSendConnectionCheck
import com.app.stealthmail.api.controls.email.email_send.operations.sub_operations.eOperationEmailSendConnectionCheckStateUpdate
import com.app.stealthmail.api.controls.email.email_send.operations.sub_operations.eOperationEmailSendRecipientsSet
import com.app.stealthmail.api.controls.email.email_send.operations.sub_operations.eOperationEmailSendRecipientsSetStateUpdate
import com.app.stealthmail.api.controls.email.email_send.types.eOperationEmailSendStateUpdate
import com.app.stealthmail.api.eLog
import com.app.stealthmail.eCore
import com.app.stealthmail.events.ui.eEventType
import com.app.stealthmail.events.ui.ePayload
import com.app.stealthmail.ui.recyclerviews.custom.email.email_send.invalid_address.eRecyclerItemInvalidAddress
import com.app.stealthmail.ui.view_models.generic.eMutableLiveData
import com.app.stealthmail.ui.view_models.generic.eViewModelFragment

/**
 * OnEvent handles the three event types passed to the base constructor itself and hands any other
 * type to the base implementation.
 */
class eViewModelFragmentEmailSendInvalidAddress : eViewModelFragment(
    eEventType.EMAIL_SEND_STATE_UPDATE,
    eEventType.EMAIL_SEND_CONNECTION_CHECK_STATE_UPDATE,
    eEventType.EMAIL_SEND_RECIPIENTS_SET_STATE_UPDATE
){

    companion object{

        private const val TAG = "eViewModelFragmentEmailSendInvalidAddress"
    }

    /**
     * Stays -1 when the bundle is null or has no "operation_id" entry.
     */
    private var operationId = -1
    /**
     * itemsLiveData wraps this same list object, so the list is changed in place and setValue
     * publishes the same reference again after each change.
     */
    private val items = ArrayList<eRecyclerItemInvalidAddress>()

    private val operationIdLiveData = eMutableLiveData(-1)
    private val itemsLiveData = eMutableLiveData(items as List<eRecyclerItemInvalidAddress>)
    /**
     * Starts true, turns false once a connection check for this operation begins, and turns true
     * again when sending or setting recipients fails.
     */
    private val enabledLiveData = eMutableLiveData(true)

    fun ObserveOperationId(
        _owner: LifecycleOwner,
        _observer: Observer<Int>
    ){

        operationIdLiveData.observe(
            _owner,
            _observer
        )
    }

    fun ObserveInvalidItems(
        _owner: LifecycleOwner,
        _observer: Observer<List<eRecyclerItemInvalidAddress>>
    ){

        itemsLiveData.observe(
            _owner,
            _observer
        )
    }

    fun ObserveEnabled(
        _owner: LifecycleOwner,
        _observer: Observer<Boolean>
    ){

        enabledLiveData.observe(
            _owner,
            _observer
        )
    }

    override fun Arguments(_args: Bundle?){
        super.Arguments(_args)

        operationId = _args?.getInt("operation_id", -1) ?: -1
    }

    override fun Init(){
        super.Init()

        ItemsReInit()
    }

    /**
     * Removes the recipient from the operation when one is found, but removes matching local items
     * and publishes the list even when it is not, so the screen and the operation can disagree.
     */
    fun EmailAddressRemove(_id: Int){

        val operation = eCore.Get().EmailControl()
            .EmailSenderFind(operationId)
        operation?.RecipientRemove(_id)

        // removeAll drops every item with this id, not just the first.
        items.removeAll { item ->
            return@removeAll item.Id() == _id
        }

        itemsLiveData.setValue(items)
    }

    /**
     * CheckInvalid is asked of every item, because the loop has no early exit, and a single true
     * result blocks setup.
     */
    fun Send(){

        var allValid = true
        items.forEach { item ->

            if(item.CheckInvalid()){
                allValid = false
            }
        }

        if(allValid){

            RecipientsEmailAddressSetup()
        }
        else{
            // The list is rebuilt from the operation's current recipient addresses, so only those
            // still failing the pattern are shown again.
            ItemsReInit()
        }
    }

    /**
     * The payload is force-unwrapped for the three handled types, so a null payload throws
     * NullPointerException; Cast takes its target type from the handler's parameter.
     */
    override fun OnEvent(_event: eEventType, _payload: ePayload?) {

        when(_event){

            eEventType.EMAIL_SEND_STATE_UPDATE -> {

                OnEventEmailSendStateUpdate(
                    _payload!!.Cast()
                )
            }

            eEventType.EMAIL_SEND_CONNECTION_CHECK_STATE_UPDATE -> {

                OnEventEmailSendConnectionCheckStateUpdate(
                    _payload!!.Cast()
                )
            }

            eEventType.EMAIL_SEND_RECIPIENTS_SET_STATE_UPDATE -> {

                OnEventEmailSendRecipientsSetStateUpdate(
                    _payload!!.Cast()
                )
            }

            else -> {
                super.OnEvent(
                    _event,
                    _payload
                )
            }
        }
    }

    private fun OnEventEmailSendStateUpdate(
        _event: eOperationEmailSendStateUpdate
    ){

        eLog.DEBUG(
            TAG,
            "[OnEventEmailSendStateUpdate] state/${_event.state}"
        )

        // Events for other send operations are ignored.
        if(operationId == _event.operationId){

            when(_event.state){

                // Only FAIL re-enables the screen; every other send state leaves the flag
                // unchanged.
                eOperationEmailSend.eState.FAIL -> {

                    enabledLiveData.setValue(true)
                }

                else -> {}
            }
        }
    }

    private fun OnEventEmailSendRecipientsSetStateUpdate(
        _event: eOperationEmailSendRecipientsSetStateUpdate
    ){

        eLog.DEBUG(
            TAG,
            "[OnEventEmailSendRecipientsSetStateUpdate] state/${_event.state}"
        )

        if(operationId == _event.operationId){

            when(_event.state){

                // A failure to add the recipients re-enables the screen so the user can edit and
                // retry.
                eOperationEmailSendRecipientsSet.eState.FAIL_ADD_EMAIL_RECIPIENTS -> {

                    enabledLiveData.setValue(true)
                }

                else -> {}
            }
        }
    }

    private fun OnEventEmailSendConnectionCheckStateUpdate(
        _event: eOperationEmailSendConnectionCheckStateUpdate
    ){

        eLog.DEBUG(
            TAG,
            "[OnEventEmailSendConnectionCheckStateUpdate] state/${_event.state}"
        )

        if(operationId == _event.operationId){

            when(_event.state){

                // Disables the screen while the account connection is being checked; other check
                // states leave it as it is.
                eOperationEmailSendConnectionCheck.eState.EMAIL_ACCOUNT_CONNECTION_CHECK -> {

                    enabledLiveData.setValue(false)
                }

                else -> {}
            }
        }
    }

    /**
     * Does nothing when no operation has this id.
     */
    private fun RecipientsEmailAddressSetup(){

        val operation = eCore.Get().EmailControl()
            .EmailSenderFind(operationId)
        operation?.RecipientsEmailAddressSetup()
    }

    private fun ItemsReInit(){

        eLog.DEBUG(
            TAG,
            "[ItemsReInit]"
        )

        // The list is cleared before the lookup, so if the operation is missing the method returns
        // with an empty list but without calling setValue.
        items.clear()

        val operation = eCore.Get().EmailControl()
            .EmailSenderFind(operationId) ?: return

        // Collect only recipients whose address does not match the email pattern
        operation.EmailRecipients().forEach { recipient ->

            if(!Patterns.EMAIL_ADDRESS.matcher(recipient.emailAddress).matches()){

                eLog.DEBUG(
                    TAG,
                    "[ItemsReInit] item with email/${recipient.emailAddress}R"
                )

                // Each item gets the recipient id, which EmailAddressRemove matches on, the
                // address as it stands, and a reference to the recipient's EmailAddress function.
                val item = eRecyclerItemInvalidAddress(
                    recipient.id,
                    recipient.emailAddress,
                    recipient::EmailAddress
                )

                items.add(item)
            }
        }

        itemsLiveData.setValue(items)
    }
}
