/*
 * Hands the composed message to the native sender in a fixed order: subject, then every
 * attachment, then body. Each step sends a native event and moves to the next state when the event
 * is delivered. A delivery failure moves to the step's FAIL_SETUP_* state and ends the operation
 * with RESET_TO_EDIT. Native failure events for the same sender id, which can arrive later, go
 * through OnJNIEventHandle. They set FAIL, record an attachment's reason if there is one, and call
 * Result with RESET_TO_EDIT. Every transition is broadcast as an
 * eOperationEmailSendContentSetStateUpdate.
 */
package com.app.stealthmail.api.controls.email.email_send.operations.sub_operations

import com.app.stealthmail.api.controls.email.email_send.enums.eEmailSenderSetupResult
import com.app.stealthmail.api.controls.email.email_send.operations.eSubOperationEmailSend
import com.app.stealthmail.api.controls.email.email_send.types.eEmailSenderAttachment
import com.app.stealthmail.api.controls.email.email_send.types.eEmailSenderAttachments
import com.app.stealthmail.api.eLog
import com.app.stealthmail.api.operation.eOperationOwner
import com.app.stealthmail.eCore
import com.app.stealthmail.events.jni.eJNIEvent
import com.app.stealthmail.events.jni.emails.eJNIEventEmailSenderAttachmentAddByPath
import com.app.stealthmail.events.jni.emails.eJNIEventEmailSenderAttachmentAddByStream
import com.app.stealthmail.events.jni.emails.eJNIEventEmailSenderAttachmentAddFail
import com.app.stealthmail.events.jni.emails.eJNIEventEmailSenderBodySetup
import com.app.stealthmail.events.jni.emails.eJNIEventEmailSenderBodySetupFailed
import com.app.stealthmail.events.jni.emails.eJNIEventEmailSenderSubjectSetup
import com.app.stealthmail.events.jni.emails.eJNIEventEmailSenderSubjectSetupFail
import com.app.stealthmail.events.ui.eEventRouter
import com.app.stealthmail.events.ui.eEventType

