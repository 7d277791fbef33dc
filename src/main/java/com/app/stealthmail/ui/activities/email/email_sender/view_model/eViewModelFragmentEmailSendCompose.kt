/*
 * Backs an email-compose screen that is tied to one email-sender operation, found by an integer id
 * read from the fragment arguments. Init copies the operation's recipients, subject, content,
 * restrictions and attachments into LiveData fields, and the screen observes them through the
 * Observe methods. User edits go the other way: the operation is looked up again by id and its
 * update methods are called. Core events arrive through OnEvent and are filtered by operation id.
 * They mostly switch enabledLiveData, or refresh the invalid-recipient flag, the recall timestamp
 * and attachment rows. Arguments must run before Init, because Init and every later lookup use the
 * stored id.
 */
package com.app.stealthmail.ui.activities.email.email_sender.view_model

import android.net.Uri
import android.os.Bundle
import android.util.Patterns

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.app.stealthmail.api.controls.email.email_send.enums.eEmailSenderEmailAddressType
import com.app.stealthmail.api.controls.email.email_send.operations.sub_operations.eOperationEmailSendConnectionCheck
import com.app.stealthmail.api.controls.email.email_send.operations.sub_operations.eOperationEmailSendConnectionCheckStateUpdate
import com.app.stealthmail.api.controls.email.email_send.operations.sub_operations.eOperationEmailSendContentSet
import com.app.stealthmail.api.controls.email.email_send.operations.sub_operations.eOperationEmailSendContentSetStateUpdate
import com.app.stealthmail.api.controls.email.email_send.operations.sub_operations.eOperationEmailSendRecipientsSet
import com.app.stealthmail.api.controls.email.email_send.operations.sub_operations.eOperationEmailSendRecipientsSetStateUpdate
import com.app.stealthmail.api.controls.email.email_send.operations.sub_operations.eOperationEmailSendSMAccountPrepare
import com.app.stealthmail.api.controls.email.email_send.operations.sub_operations.eOperationEmailSendSMAccountPrepareStateUpdate
import com.app.stealthmail.api.controls.email.email_send.operations.sub_operations.eOperationEmailSendSending
import com.app.stealthmail.api.controls.email.email_send.operations.sub_operations.eOperationEmailSendSendingStateUpdate
import com.app.stealthmail.api.controls.email.email_send.types.eEmailSenderAttachmentStateUpdate
import com.app.stealthmail.api.controls.email.email_send.types.eOperationEmailSendOperationId
import com.app.stealthmail.api.controls.email.email_send.types.eOperationEmailSendStateUpdate
import com.app.stealthmail.api.controls.email.enums.eEmailRestrictionField
import com.app.stealthmail.api.controls.localization.eLczTokens
import com.app.stealthmail.api.eLog
import com.app.stealthmail.eCore
import com.app.stealthmail.events.ui.eEventType
import com.app.stealthmail.events.ui.ePayload
import com.app.stealthmail.ui.fragments.generic.view_models.eViewModelFragmentWithSMAccount
import com.app.stealthmail.ui.recyclerviews.custom.email.attachment_send.eRecyclerItemAttachmentSend
import com.app.stealthmail.ui.view_models.generic.eMutableLiveData

/**
 * The event types passed to the base class constructor are exactly those that have their own
 * branch in OnEvent; any other event that reaches OnEvent goes to the base implementation.
 */
