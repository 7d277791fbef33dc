/*
 * Drives the screen where the user enters Exchange (EWS) credentials for an account-creation
 * operation that the accounts control already holds. Arguments must run before Init, because Init
 * needs the operation id that Arguments reads. Init then finds the operation and fills the
 * LiveData fields with its stored values. SettingsEWSUpdate checks the input and passes it to the
 * operation's CredentialSetup. Operation progress arrives as EMAIL_ACCOUNT_CREATE_EWS_STATE_UPDATE
 * events and is turned into this screen's eState, so one state LiveData carries both local input
 * errors and server results.
 */
package com.app.stealthmail.ui.fragments.email_account.view_models

import android.os.Bundle
import android.util.Patterns

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.app.stealthmail.api.controls.accounts.operations.eEmailAccountCreateEWSStateUpdate
import com.app.stealthmail.api.controls.accounts.operations.eOperationEmailAccountCreateExchange
import com.app.stealthmail.api.eLog
import com.app.stealthmail.eCore
import com.app.stealthmail.events.ui.eEventType
import com.app.stealthmail.events.ui.ePayload
import com.app.stealthmail.ui.view_models.generic.eMutableLiveData
import com.app.stealthmail.ui.view_models.generic.eViewModelFragment
import com.app.stealthmail.utils.eUtilsConst

class eViewModelFragmentEmailAccountCreateExchange : eViewModelFragment(eEventType.EMAIL_ACCOUNT_CREATE_EWS_STATE_UPDATE) {
	companion object {
		private const val TAG: String = "eViewModelFragmentEmailAccountCreateExchange"
	}

	/**
	 * UI_FAIL_* values come from the local input checks in SettingsEWSUpdate, while
	 * WAIT_SERVER_URL and the FAIL_* values come only from operation state events.
	 */
	enum class eState {
		OPEN,

		UI_FAIL_EMAIL_ADDRESS_EMPTY,
		UI_FAIL_EMAIL_ADDRESS_INVALID,
		UI_FAIL_PASSWORD_EMPTY,
		UI_FAIL_EWS_URL_EMPTY,

		WAIT_SERVER_URL,

		FAIL_CONNECT_BY_UNKNOWN,
		FAIL_CONNECT_BY_CONNECT,
		FAIL_CONNECT_BY_SERVICE,
		FAIL_CONNECT_VALID_NAME_OR_PASSWORD,
		FAIL_EMAIL_ALREADY_EXIST,
	}

	/**
	 * Holds -1 when no usable id was passed, which makes Init log an error and return, and makes
	 * SettingsEWSUpdate skip submitting.
	 */
	private var operationId: Int = -1
	// Id of the inner EWS operation whose state updates are followed
	private var operationIdEWS: Int = -1

	private val stateLiveData: eMutableLiveData<eState> = eMutableLiveData(eState.OPEN)
	private val emailAddressLiveData: eMutableLiveData<String?> = eMutableLiveData(null)
	private val serverURLLiveData: eMutableLiveData<String?> = eMutableLiveData(null)
	private val domainUserNameLiveData: eMutableLiveData<String?> = eMutableLiveData(null)
	private val passwordLiveData: eMutableLiveData<String?> = eMutableLiveData(null)
	private val errorLiveData: eMutableLiveData<String?> = eMutableLiveData(null)

	fun ObserveEmailAddress(_owner: LifecycleOwner, _observer: Observer<String?>) {
		emailAddressLiveData.observe(_owner, _observer)
	}

	fun ObserveServerURL(_owner: LifecycleOwner, _observer: Observer<String?>) {
		serverURLLiveData.observe(_owner, _observer)
	}

	fun ObserveDomainUserName(_owner: LifecycleOwner, _observer: Observer<String?>) {
		domainUserNameLiveData.observe(_owner, _observer)
	}

	fun ObservePassword(_owner: LifecycleOwner, _observer: Observer<String?>) {
		passwordLiveData.observe(_owner, _observer)
	}

	fun ObserveError(_owner: LifecycleOwner, _observer: Observer<String?>) {
		errorLiveData.observe(_owner, _observer)
	}

	fun ObserveState(_owner: LifecycleOwner, _observer: Observer<eState>) {
		stateLiveData.observe(_owner, _observer)
	}

	override fun Arguments(_args: Bundle?) {
		super.Arguments(_args)

		// Both a missing bundle and a missing key give -1.
		this.operationId = _args?.getInt("operation_id", -1) ?: -1

		eLog.DEBUG(TAG, "[Arguments] operationId/$operationId")
	}

	override fun Init() {
		super.Init()

		if (eUtilsConst.IsNotValidId(this.operationId)) {
			eLog.ERROR(TAG, "[Init] failed")

			return
		}

		val operationLink = eCore.Get().AccountsControl().EmailAccountCreateOperationFind(this.operationId)

		if (operationLink == null) {
			eLog.ERROR(TAG, "[Init] failed - operation not found")

			return
		}

		// A link that holds no operation leaves every field null, and nothing is logged.
		if (operationLink.HasOperation()) {
			val operation = operationLink.Operation()

			if (operation is eOperationEmailAccountCreateExchange) {
				this.emailAddressLiveData.value = operation.EmailAddress()
				this.serverURLLiveData.value = operation.ServerAddress()
				this.domainUserNameLiveData.value = operation.DomainUserName()
				this.passwordLiveData.value = operation.Password()
			}
			else {
				eLog.ERROR(TAG, "[Init] failed - internal operation wrong type")
			}
		}
	}

