/*
 * Sends a recall start request for the email loader with this id and tracks the two native
 * replies. Start passes SM_ACCOUNT_AUTHORIZATION_STATE_UPDATE to the base Start and moves to
 * RECALL_START, which sends eJNIEventEmailLoaderRecallStart. Event 618 stores the start result and
 * event 619 the recall result, each only when its emailLoaderId matches id, and each is
 * re-announced with an eEmailLoaderIdPayload. A SUCCESS recall result also stores recalledDT and
 * completes the operation. Every transition is broadcast as EMAIL_LOAD_RECALL_STATE_UPDATE.
 */
package com.app.stealthmail.api.controls.email.email_loader.operation.sub_operations

import com.app.stealthmail.api.controls.email.email_loader.enums.eEmailLoaderRecallResult
import com.app.stealthmail.api.controls.email.email_loader.enums.eEmailLoaderRecallStartResult
import com.app.stealthmail.api.controls.email.email_loader.operation.eSubOperationEmailLoad
import com.app.stealthmail.api.controls.email.email_loader.types.eEmailLoaderIdPayload
import com.app.stealthmail.api.eLog
import com.app.stealthmail.api.operation.eOperationOwner
import com.app.stealthmail.eCore
import com.app.stealthmail.events.jni.eJNIEvent
import com.app.stealthmail.events.jni.emails.eJNIEventEmailLoaderRecallResult
import com.app.stealthmail.events.jni.emails.eJNIEventEmailLoaderRecallStart
import com.app.stealthmail.events.jni.emails.eJNIEventEmailLoaderRecallStartResult
import com.app.stealthmail.events.ui.eEventRouter
import com.app.stealthmail.events.ui.eEventType

class eOperationEmailLoadRecall(_owner: eOperationOwner, val id: Int) : eSubOperationEmailLoad(_owner) {

	// *************************************************************************************************************
	// Enums
	// *************************************************************************************************************
	enum class eState {
		/**
		 * Initial state before Start; State() takes no action for it beyond logging and
		 * broadcasting.
		 */
		OPEN,
		/**
		 * The operation stays here after the request is sent; only a SUCCESS recall result or Stop
		 * moves it on.
		 */
		RECALL_START,
		COMPLETE,
		/**
		 * Only Stop enters FAIL. A failed send or a non-SUCCESS result leaves the state unchanged.
		 */
		FAIL,
	}

	// *************************************************************************************************************
	// Virtual override
	// *************************************************************************************************************
	override fun Start(): Boolean {
		// The state changes only when the base Start returns true; on false the operation stays
		// OPEN.
		if (super.Start(eEventType.SM_ACCOUNT_AUTHORIZATION_STATE_UPDATE)) {
			State(eState.RECALL_START)
			return true
		}
		return false
	}

	override fun Stop() {
		// The STOPPED result is set before the FAIL transition runs OnFail, and the base Stop runs
		// last.
		Result(eResult.STOPPED)
		State(eState.FAIL)
		super.Stop()
	}

	// *************************************************************************************************************
	// Sub operation handler
	// *************************************************************************************************************
	override fun OnJNIEventHandle(_event: eJNIEvent) {
		// Events 618 and 619 are handled here in any state; every other id goes to the base
		// handler.
		when (_event.id) {
			// recall start result
			618 -> {
				OnJNIEventRecallStartResult(_event.Cast())
			}
			// recall result
			619 -> {
				OnJNIEventRecallResult(_event.Cast())
			}
			else -> {
				super.OnJNIEventHandle(_event)
			}
		}
	}

	private fun OnJNIEventRecallStartResult(_event: eJNIEventEmailLoaderRecallStartResult) {
		// Start results for other loader ids are ignored.
		if (id == _event.emailLoaderId) {
			// The result is stored before the broadcast, so a listener calling RecallStartResult()
			// gets the new value.
			recallStartResult = eEmailLoaderRecallStartResult.FromValue(_event.result)
			eEventRouter.SendEvent(eEventType.EMAIL_LOADER_RECALL_START_RESULT,
				eEmailLoaderIdPayload(id))
		}
	}

