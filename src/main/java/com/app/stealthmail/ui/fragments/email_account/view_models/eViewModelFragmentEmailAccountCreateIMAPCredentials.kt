/*
 * Backs the screen where the user enters IMAP credentials for an account-creation operation named
 * by the "operation_id" argument. Init copies the operation's stored address, login, password and
 * SMTP flags into LiveData. If the operation is in S_CREDENTIAL_CHECK_FAILED, Init also publishes
 * a wrong-credentials error, so reopening the screen after a failed check shows the reason.
 * Proceed checks the address and password locally and then passes all six values to
 * CredentialSetup. The only operation update handled is S_FAIL_ALREADY_EXIST, and it is not
 * filtered by operation id.
 */
package com.app.stealthmail.ui.fragments.email_account.view_models

import android.os.Bundle
import android.util.Patterns

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.app.stealthmail.api.controls.accounts.operations.eEmailAccountCreateIMAPStateUpdate
import com.app.stealthmail.api.controls.accounts.operations.eOperationEmailAccountCreateIMAP
import com.app.stealthmail.api.controls.localization.eLczTokens
import com.app.stealthmail.api.eLog
import com.app.stealthmail.eCore
import com.app.stealthmail.events.ui.eEventType
import com.app.stealthmail.events.ui.ePayload
import com.app.stealthmail.ui.view_models.generic.eMutableLiveData
import com.app.stealthmail.ui.view_models.generic.eViewModelFragment
import com.app.stealthmail.utils.eUtilsConst

class eViewModelFragmentEmailAccountCreateIMAPCredentials : eViewModelFragment(eEventType.EMAIL_ACCOUNT_CREATE_IMAP_STATE_UPDATE) {
	companion object {
		private const val TAG = "eViewModelFragmentEmailAccountCreateIMAPCredentials"
	}

	/**
	 * UI_FAIL_* values come from the checks in Proceed. FAIL_ALREADY_EXIST comes only from an
	 * operation state event.
	 */
	enum class eState {
		OPEN,

		UI_FAIL_EMAIL_EMPTY,
		UI_FAIL_EMAIL_INVALID,
		UI_FAIL_PASSWORD_EMPTY,
		FAIL_ALREADY_EXIST,
	}

	private var operationId: Int = -1

	private val stateLiveData: eMutableLiveData<eState> = eMutableLiveData(eState.OPEN)
	private val emailAddressLiveData: eMutableLiveData<String?> = eMutableLiveData(null)
	/**
	 * These starting values (domain off, anonymous SMTP off, SMTP reusing IMAP on) stay in place
	 * when Init finds no matching operation.
	 */
	private val imapUseDomainLiveData: eMutableLiveData<Boolean?> = eMutableLiveData(false)
	private val imapDomainLiveData: eMutableLiveData<String?> = eMutableLiveData(null)
	private val passwordLiveData: eMutableLiveData<String?> = eMutableLiveData(null)
	private val smtpAnonymousLiveData: eMutableLiveData<Boolean?> = eMutableLiveData(false)
	private val smtpUseImapLiveData: eMutableLiveData<Boolean?> = eMutableLiveData(true)
	private val errorLiveData: eMutableLiveData<String?> = eMutableLiveData(null)

	fun ObserveState(_owner: LifecycleOwner, _observer: Observer<eState>) {
		this.stateLiveData.observe(_owner, _observer)
	}

	fun ObserveEmailAddress(_owner: LifecycleOwner, _observer: Observer<String?>) {
		this.emailAddressLiveData.observe(_owner, _observer)
	}

	fun ObserveImapUseDomain(_owner: LifecycleOwner, _observer: Observer<Boolean?>) {
		this.imapUseDomainLiveData.observe(_owner, _observer)
	}

	fun ObserveImapDomain(_owner: LifecycleOwner, _observer: Observer<String?>) {
		this.imapDomainLiveData.observe(_owner, _observer)
	}

	fun ObservePassword(_owner: LifecycleOwner, _observer: Observer<String?>) {
		this.passwordLiveData.observe(_owner, _observer)
	}

	fun ObserveSmtpAnonymous(_owner: LifecycleOwner, _observer: Observer<Boolean?>) {
		this.smtpAnonymousLiveData.observe(_owner, _observer)
	}

	fun ObserveSmtpUseImap(_owner: LifecycleOwner, _observer: Observer<Boolean?>) {
		this.smtpUseImapLiveData.observe(_owner, _observer)
	}