	fun SettingsEWSUpdate(
		_emailAddress: String?,
		_serverURL: String?,
		_domainUserName: String?,
		_password: String?
	) {
		// The checks run in this order and stop at the first failure. For example, a blank address
		// with an empty password reports only UI_FAIL_EMAIL_ADDRESS_EMPTY.
		if (_emailAddress.isNullOrBlank()) {
			this.State(eState.UI_FAIL_EMAIL_ADDRESS_EMPTY)

			return
		}

		if (!Patterns.EMAIL_ADDRESS.matcher(_emailAddress).matches()) {
			this.State(eState.UI_FAIL_EMAIL_ADDRESS_INVALID)

			return
		}

		// isNullOrEmpty lets a password made only of spaces through, while the address check above
		// uses isNullOrBlank.
		if (_password.isNullOrEmpty()) {
			this.State(eState.UI_FAIL_PASSWORD_EMPTY)

			return
		}

		// The server URL is only required once the operation has asked for it
		if (this.stateLiveData.value == eState.WAIT_SERVER_URL || this.stateLiveData.value == eState.UI_FAIL_EWS_URL_EMPTY) {
			// Because UI_FAIL_EWS_URL_EMPTY is also tested, the URL stays required on the next
			// attempt. In OPEN or any FAIL_* state, a null or blank URL is passed on unchanged.
			if (_serverURL.isNullOrBlank()) {
				this.State(eState.UI_FAIL_EWS_URL_EMPTY)

				return
			}
		}

		// With an invalid id, input that passed every check is dropped without a log entry.
		if (eUtilsConst.IsValidId(this.operationId)) {
			val operationLink = eCore.Get().AccountsControl().EmailAccountCreateOperationFind(this.operationId)

			if (operationLink == null) {
				eLog.ERROR(TAG, "[SettingsEWSUpdate] failed - operation not found")

				return
			}

			if (operationLink.HasOperation()) {
				val operation = operationLink.Operation()

				if (operation is eOperationEmailAccountCreateExchange) {
					// This is set before CredentialSetup, so updates caused by this submit pass
					// the id check in OnEventEmailAccountCreateEWSStateUpdate. Until the first
					// submit it stays -1.
					this.operationIdEWS = operation.id

					operation.CredentialSetup(_emailAddress, _serverURL, _domainUserName, _password)
				}
				else {
					eLog.ERROR(TAG, "[SettingsEWSUpdate] wrong operation type")
				}
			}
		}
	}

	override fun OnEvent(_event: eEventType, _payload: ePayload?) {
		when (_event) {
			// The payload is force-unwrapped, so a null payload for this event throws
			// NullPointerException.
			eEventType.EMAIL_ACCOUNT_CREATE_EWS_STATE_UPDATE -> this.OnEventEmailAccountCreateEWSStateUpdate(_payload!!.Cast<eEmailAccountCreateEWSStateUpdate>())

			else -> super.OnEvent(_event, _payload)
		}
	}

	private fun OnEventEmailAccountCreateEWSStateUpdate(_event: eEmailAccountCreateEWSStateUpdate) {
		// Updates from any other operation are ignored, and so is every update received before the
		// first submit.
		if (_event.id == this.operationIdEWS) {
			eLog.DEBUG(TAG, "[OnEventEmailAccountCreateEWSStateUpdate] state/${_event.state}")

			// Operation states not listed here leave the screen state unchanged.
			when (_event.state) {
				eOperationEmailAccountCreateExchange.eState.S_WAIT_FOR_EWS_URL -> this.State(eState.WAIT_SERVER_URL)

				eOperationEmailAccountCreateExchange.eState.S_FAIL_CONNECT_UNKNOWN -> this.State(eState.FAIL_CONNECT_BY_UNKNOWN)
				eOperationEmailAccountCreateExchange.eState.S_FAIL_CONNECT_BY_CONNECT -> this.State(eState.FAIL_CONNECT_BY_CONNECT)
				eOperationEmailAccountCreateExchange.eState.S_FAIL_CONNECT_BY_SERVICE -> this.State(eState.FAIL_CONNECT_BY_SERVICE)
				eOperationEmailAccountCreateExchange.eState.S_FAIL_CONNECT_NAME_OR_PASSWORD -> this.State(eState.FAIL_CONNECT_VALID_NAME_OR_PASSWORD)
				eOperationEmailAccountCreateExchange.eState.S_FAIL_ALREADY_EXIST -> this.State(eState.FAIL_EMAIL_ALREADY_EXIST)

				else -> {}
			}
		}
	}

	/**
	 * All screen state changes go through here, so each transition is logged with its old and new
	 * value.
	 */
	private fun State(_state: eState) {
		eLog.DEBUG(TAG, "[State] ${this.stateLiveData.value} => $_state")

		this.stateLiveData.value = _state
	}
}