	private fun OnJNIEventRecallResult(_event: eJNIEventEmailLoaderRecallResult) {
		// Recall results for other loader ids are ignored.
		if (id == _event.emailLoaderId) {
			recallResult = eEmailLoaderRecallResult.FromValue(_event.result)
			// isRecalled and recallDT change only on SUCCESS; a failing result updates only
			// recallResult. isRecalled is never reset to false.
			if (recallResult == eEmailLoaderRecallResult.SUCCESS) {
				isRecalled = true
				recallDT = _event.recalledDT
			}
			eEventRouter.SendEvent(eEventType.EMAIL_LOADER_RECALL_RESULT,
				eEmailLoaderIdPayload(id))
			// Completion comes after the broadcast, so listeners get EMAIL_LOADER_RECALL_RESULT
			// before the COMPLETE state update.
			if (isRecalled) {
				State(eState.COMPLETE)
			}
		}
	}

	// *************************************************************************************************************
	// State
	// *************************************************************************************************************
	private var state: eState = eState.OPEN

	/**
	 * The order is assign, broadcast, then dispatch; entering RECALL_START sends the native
	 * request at once.
	 */
	private fun State(_state: eState) {
		eLog.WARNING(TAG, "[State][$id] $state => $_state")
		state = _state
		eEventRouter.SendEvent(eEventType.EMAIL_LOAD_RECALL_STATE_UPDATE,
			eEmailLoadRecallStateUpdate(id, state))
		when (state) {
			eState.RECALL_START -> {
				// RecallStart's return value is not used; a failed send shows up only through
				// recallStartResult.
				RecallStart()
			}
			eState.FAIL -> OnFail()
			eState.COMPLETE -> {
				Result(eResult.SUCCESS)
				OnComplete()
			}
			else -> {
			}
		}
	}

	/**
	 * A failed send stores FAIL_PARAMETERS and announces it as the start result, as a native
	 * start result is; the operation stays in RECALL_START.
	 */
	private fun RecallStart(): Boolean {
		if (!eCore.EventSend(eJNIEventEmailLoaderRecallStart(id))) {
			eLog.ERROR(TAG, "[RecallStart] failed")
			recallStartResult = eEmailLoaderRecallStartResult.FAIL_PARAMETERS
			eEventRouter.SendEvent(eEventType.EMAIL_LOADER_RECALL_START_RESULT, eEmailLoaderIdPayload(id))
			return false
		}
		return true
	}

	// *************************************************************************************************************
	// Access
	// *************************************************************************************************************
	fun State(): eState = state

	// *************************************************************************************************************
	// BLL
	// *************************************************************************************************************
	private var recallStartResult: eEmailLoaderRecallStartResult = eEmailLoaderRecallStartResult.SUCCESS

	/**
	 * Starts as SUCCESS, so RecallResult() reads SUCCESS before any 619 event arrives;
	 * IsRecalled() stays false until a real SUCCESS arrives.
	 */
	private var recallResult: eEmailLoaderRecallResult = eEmailLoaderRecallResult.SUCCESS

	/**
	 * Set only by a SUCCESS recall result; it decides whether the operation completes.
	 */
	private var isRecalled = false

	/**
	 * 0 until a SUCCESS recall result supplies recalledDT.
	 */
	private var recallDT: Long = 0L

	/**
	 * Returns SUCCESS both before event 618 arrives and after a successful start. The
	 * EMAIL_LOADER_RECALL_START_RESULT event marks when a real value has been stored.
	 */
	fun RecallStartResult(): eEmailLoaderRecallStartResult = recallStartResult

	/**
	 * Only meaningful after EMAIL_LOADER_RECALL_RESULT has been sent for this id.
	 */
	fun RecallResult(): eEmailLoaderRecallResult = recallResult

	fun IsRecalled(): Boolean = isRecalled

	fun RecallDT(): Long = recallDT

	// *************************************************************************************************************
	// Static
	// *************************************************************************************************************
	companion object {
		private const val TAG = "eOperationEmailLoadRecall"
	}
}