class eOperationEmailSendContentSet(
    _owner:                             eOperationOwner,
    val id:                             Int,
    val attachments:                    eEmailSenderAttachments,
    val subject:                        String?,
    val emailContent:                   String?
):
    eSubOperationEmailSend(
        _owner        = _owner
    )
{
    enum class eState {
        OPEN,
        NATIVE_OPERATION_SET_SUBJECT,
        NATIVE_OPERATION_SET_ATTACHMENTS,
        NATIVE_OPERATION_SET_BODY,
        COMPLETE,
        FAIL,
        FAIL_SETUP_SUBJECT,
        FAIL_SETUP_ATTACHMENTS,
        FAIL_SETUP_CONTENT
    }

    var state: eState = eState.OPEN
        private set

    /**
     * The subject step starts only when the base Start, given the account SMTP connection event
     * type, returns true.
     */
    override fun Start(): Boolean {
        if (super.Start(
                eEventType.EMAIL_ACCOUNT_SMTP_CONNECTION_STATE_UPDATE
            )
        ) {
            State(eState.NATIVE_OPERATION_SET_SUBJECT)
            return true
        }
        return false
    }

    /**
     * Native events are matched by numeric id to the subject, attachment and body failure
     * handlers, and each is cast to its event class first. Any other id goes to the base handler.
     */
    override fun OnJNIEventHandle(
        _event: eJNIEvent
    ) {
        when (_event.id) {
            710 -> OnJNIEventEmailSenderSubjectSetupFail(
                _event = _event.Cast<eJNIEventEmailSenderSubjectSetupFail>()
            )

            713 -> OnJNIEventEmailSenderAttachmentAddFail(
                _event = _event.Cast<eJNIEventEmailSenderAttachmentAddFail>()
            )

            715 -> OnJNIEventEmailSenderBodySetupFail(
                _event = _event.Cast<eJNIEventEmailSenderBodySetupFailed>()
            )

            else -> super.OnJNIEventHandle(
                _event = _event
            )
        }

    }

    private fun OnJNIEventEmailSenderSubjectSetupFail(
        _event: eJNIEventEmailSenderSubjectSetupFail
    ) {
        // Failures for other sender ids are ignored. The state becomes FAIL, and then Result
        // records RESET_TO_EDIT, which calls OnFail.
        if (id == _event.senderId) {
            State(eState.FAIL)

            // The reason code is converted through FromValue. Only three reasons are logged; any
            // other reason is dropped silently, but the operation still ends.
            when (eEmailSenderSetupResult.FromValue(_event.reason)) {
                eEmailSenderSetupResult.FAIL_RD_ACCOUNT_NOT_LOGGED_IN   -> eLog.ERROR(TAG, "[OnJNIEventEmailSenderSubjectSetupFail][$id] FAIL_RD_ACCOUNT_NOT_LOGGED_IN")
                eEmailSenderSetupResult.FAIL_NOT_EDIT_MODE              -> eLog.ERROR(TAG, "[OnJNIEventEmailSenderSubjectSetupFail][$id] FAIL_NOT_EDIT_MODE")
                eEmailSenderSetupResult.FAIL_PARAMETERS                 -> eLog.ERROR(TAG, "[OnJNIEventEmailSenderSubjectSetupFail][$id] FAIL_PARAMETERS")

                else -> {}
            }

            Result(
                _result = eResult.RESET_TO_EDIT
            )
        }
    }

    private fun OnJNIEventEmailSenderAttachmentAddFail(
        _event: eJNIEventEmailSenderAttachmentAddFail
    ) {
        // Failures for other sender ids are ignored.
        if (id == _event.senderId) {
            State(eState.FAIL)

            // The reason is recorded on the attachment so it can be reported per file. An unknown
            // attachmentId finds nothing, and the reason is then skipped without error.
            attachments[_event.attachmentId]
                ?.FailSetupReason(
                    _reason = eEmailSenderSetupResult.FromValue(_event.reason)
            )

            Result(
                _result = eResult.RESET_TO_EDIT
            )
        }
    }

    private fun OnJNIEventEmailSenderBodySetupFail(
        _event: eJNIEventEmailSenderBodySetupFailed
    ) {
        // Failures for other sender ids are ignored. The steps are the same as for the subject:
        // State becomes FAIL, the reason is logged if it is a known one, and Result records
        // RESET_TO_EDIT.
        if (id == _event.senderId) {
            State(eState.FAIL)

            when (eEmailSenderSetupResult.FromValue(_event.reason)) {
                eEmailSenderSetupResult.FAIL_RD_ACCOUNT_NOT_LOGGED_IN   -> eLog.ERROR(TAG, "[OnJNIEventEmailSenderBodySetupFail][$id] FAIL_RD_ACCOUNT_NOT_LOGGED_IN")
                eEmailSenderSetupResult.FAIL_NOT_EDIT_MODE              -> eLog.ERROR(TAG, "[OnJNIEventEmailSenderBodySetupFail][$id] FAIL_NOT_EDIT_MODE")
                eEmailSenderSetupResult.FAIL_PARAMETERS                 -> eLog.ERROR(TAG, "[OnJNIEventEmailSenderBodySetupFail][$id] FAIL_PARAMETERS")

                else -> {}
            }

            Result(
                _result = eResult.RESET_TO_EDIT
            )
        }
    }

    /**
     * Every transition is broadcast to the UI before the state's action runs. The subject and
     * body FAIL_SETUP_* states end through Result; attachments end after all are attempted.
     */
    private fun State(
        _state: eState
    ) {
        eLog.WARNING(TAG, "[State][$id] $state => $_state")

        state = _state

        eEventRouter.SendEvent(
            eEventType.EMAIL_SEND_CONTENT_SET_STATE_UPDATE,
            eOperationEmailSendContentSetStateUpdate(
                operationId = id,
                state       = state
            )
        )

        // FAIL has no action here because the native failure handlers call Result themselves after
        // logging. FAIL_SETUP_ATTACHMENTS also has no action because
        // OnNativeOperationSetupAttachments ends the operation after the loop.
        when (state) {
            eState.NATIVE_OPERATION_SET_SUBJECT         -> OnNativeOperationSetupSubject()
            eState.NATIVE_OPERATION_SET_ATTACHMENTS     -> OnNativeOperationSetupAttachments()
            eState.NATIVE_OPERATION_SET_BODY            -> OnNativeOperationSetupContent()
            eState.FAIL                                 -> {}
            eState.FAIL_SETUP_SUBJECT,
            eState.FAIL_SETUP_CONTENT                   -> Result(eResult.RESET_TO_EDIT)
            // COMPLETE is reached once all requests have been delivered, not when native confirms
            // them. A failure event arriving after that still moves the state to FAIL and calls
            // Result again.
            eState.COMPLETE                             -> Result(eResult.SUCCESS)
            else -> {}
        }
    }

    private fun OnNativeOperationSetupSubject() {
        // The subject is passed as given, including null.
        if (eCore.EventSend(
                eJNIEventEmailSenderSubjectSetup(
                    id,
                    subject)
            )
            ) {
            State(eState.NATIVE_OPERATION_SET_ATTACHMENTS)
        } else {
            State(eState.FAIL_SETUP_SUBJECT)
        }
    }

    private fun OnNativeOperationSetupAttachments() {
        // The loop does not stop at a failure, so every attachment is attempted. A later
        // successful send does not clear FAIL_SETUP_ATTACHMENTS, because only failures call State.
        // For example, if the second of three attachments fails, all three are sent, the state
        // stays FAIL_SETUP_ATTACHMENTS, and the body is never set.
        attachments.forEach { item ->
            // Files over 1 MiB without a content URI are handed over by path, all others as a buffer
            if (item.value.Size() > eEmailSenderAttachment.SIZE_LIMIT_TO_LOAD_AS_STREAM && item.value.Uri() == null) {
                // The by-path branch requires a path; Path() is dereferenced with !!, so a null
                // path throws.
                if (!eCore.EventSend(
                        eJNIEventEmailSenderAttachmentAddByPath(
                            senderId            = id,
                            attachmentId        = item.value.id,
                            name                = item.value.Name(),
                            path                = item.value.Path()!!,
                            size                = item.value.Size()
                        )
                    )
                ) {
                    eLog.ERROR(TAG, "[OnStateSenderSetAttachments][$id][path] can't send attach add/${item.value.Name()}")
                    State(eState.FAIL_SETUP_ATTACHMENTS)
                }
            } else {
                // The buffer branch requires an in-memory buffer; FileBuffer() is dereferenced
                // with !!, so a null buffer throws.
                if (!eCore.EventSend(
                        eJNIEventEmailSenderAttachmentAddByStream(
                            senderId            = id,
                            attachmentId        = item.value.id,
                            name                = item.value.Name(),
                            stream              = item.value.FileBuffer()!!
                        )
                    )
                ) {
                    eLog.ERROR(TAG, "[OnStateSenderSetAttachments][$id][stream] can't send attach add/${item.value.Name()}")
                    State(eState.FAIL_SETUP_ATTACHMENTS)
                }
            }
        }

        // With no attachments the loop does nothing, and the operation goes straight to the body.
        if (state != eState.FAIL_SETUP_ATTACHMENTS) {
            State(eState.NATIVE_OPERATION_SET_BODY)
        } else {
            Result(eResult.RESET_TO_EDIT)
        }
    }

    private fun OnNativeOperationSetupContent() {
        // The body is passed as given, including null. If it is delivered, the operation
        // completes; if not, it ends with RESET_TO_EDIT.
        if (eCore.EventSend(
                eJNIEventEmailSenderBodySetup(
                    senderId            = id,
                    body                = emailContent
                )
            )
        ) {
            State(eState.COMPLETE)
        } else {
            eLog.ERROR(TAG, "[OnStateSenderSetBody][$id] can't set body")
            State(eState.FAIL_SETUP_CONTENT)
        }
    }

    companion object {
        private const val TAG = "eOperationEmailSendContentSet"
    }
}
