/*
 * Drives the sending of one email as a state machine. Each call to State records the new state,
 * broadcasts it through the event router and starts that state's work, usually by creating and
 * starting one sub-operation. Progress comes back through OnOperationComplete, which maps each
 * successful sub-operation to the next state in the order account prepare, compose, connection
 * check, native sender create, recipients set, content set, sending and complete. Native events
 * arrive through OnJNIEventHandle, are matched by sender id and are also forwarded to the running
 * sub-operation. While the chosen account is locked, requested states are held in stateBeforeLock
 * and replayed on unlock.
 */
package com.app.stealthmail.api.controls.email.email_send.operations

import android.net.Uri

import com.app.stealthmail.api.controls.accounts.email_account.eEmailAccount
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.eSMAccount
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.types.eSupportedCountry
import com.app.stealthmail.api.controls.email.email_send.enums.eEmailSenderCreateFailReason
import com.app.stealthmail.api.controls.email.email_send.enums.eEmailSenderEmailAddressType
import com.app.stealthmail.api.controls.email.email_send.enums.eEmailSenderState
import com.app.stealthmail.api.controls.email.email_send.enums.eEmailSenderStateFailReason
import com.app.stealthmail.api.controls.email.email_send.enums.eEmailSenderStateFailServiceReason
import com.app.stealthmail.api.controls.email.email_send.enums.eEmailSenderType
import com.app.stealthmail.api.controls.email.email_send.operations.sub_operations.eOperationEmailSendConnectionCheck
import com.app.stealthmail.api.controls.email.email_send.operations.sub_operations.eOperationEmailSendContentSet
import com.app.stealthmail.api.controls.email.email_send.operations.sub_operations.eOperationEmailSendRecipientsSet
import com.app.stealthmail.api.controls.email.email_send.operations.sub_operations.eOperationEmailSendSMAccountPrepare
import com.app.stealthmail.api.controls.email.email_send.operations.sub_operations.eOperationEmailSendSending
import com.app.stealthmail.api.controls.email.email_send.types.eEmailSendAddress
import com.app.stealthmail.api.controls.email.email_send.types.eEmailSenderAttachment
import com.app.stealthmail.api.controls.email.email_send.types.eEmailSenderAttachments
import com.app.stealthmail.api.controls.email.email_send.types.eOperationEmailSendOperationId
import com.app.stealthmail.api.controls.email.email_send.types.eOperationEmailSendSenderInfo
import com.app.stealthmail.api.controls.email.email_send.types.eOperationEmailSendStateUpdate
import com.app.stealthmail.api.controls.email.types.eEmailRestrictions
import com.app.stealthmail.api.eIdGenerator
import com.app.stealthmail.api.eLog
import com.app.stealthmail.api.operation.eOperation
import com.app.stealthmail.api.operation.eOperationOwner
import com.app.stealthmail.eCore
import com.app.stealthmail.events.jni.eJNIEvent
import com.app.stealthmail.events.jni.emails.eJNIEventEmailSenderCreate
import com.app.stealthmail.events.jni.emails.eJNIEventEmailSenderCreateFail
import com.app.stealthmail.events.jni.emails.eJNIEventEmailSenderDestroy
import com.app.stealthmail.events.jni.emails.eJNIEventEmailSenderStateFailReason
import com.app.stealthmail.events.jni.emails.eJNIEventEmailSenderStateUpdate
import com.app.stealthmail.events.ui.eEventRouter
import com.app.stealthmail.events.ui.eEventType
import com.app.stealthmail.events.ui.ePayload
import com.app.stealthmail.utils.eUtilsUiThread

/**
 * id doubles as the native sender id: native events handled here are ignored unless their senderId
 * equals it, and every destroy event sent carries it. emailAddress and serviceId select the
 * account and service, and both must be non-null before the account check or connection check
 * states start any work.
 */
