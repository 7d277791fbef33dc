/*
 * Validates the recipient list of one email send against the native side, using a state machine
 * driven by events. Start moves to NATIVE_OPERATION_SET_RECIPIENTS, which sends every address in
 * one add event, marks each recipient as under validation and waits in
 * NATIVE_OPERATION_SET_RECIPIENTS_PROCESSING. JNI state updates for this id then set each
 * address's state. Once all are validated, the outcome is COMPLETE,
 * EMAIL_RECIPIENTS_PROCESSED_WITH_ERROR or EMAIL_RECIPIENTS_REQUIRE_EXTERNAL_USER_ADD.
 * RecipientsPhoneSetup requests phone setup for addresses that are not yet valid and waits again,
 * and a failed send or a native fail event ends the sub-operation with RESET_TO_EDIT.
 */
package com.app.stealthmail.api.controls.email.email_send.operations.sub_operations

import com.app.stealthmail.api.controls.email.email_send.enums.eEmailSenderAddressAddResult
import com.app.stealthmail.api.controls.email.email_send.enums.eEmailSenderAddressPhoneSetupFailReason
import com.app.stealthmail.api.controls.email.email_send.enums.eEmailSenderAddressPhoneSetupStartResult
import com.app.stealthmail.api.controls.email.email_send.enums.eEmailSenderAddressState
import com.app.stealthmail.api.controls.email.email_send.operations.eSubOperationEmailSend
import com.app.stealthmail.api.controls.email.email_send.types.eEmailSendAddress
import com.app.stealthmail.api.eLog
import com.app.stealthmail.api.operation.eOperationOwner
import com.app.stealthmail.eCore
import com.app.stealthmail.events.jni.eJNIEvent
import com.app.stealthmail.events.jni.emails.eJNIEventEmailSenderAddressAdd
import com.app.stealthmail.events.jni.emails.eJNIEventEmailSenderAddressAddFail
import com.app.stealthmail.events.jni.emails.eJNIEventEmailSenderAddressPhoneSetup
import com.app.stealthmail.events.jni.emails.eJNIEventEmailSenderAddressPhoneSetupStartFail
import com.app.stealthmail.events.jni.emails.eJNIEventEmailSenderAddressRemove
import com.app.stealthmail.events.jni.emails.eJNIEventEmailSenderAddressStateUpdate
import com.app.stealthmail.events.jni.emails.types.eJNIObjectEmailSenderAddressAdd
import com.app.stealthmail.events.ui.eEventRouter
import com.app.stealthmail.events.ui.eEventType
import com.app.stealthmail.events.ui.ePayload

/**
 * id ties native events to this operation: every JNI handler drops events whose senderId differs.
 * The address objects in emailRecipients are changed in place by those handlers.
 */
