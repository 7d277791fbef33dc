/*
 * Drives the sending stage of an email send by asking the native core to send and then following
 * its sender state events. Start moves to SENDING_START, which posts the send request. Native
 * state updates then move the state forward, and State() logs and broadcasts every change through
 * eEventRouter. A foreground service starts when attachment upload begins and stops on native
 * failure or completion. Upload rate events feed its progress, and attachment events update the
 * attachments collection. COMPLETE reports SUCCESS through Result, and failures report
 * RESET_TO_EDIT.
 */
package com.app.stealthmail.api.controls.email.email_send.operations.sub_operations

import android.content.Intent
import android.os.Build

import androidx.annotation.MainThread

import com.app.stealthmail.api.controls.email.email_send.enums.eEmailSenderAttachmentState
import com.app.stealthmail.api.controls.email.email_send.enums.eEmailSenderResourceUploadStartFailReason
import com.app.stealthmail.api.controls.email.email_send.enums.eEmailSenderSendStartResult
import com.app.stealthmail.api.controls.email.email_send.enums.eEmailSenderState
import com.app.stealthmail.api.controls.email.email_send.operations.eSubOperationEmailSend
import com.app.stealthmail.api.controls.email.email_send.service.eEmailSendService
import com.app.stealthmail.api.controls.email.email_send.types.eEmailSenderAttachmentStateUpdate
import com.app.stealthmail.api.controls.email.email_send.types.eEmailSenderAttachments
import com.app.stealthmail.api.controls.email.types.eEmailRestrictions
import com.app.stealthmail.api.eLog
import com.app.stealthmail.api.operation.eOperationOwner
import com.app.stealthmail.eApplication
import com.app.stealthmail.eCore
import com.app.stealthmail.events.jni.eJNIEvent
import com.app.stealthmail.events.jni.emails.eJNIEventEmailSenderAttachStateUpdate
import com.app.stealthmail.events.jni.emails.eJNIEventEmailSenderSend
import com.app.stealthmail.events.jni.emails.eJNIEventEmailSenderSendFail
import com.app.stealthmail.events.jni.emails.eJNIEventEmailSenderStateUpdate
import com.app.stealthmail.events.jni.emails.eJNIEventEmailSenderUploadRateUpdate
import com.app.stealthmail.events.ui.eEventRouter
import com.app.stealthmail.events.ui.eEventType

import kotlin.math.roundToInt

/**
 * id must equal the native sender id, because every handler ignores events whose senderId differs.
 * restrictions and recallTimestamp are used only in the send request built in
 * OnNativeOperationSendingStart.
 */