class eOperationEmailSend(
    _owner: eOperationOwner,
    val id: Int,
    var emailAddress: String?,
    var serviceId: String?,
    val type: eEmailSenderType
) : eOperation(_owner), eOperationOwner {
    companion object {
        private const val TAG = "eOperationEmailSend"
    }

    //---------------- Class Data ----------------
    private var state = eState.OPEN
    /**
     * The one sub-operation in flight. A new state replaces it without stopping the old one, and
     * both completion callbacks set it to null before choosing the next state.
     */
    private var subOperation: eOperation? = null
    /**
     * Holds recipients of all three address types together; AddresseeAdd rebuilds one type at a
     * time, so the entries of the updated type move to the end of the list.
     */
    private val emailRecipients: MutableList<eEmailSendAddress> = mutableListOf()
    private val attachments: eEmailSenderAttachments = eEmailSenderAttachments()
    private var emailContent: String? = null
    private var subject: String? = null
    private var recipientsChangeRestricted = false
    /**
     * Handed to the sending sub-operation and exposed by EmailRestrictions; this class never
     * replaces it.
     */
    private var restrictions: eEmailRestrictions = eEmailRestrictions()
    /**
     * Recall time in seconds, where 0 means no recall; set by ScheduledRecallTimestampUpdate and
     * passed to the sending sub-operation.
     */
    private var recallTimestamp: Long = 0

    /**
     * Written from the native fail-reason event just before the switch to
     * FAIL_NATIVE_OPERATION_ERROR.
     */
    private var nativeError: eEmailSenderStateFailReason = eEmailSenderStateFailReason.UNDEFINED
    private var nativeServiceError: eEmailSenderStateFailServiceReason =
        eEmailSenderStateFailServiceReason.SUCCESS

    /**
     * State to resume once the account unlocks. Every State call made while locked overwrites it,
     * so only the latest requested state survives, and it is reset to OPEN after being replayed.
     */
    private var stateBeforeLock = eState.OPEN
    //---------------- Class Data ----------------

    //---------------- Override eOperation (start)----------------
    override fun Start(): Boolean {
        // The two event types passed here are the ones OnEvent handles below; a false result
        // returns before any state is set.
        if (!super.Start(eEventType.SM_ACCOUNT_LOCK_CHANGED, eEventType.SM_ACCOUNT_STATE_UPDATE)) {
            return false
        }

        // Any type other than COMPOSE_NEW_EMAIL starts from the address and service given to the
        // constructor. A new email starts by choosing the account, and EmailAccountSet and
        // ServiceIdSet then move it forward.
        if (type != eEmailSenderType.COMPOSE_NEW_EMAIL) {
            val emailAccount: eEmailAccount? =
                eCore.Get().AccountsControl().EmailAccountFind(emailAddress)

            val smAccount = emailAccount?.SMAccountFind(serviceId)
            // Only an authorized and locked account blocks the start. The account check is stored
            // as the state to resume, so unlocking later runs it; state is still OPEN here, so
            // State applies SM_ACCOUNT_LOCKED directly.
            if (smAccount != null && smAccount.IsAuthorized() && smAccount.IsLocked()) {
                stateBeforeLock = eState.SM_ACCOUNT_CHECK_START
                State(eState.SM_ACCOUNT_LOCKED)
                return true
            }

            State(eState.SM_ACCOUNT_CHECK_START)
        } else {
            State(eState.CHOOSE_EMAIL_ACCOUNT_START)
        }

        return true
    }

    /**
     * The native sender is destroyed before STOPPED is broadcast. STOPPED has no action in State,
     * and if the account is locked at this moment, State only stores STOPPED in stateBeforeLock
     * instead of broadcasting it.
     */
    override fun Stop() {
        eCore.EventSend(eJNIEventEmailSenderDestroy(id))
        State(eState.STOPPED)
        super.Stop()
    }
    //---------------- Override eOperation (end)----------------

    //---------------- Class API ----------------
    fun EmailAccountSet(_emailAddress: String?) {
        emailAddress = _emailAddress
        State(eState.CHOOSE_SM_ACCOUNT_START)
    }

    /**
     * Announces the sender pair before the account check, so listeners see both values; if
     * emailAddress is still null, the check state broadcasts but starts nothing.
     */
    fun ServiceIdSet(_serviceId: String?) {
        serviceId = _serviceId
        eEventRouter.SendEvent(
            eEventType.EMAIL_SEND_SENDER_INFO_UPDATE,
            eOperationEmailSendSenderInfo(
                emailAddress,
                serviceId
            )
        )
        State(eState.SM_ACCOUNT_CHECK_START)
    }

    /**
     * Stores the final body and enters the send chain at the connection check; every later step
     * follows from sub-operation completions and native events.
     */
    fun Send(_emailContent: String?) {
        eLog.DEBUG(TAG, "[Send][$id]")
        emailContent = _emailContent
        State(eState.CONNECTION_CHECK_START)
    }

    /**
     * Destroys the native sender and returns to OPEN with all compose data kept, so the message
     * can be edited and sent again.
     */
    fun ResetToEdit() {
        eCore.EventSend(eJNIEventEmailSenderDestroy(id))
        State(eState.OPEN)
    }

    fun Dump() {
        for (emailRecipient in emailRecipients) {
            eLog.DEBUG(
                TAG,
                "[Dump][$id] address/" + emailRecipient.emailAddress + " , type/" + emailRecipient.type
            )
        }
        eLog.DEBUG(TAG, "[Dump][$id] subject/$subject")
        for (attachment in attachments.entries) {
            eLog.DEBUG(
                TAG,
                "[Dump][$id] attachId/" + attachment.value.id + ", name/" + attachment.value.Name() + ", size/" + attachment.value.Size()
            )
        }
        eLog.DEBUG(TAG, "[Dump][$id] content/$emailContent")
    }

    /**
     * Unlike Send, only stores the body and starts no state change.
     */
    fun EmailContentUpdate(_emailContent: String?) {
        emailContent = _emailContent
    }

    /**
     * The string replaces every TO recipient; AddresseeAdd describes how it is split and how
     * existing entries are reused.
     */
    fun ToUpdate(_addresses: String?) {
        AddresseeAdd(_addresses, eEmailSenderEmailAddressType.TO)
    }

    fun CCUpdate(_addresses: String?) {
        AddresseeAdd(_addresses, eEmailSenderEmailAddressType.CC)
    }

    fun BCCUpdate(_addresses: String?) {
        AddresseeAdd(_addresses, eEmailSenderEmailAddressType.BCC)
    }

    fun SubjectUpdate(_subject: String?) {
        eLog.DEBUG(TAG, "[SubjectUpdate][$id] _subject/$_subject")
        subject = _subject
    }

    fun AttachmentAddByPath(
        _attachmentPath: String,
        _name: String,
        _size: Long
    ): eEmailSenderAttachment? {
        return attachments.AddByPath(_attachmentPath, _name, _size)
    }

    fun AttachmentAddByUri(
        _attachmentUri: Uri,
        _name: String,
        _size: Long
    ): eEmailSenderAttachment? {
        return attachments.AddByUri(_attachmentUri, _name, _size)
    }

    fun AttachmentRemove(_id: Int) {
        attachments.Delete(_id)
    }

    /**
     * Matches the generated recipient id, not the address, so each copy of a repeated address is
     * removed on its own.
     */
    fun RecipientRemove(_id: Int) {
        emailRecipients.removeAll { it.id == _id }
    }

    /**
     * The timestamp is cleared first, so disabling always leaves 0. Only enabling broadcasts:
     * (true, 3600) stores 3600 and sends the operation id, while (false, 3600) stores 0 and sends
     * nothing.
     */
    fun ScheduledRecallTimestampUpdate(_isEnabled: Boolean, _timestampInSec: Long) {
        recallTimestamp = 0

        if (_isEnabled) {
            recallTimestamp = _timestampInSec
            eEventRouter.SendEvent(
                eEventType.EMAIL_SEND_RECALL_TIMESTAMP_UPDATE,
                eOperationEmailSendOperationId(id)
            )
        }
    }

    /**
     * Applies the country to every recipient with exactly this address, across all three address
     * types.
     */
    fun CountryFprRecipientSelected(_emailAddress: String, _country: eSupportedCountry) {
        val emailRecipients = emailRecipients.filter { it.emailAddress == _emailAddress }
        for (emailRecipient in emailRecipients) {
            emailRecipient.PhoneNumberCountry(_country)
        }
    }

    /**
     * Each invalid recipient is logged and broadcasts FAIL; after the loop the state moves to
     * CONNECTION_CHECK_START in every case.
     */
    fun RecipientsEmailAddressSetup() {
        for (emailRecipient in emailRecipients) {
            eLog.DEBUG(
                TAG,
                "[RecipientsEmailAddressSetup][$id] server check for " + emailRecipient.emailAddress
            )

            if (!emailRecipient.IsValid()) {
                eLog.ERROR(
                    TAG,
                    "[RecipientsEmailAddressSetup][$id] Email setup fail for " + emailRecipient.emailAddress
                )
                State(eState.FAIL)
                continue
            }

            eLog.DEBUG(TAG, "[RecipientsEmailAddressSetup][$id] address valid")
        }
        State(eState.CONNECTION_CHECK_START)
    }

    /**
     * Appends "; " after each matching address, so a@x and b@y give "a@x; b@y; ", and no match
     * gives an empty string.
     */
    fun AddresseeByType(_type: eEmailSenderEmailAddressType): String {
        var addresses = ""

        for (emailRecipient in emailRecipients) {
            if (emailRecipient.type === _type) {
                addresses += emailRecipient.emailAddress + "; "
            }
        }

        return addresses
    }
    //---------------- Class API ----------------

    //---------------- Override eOperationOwner (start)----------------
    override fun OnEvent(_event: eEventType, _payload: ePayload?) {
        // Both account payloads are force-unwrapped and cast to eSMAccount; every other event goes
        // to the base handler.
        when (_event) {
            eEventType.SM_ACCOUNT_LOCK_CHANGED -> OnEventSMAccountLockChanged(_payload!!.Cast())

            eEventType.SM_ACCOUNT_STATE_UPDATE -> OnEventSMAccountStateUpdate(_payload!!.Cast())

            else -> super.OnEvent(_event, _payload)
        }
    }

    /**
     * Only events for this operation's address and service pair count. Locking saves the current
     * state and parks in SM_ACCOUNT_LOCKED; unlocking broadcasts SM_ACCOUNT_UNLOCKED, then replays
     * the saved state.
     */
    private fun OnEventSMAccountLockChanged(_smAccount: eSMAccount) {
        eLog.DEBUG(
            TAG,
            "[OnEventSMAccountLockChanged][" + id + "] loader state/" + state + ", smAcc state/" + _smAccount.AccountState()
        )
        if (_smAccount.emailAddress == emailAddress && _smAccount.serviceId == serviceId) {
            eLog.DEBUG(TAG, "[OnEventSMAccountLockChanged][$id] current sm acc")
            if (_smAccount.IsLocked()) {
                stateBeforeLock = state
                State(eState.SM_ACCOUNT_LOCKED)
            } else {
                eEventRouter.SendEvent(
                    eEventType.SM_ACCOUNT_UNLOCKED,
                    eOperationEmailSendOperationId(id)
                )

                // Replaying runs that state's action again: a send parked during CONTENT_SET_START
                // starts a new content-set sub-operation.
                State(stateBeforeLock)
                stateBeforeLock = eState.OPEN
            }
        }
    }

    /**
     * A logout for this pair destroys a native sender that has already been created and restarts
     * from the account check. The restart is posted to the UI thread, so it runs after this
     * handler returns rather than inside it.
     */
    private fun OnEventSMAccountStateUpdate(_smAccount: eSMAccount) {
        eLog.DEBUG(TAG, "[OnEventSMAccountStateUpdate]")
        if (_smAccount.emailAddress == emailAddress && _smAccount.serviceId == serviceId) {
            eLog.DEBUG(
                TAG,
                "[OnEventSMAccountStateUpdate][$id] current sm acc"
            )
            if (_smAccount.IsLoggedOut()) {
                if (state === eState.NATIVE_OPERATION_STARTED) {
                    eCore.EventSend(eJNIEventEmailSenderDestroy(id))
                }
                eUtilsUiThread.Post(Runnable { State(eState.SM_ACCOUNT_CHECK_START) })
            }
        }
    }
    //---------------- Override eOperationOwner (end)----------------

    //---------------- Override eJNIEventHandler (start)----------------
    override fun OnJNIEventHandle(_event: eJNIEvent) {
        // The three sender events are matched by raw id; each handler then ignores events for
        // other sender ids.
        when (_event.id) {
            // sender create fail
            701 -> OnJNIEventEmailSenderCreateFail(_event.Cast<eJNIEventEmailSenderCreateFail>())

            // sender state update
            703 -> OnJNIEventEmailSenderStateUpdate(_event.Cast<eJNIEventEmailSenderStateUpdate>())

            // sender state fail reason
            704 -> OnJNIEventEmailSenderStateFailReason(_event.Cast<eJNIEventEmailSenderStateFailReason>())

            else -> super.OnJNIEventHandle(_event)
        }
        // Runs after the handlers above, which may already have replaced subOperation. For
        // example, a native EDIT state event moves to RECIPIENTS_SET_START and creates the
        // recipients-set sub-operation, which then receives that same event here.
        subOperation?.OnJNIEventHandle(_event)
    }

    /**
     * FAIL is broadcast first and the reason is only logged, then ResetToEdit destroys the sender
     * and ends in OPEN. Reasons other than the three listed are not logged.
     */
    private fun OnJNIEventEmailSenderCreateFail(_event: eJNIEventEmailSenderCreateFail) {
        if (_event.senderId == id) {
            State(eState.FAIL)

            when (eEmailSenderCreateFailReason.FromValue(_event.reason)) {
                eEmailSenderCreateFailReason.FAIL_RD_ACCOUNT_NOT_LOGGED_IN -> eLog.ERROR(
                    TAG,
                    "[OnJNIEventEmailSenderCreateFail][$id] FAIL_RD_ACCOUNT_NOT_LOGGED_IN"
                )

                eEmailSenderCreateFailReason.FAIL_EMAIL_ACCOUNT_NOT_LOGGED_IN -> eLog.ERROR(
                    TAG,
                    "[OnJNIEventEmailSenderCreateFail][$id] FAIL_EMAIL_ACCOUNT_NOT_LOGGED_IN"
                )

                eEmailSenderCreateFailReason.FAIL_PARAMETERS -> eLog.ERROR(
                    TAG,
                    "[OnJNIEventEmailSenderCreateFail][$id] FAIL_PARAMETERS"
                )

                else -> {}
            }
            ResetToEdit()
        }
    }

    /**
     * Only the native EDIT state is acted on here; it leads from the created sender to setting
     * recipients. Other states still reach the sub-operation through OnJNIEventHandle.
     */
    private fun OnJNIEventEmailSenderStateUpdate(_event: eJNIEventEmailSenderStateUpdate) {
        if (id == _event.senderId) {
            when (eEmailSenderState.FromValue(_event.state)) {
                eEmailSenderState.EDIT -> State(eState.RECIPIENTS_SET_START)

                else -> {}
            }
        }
    }

    /**
     * After storing both reasons, FAIL_NATIVE_OPERATION_ERROR runs OnStateNativeOperationFailed,
     * which sends a destroy event and moves to COMPOSE_START; ResetToEdit then sends another
     * destroy event and ends in OPEN.
     */
    private fun OnJNIEventEmailSenderStateFailReason(_event: eJNIEventEmailSenderStateFailReason) {
        if (id == _event.senderId) {
            nativeError = eEmailSenderStateFailReason.FromValue(_event.reason)
            nativeServiceError =
                eEmailSenderStateFailServiceReason.FromValue(_event.serviceReason)
            State(eState.FAIL_NATIVE_OPERATION_ERROR)
            ResetToEdit()
        }
    }
    //---------------- Override eJNIEventHandler (end)----------------

    //---------------- Private API ----------------
    private fun State(_state: eState) {
        eLog.WARNING(TAG, "[State][$id] $state => $_state")

        // The lock is read again from the account controller, so a transition requested after the
        // account unlocked, but before the unlock event arrives, is applied directly.
        if (state === eState.SM_ACCOUNT_LOCKED) {
            eLog.DEBUG(TAG, "[State][$id] sm account check for lock")
            val emailAccount: eEmailAccount? =
                eCore.Get().AccountsControl().EmailAccountFind(emailAddress)
            val smAccount = emailAccount?.SMAccountFind(serviceId)
            val locked = emailAccount != null && smAccount != null && smAccount.IsLocked()

            if (locked) {
                eLog.DEBUG(TAG, "[State][$id] skip state and store it to restore after unlock")
                stateBeforeLock = _state
                return
            }
        }

        state = _state

        eEventRouter.SendEvent(
            eEventType.EMAIL_SEND_STATE_UPDATE,
            eOperationEmailSendStateUpdate(
                id,
                state
            )
        )

        // Empty branches are waiting points that move only on an outside call or event;
        // COMPOSE_START, for example, waits for Send.
        when (state) {
            eState.OPEN -> {}

            eState.CHOOSE_EMAIL_ACCOUNT_START -> {}

            eState.CHOOSE_SM_ACCOUNT_START -> {}

            eState.SM_ACCOUNT_CHECK_START -> OnStateSMAccountCheckStart()

            eState.COMPOSE_START -> {}

            eState.CONNECTION_CHECK_START -> OnStateConnectionCheckStart()

            eState.NATIVE_OPERATION_START -> OnStateNativeOperationStart()

            eState.RECIPIENTS_SET_START -> OnStateRecipientsSetStart()

            eState.CONTENT_SET_START -> OnStateContentSetStart()

            eState.SENDING_START -> OnStateSendingStart()

            eState.SM_ACCOUNT_LOCKED -> {}

            eState.COMPLETE -> OnStateComplete()

            eState.FAIL -> {}

            eState.FAIL_NATIVE_OPERATION_ERROR -> OnStateNativeOperationFailed()

            else -> {}
        }
    }

    /**
     * Destroys the native sender before reporting completion to the owner through OnComplete.
     */
    private fun OnStateComplete() {
        eCore.EventSend(eJNIEventEmailSenderDestroy(id))
        OnComplete()
    }

    private fun OnStateNativeOperationFailed() {
        eLog.DEBUG(TAG, "[OnStateNativeOperationFailed][$id]")

        eCore.EventSend(eJNIEventEmailSenderDestroy(id))
        State(eState.COMPOSE_START)
    }

    /**
     * With either value null, the state is only broadcast and no sub-operation starts.
     */
    private fun OnStateSMAccountCheckStart() {
        if (emailAddress == null || serviceId == null) {
            return
        }

        subOperation =
            eOperationEmailSendSMAccountPrepare(this, id, emailAddress!!, serviceId!!)
        StartSubOperation()
    }

    private fun OnStateConnectionCheckStart() {
        if (emailAddress == null || serviceId == null) {
            return
        }

        subOperation =
            eOperationEmailSendConnectionCheck(this, id, emailAddress!!, serviceId!!)
        StartSubOperation()
    }

    /**
     * Asks the native side to create a sender under this id. If the event can't be sent, the state
     * stays NATIVE_OPERATION_START with nothing running. On success, NATIVE_OPERATION_STARTED
     * waits for the native EDIT state.
     */
    private fun OnStateNativeOperationStart() {
        if (!eCore.EventSend(
                eJNIEventEmailSenderCreate(
                    emailAddress!!,
                    serviceId!!,
                    id
                )
            )
        ) {
            eLog.ERROR(TAG, "[OnStateNativeOperationStart][$id] can't create native operation")
            return
        }
        State(eState.NATIVE_OPERATION_STARTED)
    }

    private fun OnStateRecipientsSetStart() {
        subOperation = eOperationEmailSendRecipientsSet(this, id, emailRecipients)
        StartSubOperation()
    }

    private fun OnStateContentSetStart() {
        // Subject, content and attachments go to this step; the sending step gets only the
        // attachments again.
        subOperation =
            eOperationEmailSendContentSet(this, id, attachments, subject, emailContent)
        StartSubOperation()
    }

    /**
     * Sending also gets the restrictions and the recall timestamp as they stand at this moment.
     */
    private fun OnStateSendingStart() {
        subOperation =
            eOperationEmailSendSending(
                this,
                id,
                attachments,
                restrictions,
                recallTimestamp
            )
        StartSubOperation()
    }

    /**
     * A null subOperation is skipped. One whose Start returns false is stopped and the flow goes
     * to FAIL.
     */
    private fun StartSubOperation() {
        if (subOperation != null && !subOperation!!.Start()) {
            if (subOperation != null) {
                subOperation!!.Stop()
            }
            State(eState.FAIL)
        }
    }

    /**
     * Rebuilds every recipient of one type from free text split on space, comma, semicolon and
     * newline, skipping empty pieces. An address already held for this type keeps its old entry,
     * id and state, and is taken out of kept, so a repeated address gets a new entry. With TO a@x
     * holding id 5, the input "a@x, b@y" gives a@x with id 5 and b@y with a new id. A null or
     * blank string only clears the type.
     */
    private fun AddresseeAdd(_addresses: String?, _type: eEmailSenderEmailAddressType) {
        eLog.DEBUG(TAG, "[AddresseeAdd][$id] _type/$_type, _addresses/$_addresses")
        // Addresses saved again keep their recipients, and with them the states the core reported.
        val kept = emailRecipients.filter { it.type === _type }.toMutableList()
        emailRecipients.removeAll { it.type === _type }

        if (_addresses == null || _addresses.isBlank())
            return

        for (emailAddress in _addresses.split(' ', ',', ';', '\n')) {
            if (emailAddress.isBlank())
                continue

            emailRecipients.add(
                kept.find { it.emailAddress == emailAddress.trim() }?.also { kept.remove(it) } ?: eEmailSendAddress(
                    emailAddress.trim(),
                    _type,
                    eIdGenerator.Generate()
                )
            )
        }
    }

    /**
     * On SUCCESS, the type of the finished sub-operation picks the next state; any other result or
     * type leaves the state unchanged. The connection check leads to native create, so recipients
     * and content are set only after the native side reports EDIT.
     */
    override fun OnOperationComplete(_operation: eOperation) {
        subOperation = null

        when (_operation) {
            is eSubOperationEmailSend -> {
                when (_operation.result) {
                    eSubOperationEmailSend.eResult.SUCCESS -> when (_operation) {
                        is eOperationEmailSendSMAccountPrepare -> {
                            State(eState.COMPOSE_START)
                        }
                        is eOperationEmailSendRecipientsSet -> {
                            State(eState.CONTENT_SET_START)
                        }
                        is eOperationEmailSendContentSet -> {
                            State(eState.SENDING_START)
                        }
                        is eOperationEmailSendConnectionCheck -> {
                            State(eState.NATIVE_OPERATION_START)
                        }
                        is eOperationEmailSendSending -> {
                            State(eState.COMPLETE)
                        }
                        else -> {}
                    }

                    else -> {}
                }
            }

            else -> {}
        }
    }

    /**
     * STOPPED ends the whole operation through Stop, and RESET_TO_EDIT returns to OPEN; other
     * results leave the state as it is, with no sub-operation running.
     */
    override fun OnOperationFail(_operation: eOperation) {
        subOperation = null

        when (_operation) {
            is eSubOperationEmailSend -> {
                when (_operation.result) {
                    eSubOperationEmailSend.eResult.STOPPED -> Stop()

                    eSubOperationEmailSend.eResult.RESET_TO_EDIT -> ResetToEdit()

                    else -> {}
                }
            }

            else -> {}
        }
    }
    //---------------- Private API ----------------

    //---------------- Getters / Setters ----------------
    fun RecipientsChangeRestricted(_on: Boolean) {
        recipientsChangeRestricted = _on
    }

    /**
     * Public read of the current state; it stays SM_ACCOUNT_LOCKED while State calls are being
     * deferred.
     */
    fun State(): eState {
        return state
    }

    fun SubOperation(): eOperation? {
        return subOperation
    }

    /**
     * Returns the backing list itself, so the result reflects later AddresseeAdd and
     * RecipientRemove calls.
     */
    fun EmailRecipients(): List<eEmailSendAddress> {
        return emailRecipients
    }

    fun EmailRestrictions(): eEmailRestrictions {
        return restrictions
    }

    fun HasAttachments(): Boolean {
        return !attachments.isEmpty()
    }

    fun Attachments(): eEmailSenderAttachments {
        return attachments
    }

    fun RecallTimestamp(): Long {
        return recallTimestamp
    }

    fun Subject(): String? {
        return subject
    }

    fun EmailContent(): String? {
        return emailContent
    }

    fun IsRecipientsChangeRestricted(): Boolean {
        return recipientsChangeRestricted
    }
    //---------------- Getters / Setters ----------------

    //---------------- States ----------------
    enum class eState {
        /**
         * Initial state, and the state ResetToEdit returns to, with compose data kept.
         */
        OPEN,
        CHOOSE_EMAIL_ACCOUNT_START,
        CHOOSE_SM_ACCOUNT_START,
        SM_ACCOUNT_CHECK_START,
        COMPOSE_START,
        CONNECTION_CHECK_START,
        RECIPIENTS_SET_START,
        CONTENT_SET_START,
        SENDING_START,
        /**
         * While here, State stores every requested state in stateBeforeLock instead of applying
         * it, until the account reads as unlocked.
         */
        SM_ACCOUNT_LOCKED,
        NATIVE_OPERATION_START,
        /**
         * Entered once the create event is sent; the native EDIT state event moves it on to
         * RECIPIENTS_SET_START.
         */
        NATIVE_OPERATION_STARTED,
        COMPLETE,
        STOPPED,
        FAIL,
        FAIL_NATIVE_OPERATION_ERROR
    }
}
