/*
 * Makes sure the IMAP connection of the account with the given address is up, and asks the native
 * layer to connect when it is not. Start hands the base Start the IMAP connection state update
 * event type, which OnEvent then handles, and moves to EMAIL_ACCOUNT_CHECK_CONNECT. State()
 * records each transition, broadcasts it as EMAIL_LOAD_CONNECTION_CHECK_STATE_UPDATE and runs the
 * work for the new state. An account that is already CONNECTED completes at once. Otherwise the
 * operation waits in EMAIL_ACCOUNT_CONNECTION_WAIT until an update for the same address reports
 * CONNECTED or one of the failing connection states.
 */
package com.app.stealthmail.api.controls.email.email_loader.operation.sub_operations

import com.app.stealthmail.api.controls.accounts.email_account.eEmailAccount
import com.app.stealthmail.api.controls.accounts.email_account.enums.eEmailAccountConnectionState
import com.app.stealthmail.api.controls.email.email_loader.operation.eSubOperationEmailLoad
import com.app.stealthmail.api.eLog
import com.app.stealthmail.api.operation.eOperationOwner
import com.app.stealthmail.eCore
import com.app.stealthmail.events.jni.emails.eJNIEventEmailLoaderIMAPConnect
import com.app.stealthmail.events.ui.eEventRouter
import com.app.stealthmail.events.ui.eEventType
import com.app.stealthmail.events.ui.ePayload