class eOperationEmailSendSending(
	_owner: eOperationOwner,
	val id: Int,
	val attachments: eEmailSenderAttachments,
	val restrictions: eEmailRestrictions,
	val recallTimestamp: Long
):
	eSubOperationEmailSend(_owner)
{
	companion object
	{
		private const val TAG = "eOperationEmailSendSending"
	}

	/**
	 * On success the state runs OPEN, SENDING_START, SENDING, then the upload, recall setup and
	 * email-sending stages as native events arrive, and ends at COMPLETE. FAIL and
	 * FAIL_SENDING_START end it with a return to edit.
	 */
	enum class eState
	{
		OPEN,
		SENDING_START,
		SENDING,
		SENDING_UPLOADING_ATTACHMENTS,
		SENDING_UPLOADING_CONTENT,
		SENDING_DELAY_RECALL_SETUP,
		SENDING_EMAIL_SENDING,
		COMPLETE,
		FAIL,
		FAIL_SENDING_START
	}

	//*************************************************************************************************

	var state = eState.OPEN
		/**
		 * Only State() changes this, so every change is logged and broadcast.
		 */
		private set

	//*************************************************************************************************

	@MainThread
	override fun Start(): Boolean
	{
		// The state machine starts only if the base start succeeds. Otherwise the state stays OPEN
		// and nothing is sent to the native core.
		if (super.Start())
		{
			State(eState.SENDING_START)
			return true
		}
		return false
	}

	@MainThread
	override fun OnJNIEventHandle(_event: eJNIEvent)
	{
		// Ids not handled here go to the base class handler.
		when (_event.id) // FIXME: Move to int enum
		{
			703 -> OnJNIEventEmailSenderStateUpdate(_event.Cast())
			718 -> OnJNIEventEmailSenderSendStartFail(_event.Cast())
			717 -> OnJNIEventEmailSenderUploadRateUpdate(_event.Cast())
			722 -> OnJNIEventEmailSenderAttachStateUpdate(_event.Cast())
			else -> super.OnJNIEventHandle(_event)
		}
	}

	@MainThread
	private fun OnJNIEventEmailSenderStateUpdate(_event: eJNIEventEmailSenderStateUpdate)
	{
		if (id == _event.senderId)
		{
			// Native states not listed here leave this operation's state unchanged.
			when (eEmailSenderState.FromValue(_event.state))
			{
				eEmailSenderState.UPLOADING_ATTACHMENTS ->
				{
					// The service is started at the upload stage, so later upload rate events can
					// reach it through eEmailSendService.Instance().
					ServiceCreate()
					State(eState.SENDING_UPLOADING_ATTACHMENTS)
				}
				eEmailSenderState.UPLOADING_CONTENT ->
				{
					State(eState.SENDING_UPLOADING_CONTENT)
				}
				eEmailSenderState.DELAY_RECALL_SETUP ->
				{
					State(eState.SENDING_DELAY_RECALL_SETUP)
				}
				eEmailSenderState.EMAIL_SENDING ->
				{
					State(eState.SENDING_EMAIL_SENDING)
				}
				eEmailSenderState.EMAIL_SENT ->
				{
					State(eState.COMPLETE)
				}
				eEmailSenderState.FAIL ->
				{
					// Native FAIL stops the service, moves the state to FAIL and returns the
					// operation to edit mode.
					ServiceDestroy()
					State(eState.FAIL)
					Result(eSubOperationEmailSend.eResult.RESET_TO_EDIT)
				}
				else -> { }
			}
		}
	}

	@MainThread
	private fun OnJNIEventEmailSenderSendStartFail(_event: eJNIEventEmailSenderSendFail)
	{
		if (id == _event.senderId)
		{
			// State(FAIL) runs OnFail before the result is reported. The reason only chooses which
			// line is logged.
			State(eState.FAIL)
			when (eEmailSenderSendStartResult.FromValue(_event.reason))
			{
				eEmailSenderSendStartResult.FAIL_NOT_EDIT_MODE -> eLog.ERROR(TAG, "[OnJNIEventEmailSenderSendStartFail][$id] FAIL_NOT_EDIT_MODE")
				eEmailSenderSendStartResult.FAIL_RD_ACCOUNT_NOT_LOGGED_IN -> eLog.ERROR(TAG, "[OnJNIEventEmailSenderSendStartFail][$id] FAIL_RD_ACCOUNT_NOT_LOGGED_IN")
				eEmailSenderSendStartResult.FAIL_HAS_INVALID_DST_ADDRESSES -> eLog.ERROR(TAG, "[OnJNIEventEmailSenderSendStartFail][$id] FAIL_HAS_INVALID_DST_ADDRESSES")
				eEmailSenderSendStartResult.FAIL_EMPTY_ADDRESSES -> eLog.ERROR(TAG, "[OnJNIEventEmailSenderSendStartFail][$id] FAIL_EMPTY_ADDRESSES")
				else -> { }
			}
			Result(eSubOperationEmailSend.eResult.RESET_TO_EDIT)
		}
	}

	@MainThread
	private fun OnJNIEventEmailSenderUploadRateUpdate(_event: eJNIEventEmailSenderUploadRateUpdate)
	{
		if (id == _event.senderId)
		{
			// The rate is scaled to a whole percent, e.g. 0.456 becomes 45.6 and rounds to 46. If
			// no service instance exists, the update is dropped.
			eEmailSendService.Instance()?.ProgressUpdate((_event.uploadRate * 100F).roundToInt())
		}
	}

	@MainThread
	private fun OnJNIEventEmailSenderAttachStateUpdate(_event: eJNIEventEmailSenderAttachStateUpdate)
	{
		eLog.DEBUG(TAG, "[OnJNIEventEmailSenderAttachStateUpdate][$id]")
		if(id == _event.senderId)
		{
			eLog.DEBUG(TAG, "[OnJNIEventEmailSenderAttachStateUpdate][$id] current sender")
			// Attachment ids not found in the collection are ignored.
			attachments.get(_event.attachId)?.let {
				eLog.DEBUG(TAG, "[OnJNIEventEmailSenderAttachStateUpdate][$id] attachment found")
				val state = eEmailSenderAttachmentState.FromValue(_event.state)
				val reason = eEmailSenderResourceUploadStartFailReason.FromValue(_event.failReason)
				// The stored attachment is updated before the UI event is sent, so listeners that
				// read it see the same values as the payload.
				it.State(state)
				it.UploadRate(_event.uploadRate)
				it.UploadStartFailReason(reason)
				eEventRouter.SendEvent(eEventType.EMAIL_SENDER_ATTACHMENT_STATE_UPDATE, eEmailSenderAttachmentStateUpdate(_event.attachId, state, _event.uploadRate, reason))
			}
		}
	}

	@MainThread
	private fun State(_state: eState)
	{
		// This is logged before the assignment, so the line shows both the old and the new state.
		eLog.WARNING(TAG, "[State][$id] $state => $_state")
		state = _state
		// The payload is built after the assignment, so it carries the new state.
		eEventRouter.SendEvent(eEventType.EMAIL_SEND_SENDING_STATE_UPDATE, eOperationEmailSendSendingStateUpdate(id, state))
		// State() can call itself. SENDING_START leads to SENDING or FAIL_SENDING_START inside
		// this call, so listeners receive SENDING_START first.
		when (state)
		{
			eState.SENDING_START -> OnNativeOperationSendingStart()
			eState.FAIL -> OnFail()
			eState.COMPLETE ->
			{
				ServiceDestroy()
				Result(eSubOperationEmailSend.eResult.SUCCESS)
			}
			else -> { }
		}
	}

	private fun OnNativeOperationSendingStart()
	{
		// A false return from EventSend means the request was not posted, so the operation never
		// reaches SENDING.
		if (eCore.EventSend(eJNIEventEmailSenderSend(id, restrictions.Restrictions(), recallTimestamp)))
		{
			State(eState.SENDING)
		}
		else
		{
			eLog.ERROR(TAG, "[OnStateSenderSetBody][$id] can't set body")
			// FAIL_SENDING_START does not trigger OnFail, which State() runs only for FAIL, so the
			// result is reported here directly.
			State(eState.FAIL_SENDING_START)
			Result(eSubOperationEmailSend.eResult.RESET_TO_EDIT)
		}
	}

	@MainThread
	private fun ServiceCreate()
	{
		eLog.DEBUG(TAG, "[ServiceCreate][$id]")
		val intent = Intent(eApplication.Instance(), eEmailSendService::class.java)
		// From Android O on, startForegroundService is required here, and the started service must
		// then call startForeground promptly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			eApplication.Instance().startForegroundService(intent)
		else
			eApplication.Instance().startService(intent)
	}

	@MainThread
	private fun ServiceDestroy()
	{
		eLog.DEBUG(TAG, "[ServiceDestroy][$id]")
		// Nothing happens when no service instance exists, for example on a failure before upload
		// began.
		eEmailSendService.Instance()?.Stop()
	}
}