	fun ObserveError(_owner: LifecycleOwner, _observer: Observer<String?>) {
		this.errorLiveData.observe(_owner, _observer)
	}

	override fun Arguments(_args: Bundle?) {
		super.Arguments(_args)

		this.operationId = _args?.getInt("operation_id", -1) ?: -1

		eLog.DEBUG(TAG, "[Arguments] operationId/$operationId")
	}

	override fun Init() {
		super.Init()

		// An invalid id, a missing link or an operation of another type leaves the defaults in
		// place without logging anything.
		if (eUtilsConst.IsValidId(this.operationId)) {
			val operationLink = eCore.Get().AccountsControl().EmailAccountCreateOperationFind(this.operationId)

			if (operationLink != null && operationLink.HasOperation()) {
				val operation = operationLink.Operation()

				if (operation is eOperationEmailAccountCreateIMAP) {
					this.emailAddressLiveData.value = operation.EmailAddress()
					this.imapUseDomainLiveData.value = operation.UseDomain()
					this.imapDomainLiveData.value = operation.ImapUserLogin()
					this.passwordLiveData.value = operation.Password()
					this.smtpAnonymousLiveData.value = operation.SmtpAnonymous()
					this.smtpUseImapLiveData.value = operation.SmtpUseImap()

					eLog.DEBUG(TAG, "[Init] operation.State()/${operation.State()}")

					if (operation.State() == eOperationEmailAccountCreateIMAP.eState.S_CREDENTIAL_CHECK_FAILED) {
						// This is the only place errorLiveData is written, so the message reflects
						// the operation state at Init time.
						this.errorLiveData.value = eLczTokens.Error.WRONG_CREDENTIALS_CONFIG.Get()
					}
				}
			}
		}
	}

	/**
	 * The email and password checks run in order and stop at the first failure. _imapUserLogin is
	 * passed on unchecked whatever _useDomain is, and a password of only spaces passes
	 * isNullOrEmpty.
	 */
	fun Proceed(_emailAddress: String?, _useDomain: Boolean, _imapUserLogin: String?, _password: String?, _smtpAnonymous: Boolean, _smtpUseImap: Boolean) {
		if (_emailAddress.isNullOrBlank()) {
			this.State(eState.UI_FAIL_EMAIL_EMPTY)

			return
		}

		if (!Patterns.EMAIL_ADDRESS.matcher(_emailAddress).matches()) {
			this.State(eState.UI_FAIL_EMAIL_INVALID)

			return
		}

		if (_password.isNullOrEmpty()) {
			this.State(eState.UI_FAIL_PASSWORD_EMPTY)

			return
		}

		// The operation is looked up again on each submit and not kept from Init. If it has been
		// removed or its id is -1, the submit does nothing and nothing is logged.
		val operationLink = eCore.Get().AccountsControl().EmailAccountCreateOperationFind(this.operationId)

		if (operationLink != null && operationLink.HasOperation()) {
			val operation = operationLink.Operation()

			if (operation is eOperationEmailAccountCreateIMAP) {
				operation.CredentialSetup(_emailAddress, _useDomain, _imapUserLogin, _password, _smtpAnonymous, _smtpUseImap)
			}
		}
	}

	override fun OnEvent(_event: eEventType, _payload: ePayload?) {
		when (_event) {
			eEventType.EMAIL_ACCOUNT_CREATE_IMAP_STATE_UPDATE -> this.OnEventEmailAccountCreateIMAPStateUpdate(_payload!!.Cast<eEmailAccountCreateIMAPStateUpdate>())

			else -> super.OnEvent(_event, _payload)
		}
	}

	private fun OnEventEmailAccountCreateIMAPStateUpdate(_event: eEmailAccountCreateIMAPStateUpdate) {
		// The update's id is not compared with operationId, so S_FAIL_ALREADY_EXIST from any IMAP
		// creation operation sets this screen's state. All other states are ignored.
		when (_event.state) {
			eOperationEmailAccountCreateIMAP.eState.S_FAIL_ALREADY_EXIST -> this.State(eState.FAIL_ALREADY_EXIST)

			else -> {}
		}
	}

	/**
	 * Every screen state change goes through here and is logged as an old-to-new transition.
	 */
	private fun State(_state: eState) {
		eLog.DEBUG(TAG, "[State] ${this.stateLiveData.value} => $_state")

		this.stateLiveData.value = _state
	}
}