class eOperationEmailLoadConnectionCheck(_owner: eOperationOwner, val id: Int,
                                         val emailAddress: String?)
    : eSubOperationEmailLoad(_owner) {

	// *************************************************************************************************************
	// Enums
	// *************************************************************************************************************
	enum class eState {
		/**
		 * Initial state before Start. For OPEN and EMAIL_ACCOUNT_CONNECTION_WAIT, State() only
		 * logs and broadcasts.
		 */
		OPEN,
		EMAIL_ACCOUNT_CHECK_CONNECT,
		EMAIL_ACCOUNT_CONNECTION_WAIT,
		/**
		 * Entering COMPLETE sets the SUCCESS result and then calls OnComplete.
		 */
		COMPLETE,
		/**
		 * FAIL comes from Stop or a failed native send, and FAIL_EMAIL_ACCOUNT_CONNECTION from a
		 * missing account or a failing connection state. Both call OnFail.
		 */
		FAIL,
		FAIL_EMAIL_ACCOUNT_CONNECTION,
	}

	// *************************************************************************************************************
	// Virtual override
	// *************************************************************************************************************
	override fun Start(): Boolean {
		// The state changes only when the base Start returns true; on false the operation stays
		// OPEN.
		if (super.Start(eEventType.EMAIL_ACCOUNT_IMAP_CONNECTION_STATE_UPDATE)) {
			State(eState.EMAIL_ACCOUNT_CHECK_CONNECT)
			return true
		}
		return false
	}

	override fun Stop() {
		// The STOPPED result is set before the FAIL transition runs OnFail, and the base Stop runs
		// after both.
		Result(eResult.STOPPED)
		State(eState.FAIL)
		super.Stop()
	}

	// *************************************************************************************************************
	// Events
	// *************************************************************************************************************
	override fun OnEvent(_event: eEventType, _payload: ePayload?) {
		when (_event) {
			eEventType.EMAIL_ACCOUNT_IMAP_CONNECTION_STATE_UPDATE -> {
				// The payload is cast to eEmailAccount; a null payload makes the !! throw.
				OnEventEmailAccountConnectionStateUpdate(_payload!!.Cast())
			}

			else -> {
				super.OnEvent(_event, _payload)
			}
		}
	}

	private fun OnEventEmailAccountConnectionStateUpdate(_emailAccount: eEmailAccount) {
		eLog.DEBUG(TAG, "[OnEventEmailAccountConnectionStateUpdate][$id]")
		// Updates for other addresses, or updates arriving outside EMAIL_ACCOUNT_CONNECTION_WAIT,
		// are ignored, so an update after COMPLETE or FAIL causes no second transition.
		if (emailAddress == _emailAccount.EmailAddress() &&
			state == eState.EMAIL_ACCOUNT_CONNECTION_WAIT) {
			eLog.DEBUG(TAG, "[OnEventEmailAccountConnectionStateUpdate][$id] " +
					"state/${_emailAccount.IMAPConnectionState()}")
			// A connection state missing from both branches changes nothing, and the operation
			// keeps waiting for the next update.
			when (_emailAccount.IMAPConnectionState()) {
				eEmailAccountConnectionState.CONNECTED -> {
					State(eState.COMPLETE)
				}

				eEmailAccountConnectionState.CONNECT_FAIL,
				eEmailAccountConnectionState.OFF,
				eEmailAccountConnectionState.WAIT_FOR_REDIRECT_URL_WITH_TOKEN,
				eEmailAccountConnectionState.CHECKING_REDIRECT_URL_WITH_TOKEN,
				eEmailAccountConnectionState.DISCONNECTED -> {
					State(eState.FAIL_EMAIL_ACCOUNT_CONNECTION)
				}

				else -> {
				}
			}
		}
	}

	// *************************************************************************************************************
	// State
	// *************************************************************************************************************
	private var state: eState = eState.OPEN

	/**
	 * The order is assign, broadcast, then dispatch. Dispatch can call State again, so for an
	 * account that is already connected, listeners get EMAIL_ACCOUNT_CHECK_CONNECT first and then
	 * COMPLETE.
	 */
	private fun State(_state: eState) {
		eLog.WARNING(TAG, "[State][$id] $state => $_state")
		state = _state
		eEventRouter.SendEvent(eEventType.EMAIL_LOAD_CONNECTION_CHECK_STATE_UPDATE,
			eEmailLoadConnectionCheckStateUpdate(id, state))
		when (state) {
			eState.EMAIL_ACCOUNT_CHECK_CONNECT -> OnStateEmailAccountCheckConnection()

			eState.FAIL, eState.FAIL_EMAIL_ACCOUNT_CONNECTION -> OnFail()
			eState.COMPLETE -> {
				Result(eResult.SUCCESS)
				OnComplete()
			}

			else -> {
			}
		}

	}

	private fun OnStateEmailAccountCheckConnection() {
		eLog.DEBUG(TAG, "[OnStateEmailAccountCheckConnection]")
		// If no account matches, the operation fails as a connection failure, which the screens show.
		val emailAccount = eCore.Get().AccountsControl().EmailAccountFind(emailAddress)
		if (emailAccount != null) {
			// An account that is already CONNECTED completes without any native request.
			when (emailAccount.IMAPConnectionState()) {
				eEmailAccountConnectionState.CONNECTED -> {
					eLog.DEBUG(TAG, "[OnStateEmailAccountCheckConnection][$id] CONNECTED")
					State(eState.COMPLETE)
				}

				else -> {
					eLog.DEBUG(TAG, "[OnStateEmailAccountCheckConnection][$id] send JNI request")
					// The wait state is set before the request is sent, so it is already in place
					// when a reply arrives. A failed send then moves on to FAIL.
					State(eState.EMAIL_ACCOUNT_CONNECTION_WAIT)
					// The !! throws if emailAddress is null.
					if (!eCore.EventSend(eJNIEventEmailLoaderIMAPConnect(id, emailAddress!!))) {
						eLog.ERROR(TAG, "Can't send imap connect to JNI")
						State(eState.FAIL)
					}
				}
			}
		} else {
			eLog.ERROR(TAG, "[OnStateEmailAccountCheckConnection][$id] no account found")
			State(eState.FAIL_EMAIL_ACCOUNT_CONNECTION)
		}
	}

	// *************************************************************************************************************
	// Access
	// *************************************************************************************************************
	fun State(): eState = state

	// *************************************************************************************************************
	// Static
	// *************************************************************************************************************
	companion object {
		private const val TAG = "eOperationEmailLoadConnectionCheck"
	}
}
