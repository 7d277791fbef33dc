/*
 * Backs the approve-code entry screen of a StealthMail account authorization. Init finds the
 * authorization operation named by the "operation_id" argument and keeps its current sub operation
 * only if it is an approve-code one, then publishes that sub operation's masked phone number. The
 * user's code goes through ApproveCodeApply. It submits the code to that sub operation or, once a
 * failure event has asked for a restart, restarts the sub operation instead. Approve-code state
 * events for the same operation id become the error text, warning text and restart flag that the
 * fragment observes.
 */
package com.app.stealthmail.ui.fragments.sm_account.view_models

import android.os.Bundle

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.app.stealthmail.api.controls.accounts.email_account.operations.sm_account_authorize.sub_operations.eOperationSMAccountAuthorizeApproveCode
import com.app.stealthmail.api.controls.accounts.email_account.operations.sm_account_authorize.sub_operations.eSMAccountAuthorizationApproveCodeStateUpdate
import com.app.stealthmail.api.controls.localization.eLczTokens
import com.app.stealthmail.api.eLog
import com.app.stealthmail.eCore
import com.app.stealthmail.events.ui.eEventType
import com.app.stealthmail.events.ui.ePayload
import com.app.stealthmail.ui.fragments.generic.view_models.eViewModelFragmentWithSMAccount
import com.app.stealthmail.ui.view_models.generic.eMutableLiveData
import com.app.stealthmail.utils.eUtilsFormatting