class eViewModelFragmentEmailSendCompose : eViewModelFragmentWithSMAccount (
    *arrayOf (
        eEventType.EMAIL_SEND_STATE_UPDATE,
        eEventType.EMAIL_SEND_SM_ACCOUNT_PREPARE_STATE_UPDATE,
        eEventType.EMAIL_SEND_CONNECTION_CHECK_STATE_UPDATE,
        eEventType.EMAIL_SEND_RECIPIENTS_SET_STATE_UPDATE,
        eEventType.EMAIL_SEND_CONTENT_SET_STATE_UPDATE,
        eEventType.EMAIL_SEND_SENDING_STATE_UPDATE,
        eEventType.EMAIL_SEND_RECALL_TIMESTAMP_UPDATE,
        eEventType.EMAIL_SENDER_ATTACHMENT_STATE_UPDATE
    )
) {
    companion object {
        /**
         * Used as the tag for every eLog call in this class, both debug traces and attachment
         * errors.
         */
        private const val TAG = "eViewModelFragmentEmailSendCompose"
    }

    /**
     * Stays -1 when the arguments hold no "operation_id". Every EmailSenderFind lookup and every
     * event-id comparison below uses this value, so it must be set before Init.
     */
    private var operationId = -1
    /**
     * Local rows for the operation's attachments; Init rebuilds it, the add and remove methods
     * mutate it and then assign it to attachmentsLiveData to publish the change.
     */
    private val attachments: MutableList<eRecyclerItemAttachmentSend> = mutableListOf ()

    /**
     * Only set in Init when the operation is found, so observers keep seeing -1 if the lookup
     * fails.
     */
    private val operationIdLiveData: eMutableLiveData<Int> = eMutableLiveData(-1)
    private val emailSuggestionsIdLiveData: eMutableLiveData<List<String>?> = eMutableLiveData (null)
    private val toLiveData: eMutableLiveData<String?> = eMutableLiveData (null)
    private val ccLiveData: eMutableLiveData<String?> = eMutableLiveData (null)
    private val bccLiveData: eMutableLiveData<String?> = eMutableLiveData (null)
    private val subjectLiveData: eMutableLiveData<String?> = eMutableLiveData (null)
    private val contentLiveData: eMutableLiveData<String?> = eMutableLiveData (null)
    /**
     * Starts as the RESTRICTION_ALL mask and keeps it unless Init finds the operation and replaces
     * it with that operation's restriction mask.
     */
    private val restrictionsLiveData: eMutableLiveData<Int> = eMutableLiveData (eEmailRestrictionField.RESTRICTION_ALL.IntMask ())
    /**
     * Set true by AddresseeCheck or by a recipients-processed-with-error event; reset to false by
     * Init or by such an event when no recipient is invalid.
     */
    private val invalidRecipientsLiveData: eMutableLiveData<Boolean> = eMutableLiveData (false)
    private val attachmentsLiveData: eMutableLiveData<List<eRecyclerItemAttachmentSend>> = eMutableLiveData (attachments)
    /**
     * Stays 0 until a recall-timestamp event for this operation arrives and the value is read back
     * from the operation.
     */
    private val recallTimestampLiveData: eMutableLiveData<Long> = eMutableLiveData (0L)
    /**
     * Holds the row whose attachment-state event arrived most recently, so observers get one row
     * rather than the whole list.
     */
    private val attachmentUpdateLiveData: eMutableLiveData<eRecyclerItemAttachmentSend?> = eMutableLiveData (null)
    /**
     * Starts true; the state-update handlers below set it false while a stage is running and back
     * to true on the fail states they handle.
     */
    private val enabledLiveData: eMutableLiveData<Boolean> = eMutableLiveData (true)
    /**
     * Holds the inverse of the operation's recipient-change restriction, set in Init.
     */
    private val isRecipientsEditable: eMutableLiveData<Boolean> = eMutableLiveData (true)



    /**
     * Each Observe method attaches a lifecycle-bound observer to one private LiveData, so the
     * screen can read these values but never set them.
     */
    fun ObserveOperationId (_owner: LifecycleOwner, _observer: Observer<Int>) { operationIdLiveData.observe (_owner, _observer) }

    fun ObserveEmailSuggestions (_owner: LifecycleOwner, _observer: Observer<List<String>?>) { emailSuggestionsIdLiveData.observe (_owner, _observer) }

    fun ObserveTo (_owner: LifecycleOwner, _observer: Observer<String?>) { toLiveData.observe (_owner, _observer) }

    fun ObserveCc (_owner: LifecycleOwner, _observer: Observer<String?>) { ccLiveData.observe (_owner, _observer) }

    fun ObserveBcc (_owner: LifecycleOwner, _observer: Observer<String?>) { bccLiveData.observe (_owner, _observer) }

    fun ObserveSubject (_owner: LifecycleOwner, _observer: Observer<String?>) { subjectLiveData.observe (_owner, _observer) }

    fun ObserveContent (_owner: LifecycleOwner, _observer: Observer<String?>) { contentLiveData.observe (_owner, _observer) }

    fun ObserveInvalidRecipients (_owner: LifecycleOwner, _observer: Observer<Boolean>) { invalidRecipientsLiveData.observe (_owner, _observer) }

    fun ObserveRestrictions (_owner: LifecycleOwner, _observer: Observer<Int>) { restrictionsLiveData.observe (_owner, _observer) }

    fun ObserveAttachments (_owner: LifecycleOwner, _observer: Observer<List<eRecyclerItemAttachmentSend>>) { attachmentsLiveData.observe (_owner, _observer) }

    fun ObserveRecallTimestamp (_owner: LifecycleOwner, _observer: Observer<Long>) { recallTimestampLiveData.observe (_owner, _observer) }

    fun ObserveAttachmentUpdate (_owner: LifecycleOwner, _observer: Observer<eRecyclerItemAttachmentSend?>) { attachmentUpdateLiveData.observe (_owner, _observer) }

    fun ObserveEnabled (_owner: LifecycleOwner, _observer: Observer<Boolean>) { enabledLiveData.observe (_owner, _observer) }

    fun ObserveRecipientEditable (_owner: LifecycleOwner, _observer: Observer<Boolean>) { isRecipientsEditable.observe (_owner, _observer) }



    /*
    * Initialization
    * */
    override fun Arguments (_args: Bundle?) {
        super.Arguments(_args)

        // A null bundle and a missing key both fall back to -1.
        operationId = _args?.getInt ("operation_id", -1) ?: -1
    }
    override fun Init () {
        // The base Init runs first; everything below is skipped if eCore is not initialized or no
        // operation has this id, leaving every LiveData at its initial value.
        super.Init ()

        // Make sure eCore is initialized
        if (eCore.IsInitialized ()) {

            // Find email sender operation with operation id
            val operation = eCore.Get()
                .EmailControl()
                .EmailSenderFind(operationId)

            // Inside this block "it" is the sender operation, until the attachment loop shadows
            // it.
            operation?.let {

                // Save operation id
                operationIdLiveData.value = operationId

                // Email account to get email suggestions
                val emailAccount = eCore.Get().AccountsControl()
                    .EmailAccountFind(it.emailAddress)

                // Fill out email receiver and subject when predefined
                emailSuggestionsIdLiveData.value = emailAccount?.Addressee()
                // The TO, CC and BCC fields are each filled from the operation by address type, so
                // a draft whose recipients were preset shows them.
                toLiveData.value = it.AddresseeByType(eEmailSenderEmailAddressType.TO)
                ccLiveData.value = it.AddresseeByType(eEmailSenderEmailAddressType.CC)
                bccLiveData.value = it.AddresseeByType(eEmailSenderEmailAddressType.BCC)
                subjectLiveData.value = it.Subject ()
                contentLiveData.value = it.EmailContent ()

                // Restrictions
                restrictionsLiveData.value = it.EmailRestrictions ().Restrictions()
                // A restricted operation yields false here, so the recipient fields are shown as
                // not editable.
                isRecipientsEditable.value = !it.IsRecipientsChangeRestricted ()

                // Invalid recipient
                invalidRecipientsLiveData.value = false

                // Add all attachments to live data
                attachments.clear ()
                // The list was cleared just above, so running Init again rebuilds the rows rather
                // than duplicating them; each element's value is wrapped as one row.
                it.Attachments ().forEach {
                    attachments.add (eRecyclerItemAttachmentSend (it.value))
                }

                // Set attachments
                attachmentsLiveData.value = attachments
            }
        }
    }



    /*
    * Process
    * */
    fun EmailSendWithContent (_emailContent: String?) {

        // Check addressee
        if (AddresseeCheck ()) {

            // Find email sender operation with operation id
            val operation = eCore.Get()
                .EmailControl()
                .EmailSenderFind(operationId)

            // The content passed in is what gets sent, not contentLiveData. If AddresseeCheck
            // passed only because no operation was found, this lookup finds nothing as well and
            // nothing is sent.
            operation?.let {

                // Send with content
                it.Send(_emailContent)
            }
        }
    }
    /**
     * Runs after the user confirms the cancel and destroys the operation by its id. None of the
     * local LiveData or attachment rows are reset here.
     */
    fun EmailSendCancelConfirmed () { eCore.Get().EmailControl().EmailSenderDestroy(operationId) }



    /*
    * Content
    * */
    fun ContentUpdate (_emailContent: String?) {

        // Find email sender operation with operation id
        val operation = eCore.Get()
            .EmailControl()
            .EmailSenderFind(operationId)
        // Only the operation is updated; contentLiveData keeps the value Init gave it, so edits
        // reach observers only through the operation.
        operation?.let { it.EmailContentUpdate (_emailContent) }
    }



    /*
    * Recipients
    * */
    fun ToUpdate (_addressee: String?) {

        // Find email sender operation with operation id
        val operation = eCore.Get()
            .EmailControl()
            .EmailSenderFind(operationId)
        // TO edits go to the operation's ToUpdate; toLiveData is not changed, the same pattern as
        // ContentUpdate.
        operation?.let { it.ToUpdate(_addressee) }
    }
    fun CcUpdate (_addressee: String?) {

        // Find email sender operation with operation id
        val operation = eCore.Get()
            .EmailControl()
            .EmailSenderFind(operationId)
        // CC edits are forwarded to CCUpdate; with no operation found the edit is dropped
        // silently.
        operation?.let { it.CCUpdate(_addressee) }
    }
    fun BccUpdate (_addressee: String?) {

        // Find email sender operation with operation id
        val operation = eCore.Get()
            .EmailControl()
            .EmailSenderFind(operationId)
        // BCC edits are forwarded to BCCUpdate; with no operation found the edit is dropped
        // silently.
        operation?.let { it.BCCUpdate(_addressee) }
    }



    /*
    * Subject
    * */
    fun SubjectUpdate (_subject: String?) {

        // Find email sender operation with operation id
        val operation = eCore.Get()
            .EmailControl()
            .EmailSenderFind(operationId)
        // Subject edits go to the operation only; subjectLiveData keeps the value Init gave it.
        operation?.let { it.SubjectUpdate (_subject) }
    }



    /*
    * Attachments
    * */
    fun AttachmentAddByPath (_filePath: String, _fileName: String, _fileSize: Long) {

        // Find email sender operation with operation id
        val operation = eCore.Get()
            .EmailControl()
            .EmailSenderFind(operationId)
        // The result is null both when no operation has this id and when the operation rejects the
        // file; both cases take the error branch below.
        val attachment = operation?.AttachmentAddByPath (
            _filePath,
            _fileName,
            _fileSize
        )

        // Make sure attachment was added
        attachment?.let {

            // Add attachment to GUI
            attachments.add (eRecyclerItemAttachmentSend(it))

            // Set and propagate to GUI layer
            attachmentsLiveData.value = attachments
        } ?: run {
            // The same localized error text is logged with the method name as a prefix and shown
            // to the user as an alarm.
            eLog.ERROR (TAG, "[AttachmentAddByPath] " + eLczTokens.Error.ERROR_ATTACH_FILE_CAN_NOT_BE_ADDED.Get ())
            eCore.ShowAlarm (eLczTokens.Error.ERROR_ATTACH_FILE_CAN_NOT_BE_ADDED.Get ())
        }
    }
    /**
     * Works like AttachmentAddByPath, but the file is given as a content Uri instead of a
     * filesystem path.
     */
    fun AttachmentAddByUri (_uri: Uri, _fileName: String, _fileSize: Long) {

        // Find email sender operation with operation id
        val operation = eCore.Get()
            .EmailControl()
            .EmailSenderFind(operationId)
        val attachment = operation?.AttachmentAddByUri (
            _uri,
            _fileName,
            _fileSize
        )

        // Make sure attachment was added
        attachment?.let {

            // Add attachment to GUI
            attachments.add (eRecyclerItemAttachmentSend(it))

            // Set and propagate to GUI layer
            attachmentsLiveData.value = attachments
        } ?: run {
            // A missing operation and a rejected Uri give the same log entry and alarm.
            eLog.ERROR (TAG, "[AttachmentAddByUri] " + eLczTokens.Error.ERROR_ATTACH_FILE_CAN_NOT_BE_ADDED.Get ())
            eCore.ShowAlarm (eLczTokens.Error.ERROR_ATTACH_FILE_CAN_NOT_BE_ADDED.Get ())
        }
    }
    fun AttachmentRemove (_attachmentId: Int) {

        // Find email sender operation with operation id
        val operation = eCore.Get()
            .EmailControl()
            .EmailSenderFind(operationId)

        // Remove attachment
        operation?.let {
            // The local row is removed even when no operation is found. removeAll drops every row
            // whose attachment id matches, so duplicate ids are all removed.
            it.AttachmentRemove (_attachmentId)
        }

        // Remove attachment from GUI
        attachments.removeAll { it.attachment.id == _attachmentId }

        // Set and propagate to GUI layer
        attachmentsLiveData.value = attachments
    }



    /*
    * Recall
    * */
    fun ScheduleRecallDisable () {

        // Find email sender operation with operation id
        val operation = eCore.Get()
            .EmailControl()
            .EmailSenderFind(operationId)
        // Turns the scheduled recall off with a zero timestamp. recallTimestampLiveData is not
        // touched here; it only changes when a recall-timestamp event is handled.
        operation?.let { it.ScheduledRecallTimestampUpdate (false, 0L) }
    }



    /*
    * Events
    * */
    override fun OnEvent (_event: eEventType, _payload: ePayload?) {
        // Every handled type asserts a non-null payload with !! and casts it to its handler's
        // parameter type, so these events must carry a payload or a NullPointerException is
        // thrown.
        when (_event) {
            eEventType.EMAIL_SEND_STATE_UPDATE -> OnEventEmailSendStateUpdate(_payload!!.Cast())
            eEventType.EMAIL_SEND_SM_ACCOUNT_PREPARE_STATE_UPDATE -> OnEventEmailSendSMAccountPrepareStateUpdate(_payload!!.Cast())
            eEventType.EMAIL_SEND_CONNECTION_CHECK_STATE_UPDATE -> OnEventEmailSendConnectionCheckStateUpdate(_payload!!.Cast())
            eEventType.EMAIL_SEND_RECIPIENTS_SET_STATE_UPDATE -> OnEventEmailSendRecipientsSetStateUpdate (_payload!!.Cast())
            eEventType.EMAIL_SEND_CONTENT_SET_STATE_UPDATE -> OnEventEmailSendContentSetStateUpdate (_payload!!.Cast())
            eEventType.EMAIL_SEND_SENDING_STATE_UPDATE -> OnEventEmailSendSendingStateUpdate (_payload!!.Cast())
            eEventType.EMAIL_SEND_RECALL_TIMESTAMP_UPDATE -> OnEventEmailSendRecallTimestampUpdate (_payload!!.Cast())
            // Unlike the other handlers, the attachment handler does not compare operation ids; it
            // matches by attachment id against the local rows only.
            eEventType.EMAIL_SENDER_ATTACHMENT_STATE_UPDATE -> OnEventAttachmentUploadStateUpdate (_payload!!.Cast())
            else -> super.OnEvent(_event, _payload)
        }
    }



    /*
    * Helpers - Events
    * */
    private fun OnEventEmailSendStateUpdate (_event: eOperationEmailSendStateUpdate) {
        // Any overall state change for this operation re-enables sending, whatever the state value
        // is.
        eLog.DEBUG (TAG, "[OnEventEmailSendStateUpdate] state/" + _event.state)

        // Operation id matched
        if (operationId == _event.operationId) {

            // Enable sending
            enabledLiveData.value = true
        }
    }
    private fun OnEventEmailSendSMAccountPrepareStateUpdate (_event: eOperationEmailSendSMAccountPrepareStateUpdate) {
        eLog.DEBUG (TAG, "[OnEventEmailSendSMAccountCheckStateUpdate] state/" + _event.state)

        // Operation id matched
        if (operationId == _event.operationId) {
            // Only an authorization failure re-enables sending so the user can retry; every other
            // state of this stage, for example a progress state, disables it.
            when (_event.state) {
                eOperationEmailSendSMAccountPrepare.eState.FAIL_SM_ACCOUNT_AUTHORIZATION -> {

                    // Enable sending
                    enabledLiveData.value = true
                }
                else -> {
                    // Disable sending
                    enabledLiveData.value = false
                }
            }
        }
    }
    private fun OnEventEmailSendConnectionCheckStateUpdate (_event: eOperationEmailSendConnectionCheckStateUpdate) {
        eLog.DEBUG (TAG, "[OnEventEmailSendConnectionCheckStateUpdate] state/" + _event.state)

        // Operation id matched
        if (operationId == _event.operationId) {

            // Check state
            when (_event.state) {

                // Disable sending button while checking configuration
                eOperationEmailSendConnectionCheck.eState.EMAIL_ACCOUNT_CONNECTION_CHECK -> enabledLiveData.value = false

                // Connection fail was detected
                eOperationEmailSendConnectionCheck.eState.FAIL_SMTP_CONNECTION -> {
                    // A failed SMTP connection re-enables sending; the checking state disables it,
                    // and any other state leaves the flag as it is.
                    enabledLiveData.value = true
                }
                else -> {}
            }
        }
    }
    private fun OnEventEmailSendRecipientsSetStateUpdate (_event: eOperationEmailSendRecipientsSetStateUpdate) {
        eLog.DEBUG (TAG, "[OnEventEmailSendRecipientsSetStateUpdate] state/" + _event.state)

        // Operation id matched
        if (operationId == _event.operationId) {

            // Check state
            when (_event.state) {

                // Adding recipients failed
                eOperationEmailSendRecipientsSet.eState.FAIL_ADD_EMAIL_RECIPIENTS -> enabledLiveData.value = true

                // Detect invalid email recipient
                eOperationEmailSendRecipientsSet.eState.EMAIL_RECIPIENTS_PROCESSED_WITH_ERROR -> {

                    // Try to find operation from operation table
                    eLog.DEBUG (TAG, "[OnEventEmailSendStateUpdate] RECIPIENTS_ERROR")
                    // The event carries no recipients, so the operation is looked up again to read
                    // each recipient's invalid flag.
                    eCore.Get().EmailControl().EmailSenderFind(operationId)?.let {

                        // Make error string
                        eLog.DEBUG (TAG, "[OnEventEmailSendStateUpdate] make error string")
                        // Starts false and becomes true if any recipient is invalid. For example,
                        // three recipients with one invalid give true; none invalid gives false,
                        // which clears an earlier true.
                        var error: Boolean = false
                        it.EmailRecipients ().forEach {
                            eLog.DEBUG (TAG, "[OnEventEmailSendStateUpdate] email/" + it.emailAddress + ", is INVALID/" + it.IsEmailInvalid() +  ", state/" + it.State ().Lcz ())
                            if (it.IsEmailInvalid()) error = true
                        }
                        eLog.DEBUG (TAG, "[OnEventEmailSendStateUpdate] invalidRecipients/" + error)
                        // Published once after the loop, so observers get one value per event
                        // rather than one per recipient.
                        invalidRecipientsLiveData.value = error
                    }
                }
                else -> {}
            }
        }
    }
    /**
     * Any of the three setup failures (subject, attachments, content) re-enables sending; any
     * other state of this stage disables it.
     */
    private fun OnEventEmailSendContentSetStateUpdate (_event: eOperationEmailSendContentSetStateUpdate) {
        eLog.DEBUG (TAG, "[OnEventEmailSendContentSetStateUpdate] state/" + _event.state)

        // Operation id matched
        if (operationId == _event.operationId) {

            // Check state
            when (_event.state) {

                // Fail states
                eOperationEmailSendContentSet.eState.FAIL_SETUP_SUBJECT,
                eOperationEmailSendContentSet.eState.FAIL_SETUP_ATTACHMENTS,
                eOperationEmailSendContentSet.eState.FAIL_SETUP_CONTENT -> {

                    // Enable button
                    enabledLiveData.value = true
                }
                else -> {

                    // Disable button
                    enabledLiveData.value = false
                }
            }
        }
    }
    /**
     * Only a failure to start sending re-enables the button; every other sending state keeps it
     * disabled.
     */
    private fun OnEventEmailSendSendingStateUpdate (_event: eOperationEmailSendSendingStateUpdate) {
        eLog.DEBUG (TAG, "[OnEventEmailSendSendingStateUpdate] state/" + _event.state)

        // Operation id matched
        if (operationId == _event.operationId) {

            // Check state
            when (_event.state) {

                // Fail states
                eOperationEmailSendSending.eState.FAIL_SENDING_START -> {

                    // Enable button
                    enabledLiveData.value = true
                }
                else -> {

                    // Disable button
                    enabledLiveData.value = false
                }
            }
        }
    }
    /**
     * The payload carries only an operation id, so the timestamp is read from the operation rather
     * than from the event.
     */
    private fun OnEventEmailSendRecallTimestampUpdate (_event: eOperationEmailSendOperationId) {

        // Operation id matched
        if (operationId == _event.operationId) {

            // Find email sender operation with operation id
            eCore.Get().EmailControl().EmailSenderFind(operationId)?.let {
                // If no operation has the id, the previous timestamp stays published.
                recallTimestampLiveData.value = it.RecallTimestamp ()
            }
        }
    }
    private fun OnEventAttachmentUploadStateUpdate (_event: eEmailSenderAttachmentStateUpdate) {
        // An id with no matching row is ignored. A match publishes the same row object, so the
        // observer sees whatever state that row's attachment now holds.
        attachments.find { it.attachment.id == _event.attachmentId }?.let {

            // Mark attachment
            attachmentUpdateLiveData.value = it
        }
    }



    /*
    * Helpers
    * */
    private fun AddresseeCheck (): Boolean {

        // Find email sender operation with operation id
        val operation = eCore.Get()
            .EmailControl()
            .EmailSenderFind(operationId)
        // Returns true when no operation is found, so the check passes by default. Only a failing
        // address changes invalidRecipientsLiveData; this method never sets it back to false.
        operation?.let {

            // Check email recipients
            it.EmailRecipients ().forEach {
                if (!Patterns.EMAIL_ADDRESS.matcher (it.emailAddress).matches ()) {
                    invalidRecipientsLiveData.value = true
                    // Because forEach is inline, this return leaves AddresseeCheck itself at the
                    // first bad address, so later recipients are not checked.
                    return false
                }
            }
        }

        // All good
        return true
    }
}