class eOperationEmailSendRecipientsSet(_owner: eOperationOwner,
                                                val id: Int,
                                                private val emailRecipients: List<eEmailSendAddress>): eSubOperationEmailSend(_owner) {
    companion object {
        private val TAG = "eOperationEmailSendRecipientsSet"
    }

    /**
     * Written only through State(), which also broadcasts each change to the UI.
     */
    var state: eState = eState.OPEN
        private set

    enum class eState {
        OPEN,
        NATIVE_OPERATION_SET_RECIPIENTS,
        NATIVE_OPERATION_SET_RECIPIENTS_PROCESSING,
        EMAIL_RECIPIENTS_PROCESSED,
        EMAIL_RECIPIENTS_REQUIRE_EXTERNAL_USER_ADD,
        EMAIL_RECIPIENTS_PROCESSED_WITH_ERROR,
        COMPLETE,
        FAIL,
        FAIL_ADD_EMAIL_RECIPIENTS
    }

    /**
     * Entering NATIVE_OPERATION_SET_RECIPIENTS runs the add step at once, so by the time true is
     * returned the state is already PROCESSING or FAIL_ADD_EMAIL_RECIPIENTS.
     */
    override fun Start(): Boolean {
        if (super.Start()) {
            State(eState.NATIVE_OPERATION_SET_RECIPIENTS)
            return true
        }
        return false
    }

    /**
     * Requests phone setup with the full phone number for each recipient that is not yet valid,
     * then waits in NATIVE_OPERATION_SET_RECIPIENTS_PROCESSING for state updates. With an empty
     * list, or with every recipient valid, nothing is sent and the state moves straight to
     * PROCESSING.
     */
    fun RecipientsPhoneSetup() {
        for (addr in emailRecipients) {
            eLog.DEBUG(TAG, "[AddresseePhoneSetup][$id] server check for ${addr.emailAddress} and ${addr.PhoneNumber()}")
            if (addr.IsValid()) {
                eLog.DEBUG(TAG, "[AddresseePhoneSetup][$id] address valid")
                continue
            }
            if (eCore.EventSend(eJNIEventEmailSenderAddressPhoneSetup(id, addr.emailAddress, addr.PhoneNumberFull()))) {
                eLog.DEBUG(TAG, "[AddresseePhoneSetup][$id] server check start for ${addr.emailAddress}")
                // The address is reset to UNDEFINED so that the coming state update decides its
                // result. Addresses handled before a failing send keep this reset.
                addr.State(eEmailSenderAddressState.UNDEFINED, eEmailSenderAddressPhoneSetupFailReason.SUCCESS)
            }
            else {
                eLog.ERROR(TAG, "[$id] Phone setup fail for ${addr.emailAddress}")
                // A send failure returns the operation to edit mode and ends the loop.
                Result(eResult.RESET_TO_EDIT)
                return
            }
        }

        State(eState.NATIVE_OPERATION_SET_RECIPIENTS_PROCESSING)
    }

    override fun OnJNIEventHandle(_event: eJNIEvent) {
        // JNI event ids: 708 address add fail, 721 phone setup start fail, 705 address state update
        when (_event.id) {
            708 -> OnJNIEventEmailSenderAddressAddFail(_event.Cast<eJNIEventEmailSenderAddressAddFail>())
            721 -> OnJNIEventEmailSenderAddressPhoneSetupStartFail(_event.Cast<eJNIEventEmailSenderAddressPhoneSetupStartFail>())
            705 -> OnJNIEventEmailSenderAddressStateUpdate(_event.Cast<eJNIEventEmailSenderAddressStateUpdate>())
            else -> { super.OnJNIEventHandle(_event) }
        }
    }

    private fun OnJNIEventEmailSenderAddressStateUpdate(_event: eJNIEventEmailSenderAddressStateUpdate) {
        if (id != _event.senderId)
            return

        // Every recipient entry with that address is updated, so duplicate entries change
        // together. The raw state and fail reason values are mapped through FromValue.
        emailRecipients.filter { it.emailAddress == _event.emailAddress }.forEach {
            it.State(eEmailSenderAddressState.FromValue(_event.state), eEmailSenderAddressPhoneSetupFailReason.FromValue(_event.failReason))
        }
        // The outcome is judged only once every recipient is validated. For example, with three
        // recipients of which two have been updated, the state stays PROCESSING until the third
        // update arrives. An empty list counts as all validated.
        if (emailRecipients.all { it.IsValidated() }) {
            State(eState.EMAIL_RECIPIENTS_PROCESSED)
        }
    }

    private fun OnJNIEventEmailSenderAddressPhoneSetupStartFail(_event: eJNIEventEmailSenderAddressPhoneSetupStartFail) {
        if (id != _event.senderId)
            return

        // Each known reason is only logged; every reason, known or not, ends in RESET_TO_EDIT
        // below.
        when (eEmailSenderAddressPhoneSetupStartResult.FromValue(_event.reason)) {
            eEmailSenderAddressPhoneSetupStartResult.FAIL_PARAMETERS -> eLog.DEBUG(TAG, "[OnJNIEventEmailSenderAddressPhoneSetupStartFail][$id] FAIL_PARAMETERS")
            eEmailSenderAddressPhoneSetupStartResult.FAIL_ADDRESS_NOT_FOUND -> eLog.DEBUG(TAG, "[OnJNIEventEmailSenderAddressPhoneSetupStartFail][$id] FAIL_ADDRESS_NOT_FOUND")
            eEmailSenderAddressPhoneSetupStartResult.FAIL_NOT_EDIT_MODE -> eLog.DEBUG(TAG, "[OnJNIEventEmailSenderAddressPhoneSetupStartFail][$id] FAIL_NOT_EDIT_MODE")
            eEmailSenderAddressPhoneSetupStartResult.FAIL_INVALID_ORDER -> eLog.DEBUG(TAG, "[OnJNIEventEmailSenderAddressPhoneSetupStartFail][$id] FAIL_INVALID_ORDER")
            eEmailSenderAddressPhoneSetupStartResult.FAIL_RD_ACCOUNT_NOT_LOGGED_IN -> eLog.DEBUG(TAG, "[OnJNIEventEmailSenderAddressPhoneSetupStartFail][$id] FAIL_RD_ACCOUNT_NOT_LOGGED_IN")
            else -> {  }
        }

        Result(eResult.RESET_TO_EDIT)
    }

    private fun OnJNIEventEmailSenderAddressAddFail(_event: eJNIEventEmailSenderAddressAddFail) {
        if (id != _event.senderId)
            return

        // As with phone setup start failures, the reason only selects the log line, and the result
        // is RESET_TO_EDIT for any reason.
        when (eEmailSenderAddressAddResult.FromValue(_event.reason)) {
            eEmailSenderAddressAddResult.FAIL_PARAMETERS -> eLog.ERROR(TAG, "[OnJNIEventEmailSenderAddressAddFail][$id] FAIL_PARAMETERS")
            eEmailSenderAddressAddResult.FAIL_EMAIL_ALREADY_ADDED -> eLog.ERROR(TAG, "[OnJNIEventEmailSenderAddressAddFail][$id] FAIL_EMAIL_ALREADY_ADDED")
            eEmailSenderAddressAddResult.FAIL_RD_ACCOUNT_NOT_LOGGED_IN -> eLog.ERROR(TAG, "[OnJNIEventEmailSenderAddressAddFail][$id] FAIL_RD_ACCOUNT_NOT_LOGGED_IN")
            eEmailSenderAddressAddResult.FAIL_NOT_EDIT_MODE -> eLog.ERROR(TAG, "[OnJNIEventEmailSenderAddressAddFail][$id] FAIL_NOT_EDIT_MODE")
            else -> {  }
        }

        Result(eResult.RESET_TO_EDIT)
    }

    /**
     * The field is set and the UI event is sent before the entry action runs. Entry actions that
     * call State() again therefore nest, and listeners see every state in order, including passing
     * ones such as NATIVE_OPERATION_SET_RECIPIENTS.
     */
    private fun State(_state: eState) {
        eLog.WARNING(TAG, "[State][$id] ${state} => ${_state}")
        state = _state
        eEventRouter.SendEvent(eEventType.EMAIL_SEND_RECIPIENTS_SET_STATE_UPDATE, eOperationEmailSendRecipientsSetStateUpdate(id, state))

        // Only these states have entry actions; the others wait for an event or an outside call.
        when (state) {
            eState.NATIVE_OPERATION_SET_RECIPIENTS -> OnStateNativeOperationSetAddresses()
            eState.EMAIL_RECIPIENTS_PROCESSED -> OnStateEmailRecipientsProcessed()
            eState.FAIL -> OnFail()
            eState.FAIL_ADD_EMAIL_RECIPIENTS -> Result(eResult.RESET_TO_EDIT)
            eState.COMPLETE -> Result(eResult.SUCCESS)
            else -> {  }
        }
    }

    private fun OnStateNativeOperationSetAddresses() {
        val addresses = ArrayList<eJNIObjectEmailSenderAddressAdd>()
        for (addr in emailRecipients) {
            // Clearing old validation first keeps results from an earlier run out of the new
            // all-validated check.
            addr.ValidationClear()
            addresses.add(eJNIObjectEmailSenderAddressAdd(addr.emailAddress, addr.type.ToValue()))
        }

        if (!eCore.EventSend(eJNIEventEmailSenderAddressAdd(id, addresses))) {
            eLog.ERROR(TAG, "[OnStateSenderSetAddresses][$id] can't send add email addresses")
            // State() returns the operation to edit mode for this state, reporting the failure.
            State(eState.FAIL_ADD_EMAIL_RECIPIENTS)
            return
        }

        // Recipients are marked as under validation only after the add event was sent, so a failed
        // send leaves them cleared.
        emailRecipients.forEach { addr ->  addr.ValidationStart() }

        State(eState.NATIVE_OPERATION_SET_RECIPIENTS_PROCESSING)
    }

    /**
     * Example: recipient A is valid, B has an invalid email and C is not valid. Not all are valid
     * and one email is invalid, so remove events go out for A, B and C, and the state becomes
     * EMAIL_RECIPIENTS_PROCESSED_WITH_ERROR. If only C were not valid, the state would be
     * EMAIL_RECIPIENTS_REQUIRE_EXTERNAL_USER_ADD.
     */
    private fun OnStateEmailRecipientsProcessed() {
        State(when {
            emailRecipients.all { it.IsValid() } -> eState.COMPLETE
            emailRecipients.any { it.IsEmailInvalid() } -> {
                emailRecipients.forEach {
                    // A failed remove is only logged and does not change the chosen state.
                    if (!eCore.EventSend(eJNIEventEmailSenderAddressRemove(id, it.emailAddress, it.type.ToValue()))) {
                        eLog.ERROR(TAG, "[OnStateEmailRecipientsProcessed][$id] can't remove email/${it.emailAddress} from sender")
                    }
                }
                eState.EMAIL_RECIPIENTS_PROCESSED_WITH_ERROR
            }
            else -> eState.EMAIL_RECIPIENTS_REQUIRE_EXTERNAL_USER_ADD
        })
    }
}