class eViewModelFragmentSMAccountAuthorizeApproveCode : eViewModelFragmentWithSMAccount(
    eEventType.SM_ACCOUNT_AUTHORIZATION_APPROVE_CODE_STATE_UPDATE
) {
    /**
     * Defaults to -1 when no argument is given; state events for any other operation id are
     * dropped.
     */
    private var operationId = -1
    /**
     * Holds the approve-code sub operation found in Init; it stays null when the account, the
     * operation or a sub operation of that type is missing, and then ApproveCodeApply does nothing
     * beyond validation.
     */
    private var operation: eOperationSMAccountAuthorizeApproveCode? = null


    companion object {
        private const val TAG = "eViewModelFragmentSMAccountAuthorizeApproveCode"
    }


    //#################### LIFECYCLE ####################
    override fun Arguments(_args: Bundle?) {
        super.Arguments(_args)
        _args?.also {
            operationId = it.getInt("operation_id", -1)
        }
    }

    override fun Init() {
        super.Init()

        eLog.DEBUG(TAG, "[Init]")
        super.Init()

        // Without an email address no lookup is tried, so operation stays null.
        if (EmailAddress().isNullOrEmpty()) {
            eLog.ERROR(TAG, "[Init] emailAddress/${EmailAddress()}")
            return
        }

        eCore.Get().AccountsControl().EmailAccountFind(EmailAddress())?.also { emailAccount ->
            val operation = emailAccount.OperationAuthorizationFind(operationId)
            operation?.also {
                //only an approve code sub operation is handled here
                val suboperation = it.SubOperation()
                // Any other kind of current sub operation is left alone, and this screen then has
                // no operation to act on.
                if (suboperation is eOperationSMAccountAuthorizeApproveCode) {
                    this.operation = suboperation
                    phoneNumberLiveData.value = this.operation!!.PhoneNumberMaskForApproveCode()
                }
            }
        }

        // The missing case is only logged; the screen keeps running and the phone number stays
        // null.
        if (operation == null) {
            eLog.ERROR(TAG, "[Init] operation/$operationId NOT found")
            return
        }
        eLog.DEBUG(TAG, "[Init] operation/$operationId found")
    }
    //#################### LIFECYCLE ####################


    //#################### INTERACTION ####################
    private val errorLiveData = eMutableLiveData<String>(null)
    fun ObserveError(
        _owner: LifecycleOwner,
        _observer: Observer<String>
    ) = errorLiveData.observe(_owner, _observer)

    private val warningTextLiveData = eMutableLiveData<String>(null)
    fun ObserveWarning(
        _owner: LifecycleOwner,
        _observer: Observer<String>
    ) = warningTextLiveData.observe(_owner, _observer)

    private val phoneNumberLiveData = eMutableLiveData<String>(null)
    fun ObservePhoneNumber(
        _owner: LifecycleOwner,
        _observer: Observer<String>
    ) = phoneNumberLiveData.observe(_owner, _observer)

    private val restartRequireLiveData = eMutableLiveData<Boolean>(false)
    /**
     * The flag starts false; failure events set it to true, and ApproveCodeApply clears it when it
     * performs the restart.
     */
    fun ObserveRestartRequest(
        _owner: LifecycleOwner,
        _observer: Observer<Boolean>
    ) = restartRequireLiveData.observe(_owner, _observer)

    fun ApproveCodeApply(_approveCode: String?) {
        // While a restart is pending the entered code is ignored: the flag is cleared and the sub
        // operation restarted, so the next call goes back to submitting codes.
        if (restartRequireLiveData.value!!) {
            restartRequireLiveData.value = false
            operation?.Restart()
        } else {
            // Codes that are null, blank or shorter than six characters are rejected before they
            // reach the operation: "12345" gives the not-valid error and "123456" is passed on.
            // Longer codes and non-digit characters are not checked here.
            if (_approveCode.isNullOrBlank() || (_approveCode.length < 6)) {
                errorLiveData.value = eLczTokens.RDAccountPasswordForgot.APPROVE_CODE_NOT_VALID.Get()
                return
            }
            operation?.ApproveCodeSetup(_approveCode)
        }
    }
    //#################### INTERACTION ####################


    //#################### EVENTS ####################
    override fun OnEvent(_event: eEventType, _payload: ePayload?) {
        // The payload is asserted non-null and cast to the approve-code update; other events go to
        // the base class.
        when (_event) {
            eEventType.SM_ACCOUNT_AUTHORIZATION_APPROVE_CODE_STATE_UPDATE -> OnEventAuthorizationStateUpdate(
                _payload!!.Cast()
            )
            else -> super.OnEvent(_event, _payload) //process basic events
        }
    }

    private fun OnEventAuthorizationStateUpdate(_event: eSMAccountAuthorizationApproveCodeStateUpdate) {
        // Updates belonging to other authorization operations are ignored.
        if (_event.operationId != operationId) return

        // A single wrong try only shows an error and leaves the restart flag as it is. The lock, a
        // temporarily invalid service, an enter failure and a connection failure all set the flag,
        // so the next apply restarts the sub operation.
        when (_event.state) {
            eOperationSMAccountAuthorizeApproveCode.eState.APPROVE_CODE_PROCESSING_FAIL_BY_BRUTE_FORCE_TRY -> {
                errorLiveData.value = eLczTokens.Error.WRONG_VERIFICATION_CODE.Get()
            }

            eOperationSMAccountAuthorizeApproveCode.eState.APPROVE_CODE_PROCESSING_FAIL_BY_BRUTE_FORCE -> {
                operation?.also {
                    // The warning carries the time of the next allowed try, formatted from the sub
                    // operation's NextTryAvailableDateTime; the restart flag is set even when no
                    // operation is cached.
                    WarningTexUpdate(eLczTokens.Hint.BRUTE_FORCE.Get(eUtilsFormatting.TimestampToStringFull(it.NextTryAvailableDateTime())))
                }
                restartRequireLiveData.value = true
            }
            eOperationSMAccountAuthorizeApproveCode.eState.APPROVE_CODE_PROCESSING_FAIL_BY_SERVICE_TEMPORARY_INVALID -> {
                restartRequireLiveData.value = true
                WarningTexUpdate(eLczTokens.Error.RD_ACCOUNT_ENTER_FAIL_SERVICE_TEMPORARY_UNAVAILABLE.Get())
            }
            // Looks up the account and authorization operation again through eCore; the warning
            // comes from the authorization operation's enter-fail result, not from the
            // approve-code sub operation.
            eOperationSMAccountAuthorizeApproveCode.eState.FAIL_ENTER -> {
                //access to models through eCore
                eCore.Get().AccountsControl().EmailAccountFind(EmailAddress())?.also { emailAccount ->
                    val operation = emailAccount.OperationAuthorizationFind(operationId)
                    operation?.also {
                        WarningTexUpdate(operation.EnterFailResult().Lcz(emailAccount.EmailAddress(), ServiceName()))
                    }
                }
                restartRequireLiveData.value = true
            }
            eOperationSMAccountAuthorizeApproveCode.eState.FAIL_CONNECT -> {
                WarningTexUpdate(eLczTokens.Hint.RD_CONNECTION.Get())
                restartRequireLiveData.value = true
            }

            else -> eLog.DEBUG(TAG, "[OnEventAuthorizationStateUpdate] state/${_event.state} skipped")
        }
    }
    //#################### EVENTS ####################


    //#################### PRIVATE ####################
    private fun WarningTexUpdate(_warning: String?) {
        eLog.WARNING(TAG, "[ErrorTextUpdate] _warning/$_warning")
        warningTextLiveData.value = _warning
    }
    //#################### PRIVATE ####################
}
