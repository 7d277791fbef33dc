/*
 * Validates a link and asks the native layer for the emails behind it. Start moves to LINK_CHECK,
 * which parses the link with eRDLink. A valid link stores its service name in serviceId and moves
 * to EMAILS_CHECK, which sends eJNIEventEmailLinkCheck; an invalid link ends in
 * FAIL_LINK_NOT_VALID. Native event 603 carries the answer: SUCCESS copies each email's raw text
 * into emails and completes, FAIL_LINK_NOT_VALID fails, and other results are ignored. Every
 * transition is broadcast as EMAIL_LOAD_LINK_CHECK_STATE_UPDATE.
 */
package com.app.stealthmail.api.controls.email.email_loader.operation.sub_operations

import com.app.stealthmail.api.controls.email.email_loader.enums.eEmailLoaderStartResult
import com.app.stealthmail.api.controls.email.email_loader.operation.eSubOperationEmailLoad
import com.app.stealthmail.api.controls.email.types.eRDLink
import com.app.stealthmail.api.eLog
import com.app.stealthmail.api.operation.eOperationOwner
import com.app.stealthmail.eCore
import com.app.stealthmail.events.jni.eJNIEvent
import com.app.stealthmail.events.jni.emails.eJNIEventEmailLinkCheck
import com.app.stealthmail.events.jni.emails.eJNIEventEmailLinkCheckResult
import com.app.stealthmail.events.ui.eEventRouter
import com.app.stealthmail.events.ui.eEventType

class eOperationEmailLoadLinkCheck(_owner: eOperationOwner, val id: Int, val link: String)
    : eSubOperationEmailLoad(_owner) {

	// *************************************************************************************************************
	// Enums
	// *************************************************************************************************************
	enum class eState {
		/**
		 * Initial state before Start; State() takes no action for it beyond logging and
		 * broadcasting.
		 */
		OPEN,
		LINK_CHECK,
		/**
		 * After the request is sent, the operation stays in EMAILS_CHECK until native event 603
		 * arrives.
		 */
		EMAILS_CHECK,
		COMPLETE,
		FAIL,
		/**
		 * Reached either from a failed eRDLink parse or from a native FAIL_LINK_NOT_VALID result;
		 * like FAIL, it calls OnFail.
		 */
		FAIL_LINK_NOT_VALID,
	}

	// *************************************************************************************************************
	// Virtual override
	// *************************************************************************************************************
	override fun Start(): Boolean {
		// No event type is passed to the base Start; this class overrides only the native event
		// handler.
		if (super.Start()) {
			State(eState.LINK_CHECK)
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
		// Event 603 is handled in any state; every other id goes to the base handler.
		when (_event.id) {
			// email link check result
			603 -> {
				OnJNIEventEmailLinkCheckResult(_event.Cast())
			}

			else -> {
				super.OnJNIEventHandle(_event)
			}
		}
	}

	private fun OnJNIEventEmailLinkCheckResult(_event: eJNIEventEmailLinkCheckResult) {
		// FromValue maps the native integer result to eEmailLoaderStartResult.
		val result = eEmailLoaderStartResult.FromValue(_event.result)
		eLog.DEBUG(TAG, "[OnJNIEventEmailLinkOpenResult][$id] result/$result")
		// Results other than SUCCESS and FAIL_LINK_NOT_VALID change nothing, so the operation
		// stays in EMAILS_CHECK.
		when (result) {
			eEmailLoaderStartResult.SUCCESS -> {
				// emails is appended to, never cleared, and keeps only emailRaw from each returned
				// email.
				for (email in _event.emails)
					emails.add(email.emailRaw)
				State(eState.COMPLETE)
			}

			eEmailLoaderStartResult.FAIL_LINK_NOT_VALID -> {
				State(eState.FAIL_LINK_NOT_VALID)
			}

			else -> {
			}
		}
	}

	// *************************************************************************************************************
	// State
	// *************************************************************************************************************
	var state: eState = eState.OPEN
		private set

	/**
	 * The order is assign, broadcast, then dispatch. A valid link runs LINK_CHECK and then
	 * EMAILS_CHECK inside one Start call, followed by FAIL if the send fails.
	 */
	private fun State(_state: eState) {
		eLog.WARNING(TAG, "[State][$id] $state => $_state")
		state = _state
		eEventRouter.SendEvent(eEventType.EMAIL_LOAD_LINK_CHECK_STATE_UPDATE,
			eEmailLoadLinkCheckStateUpdate(id, state))
		when (state) {
			eState.LINK_CHECK -> OnStateLinkCheck()
			eState.EMAILS_CHECK -> OnStateEmailsCheck()

			eState.FAIL, eState.FAIL_LINK_NOT_VALID -> OnFail()
			eState.COMPLETE -> {
				Result(eResult.SUCCESS)
				OnComplete()
			}

			else -> {
			}
		}
	}

	private fun OnStateLinkCheck() {
		val rdLink = eRDLink.Parse(link)
		if (rdLink.IsValid()) {
			// serviceId is set before EMAILS_CHECK, so it keeps its value even if the later check
			// fails.
			serviceId = rdLink.ServiceName()
			State(eState.EMAILS_CHECK)
		} else {
			State(eState.FAIL_LINK_NOT_VALID)
		}
	}

	private fun OnStateEmailsCheck() {
		// A failed send is logged and moves the operation to FAIL.
		if (!eCore.EventSend(eJNIEventEmailLinkCheck(link))) {
			eLog.ERROR(TAG, "Can't check emails for this link")
			State(eState.FAIL)
		}
	}

	// *************************************************************************************************************
	// Data
	// *************************************************************************************************************
	private val emails: MutableList<String> = ArrayList()
	/**
	 * Null until OnStateLinkCheck parses a valid link; it stays null for an invalid link.
	 */
	var serviceId: String? = null
		private set

	// *************************************************************************************************************
	// BLL
	// *************************************************************************************************************
	fun Emails(): List<String> = emails

	// *************************************************************************************************************
	// Static
	// *************************************************************************************************************
	companion object {
		private const val TAG = "eOperationEmailLoadLinkCheck"
	}
}
