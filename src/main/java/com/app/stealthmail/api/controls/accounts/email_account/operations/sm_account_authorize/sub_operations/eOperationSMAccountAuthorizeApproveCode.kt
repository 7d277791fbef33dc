/*
 * Runs the approve-code step of an account authorization as a local state machine.
 * ApproveCodeSetup and Restart send requests through eCore.EventSend, and OnStateUpdate turns each
 * reported authorization state, read together with the previous one, into an eState. Every change
 * goes through the private State setter. The setter stores the value and publishes an approve-code
 * update carrying the id, address, service name and state. It then hands COMPLETE to OnComplete
 * and FAIL to OnFail. The phone mask and next-try time come from service updates and are read back
 * through the getters.
 */
package com.app.stealthmail.api.controls.accounts.email_account.operations.sm_account_authorize.sub_operations

import com.app.stealthmail.api.controls.accounts.email_account.operations.sm_account_authorize.eSubOperationSMAccountAuthorize
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.enums.eRDAccountApproveCodeCheckResult
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.enums.eRDAccountAuthorizationChangeStartResult
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.enums.eRDAccountAuthorizationCheckResult
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.enums.eRDAccountAuthorizationEnterFailReason
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.enums.eRDAccountAuthorizationPasswordSetResult
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.enums.eRDAccountAuthorizationRestoreStartResult
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.enums.eRDAccountAuthorizationState
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.enums.eSMAccountServiceState
import com.app.stealthmail.api.eLog
import com.app.stealthmail.api.enums.eAntiBruteForceResult
import com.app.stealthmail.api.operation.eOperationOwner
import com.app.stealthmail.eCore
import com.app.stealthmail.events.jni.sm_account.eJNIEventSMAccountAuthorizationApproveCodeSetup
import com.app.stealthmail.events.jni.sm_account.eJNIEventSMAccountAuthorizationStop
import com.app.stealthmail.events.ui.eEventRouter
import com.app.stealthmail.events.ui.eEventType

class eOperationSMAccountAuthorizeApproveCode : eSubOperationSMAccountAuthorize
{
  companion object
  {
    private const val TAG = "eOperationSMAccountAuthorizeApproveCode"
  }

  enum class eState
  {
    OPEN, STARTING, APPROVE_CODE_PROCESSING, APPROVE_CODE_PROCESSING_FAIL_BY_SERVICE_TEMPORARY_INVALID,
    APPROVE_CODE_PROCESSING_FAIL_BY_BRUTE_FORCE_TRY, APPROVE_CODE_PROCESSING_FAIL_BY_BRUTE_FORCE,
    PASSWORD_RESTORE_APPROVE_CODE_WAIT, PASSWORD_RESTORE_APPROVE_CODE_PROCESSING, PASSWORD_RESTORE_PASSWORD_SET_WAIT,
    PASSWORD_SET, COMPLETE, FAIL, FAIL_CONNECT, FAIL_ENTER, RESTARTING
  }

  val id: Int
  val emailAddress: String
  var serviceName: String
  // Stays null until a WAIT_APPROVE_CODE update that does not follow START_APPROVE_CODE;
  // approve-code errors leave the earlier mask in place.
  private var phoneNumberMaskForApproveCode: String? = null
  // Overwritten by every OnStateUpdate; OnApproveCodeError treats 0 as no known next-try time.
  private var nextTryAvailableDateTime: Long = 0
  // Keeps the reason from the last ENTER_FAIL that did not follow START_APPROVE_CODE; it is
  // SUCCESS until then.
  private var enterFailResult: eRDAccountAuthorizationEnterFailReason = eRDAccountAuthorizationEnterFailReason.SUCCESS
  private var state: eState = eState.OPEN

  constructor(_owner: eOperationOwner, id: Int, emailAddress: String, serviceName: String) : super(_owner)
  {
    this.id = id
    this.emailAddress = emailAddress
    this.serviceName = serviceName
  }

  // Moves to APPROVE_CODE_PROCESSING as soon as the send is accepted, before the service reports
  // START_APPROVE_CODE; a rejected send goes to FAIL, and the setter then calls OnFail.
  fun ApproveCodeSetup(_approveCode: String)
  {
    if (eCore.EventSend(eJNIEventSMAccountAuthorizationApproveCodeSetup(id, _approveCode)))
    {
      State(eState.APPROVE_CODE_PROCESSING)
    } else
    {
      eLog.ERROR(TAG, "[ApproveCodeSetup][$id] failed")
      State(eState.FAIL)
    }
  }

  // A non-null name is stored before the stop request, so the RESTARTING update already carries
  // it; OnComplete is called directly because the setter calls it only for COMPLETE.
  fun Restart(_serviceName: String? = null)
  {
    eLog.DEBUG(TAG, "[Restart][$id] _serviceName/$_serviceName")
    if (_serviceName != null)
      serviceName = _serviceName
    if (eCore.EventSend(eJNIEventSMAccountAuthorizationStop(id)))
    {
      State(eState.RESTARTING)
      OnComplete()
    } else
    {
      eLog.DEBUG(TAG, "[Restart][$id] failed")
      State(eState.FAIL)
    }
  }

  fun State(): eState
  {
    return state
  }

  fun PhoneNumberMaskForApproveCode(): String?
  {
    return phoneNumberMaskForApproveCode
  }

  fun NextTryAvailableDateTime(): Long
  {
    return nextTryAvailableDateTime
  }

  override fun OnStateUpdate(_state: eRDAccountAuthorizationState, _statePrev: eRDAccountAuthorizationState, _serviceState: eSMAccountServiceState, _enterResult: eRDAccountAuthorizationEnterFailReason,
                             _bruteForceResult: eAntiBruteForceResult, _approveCodeResult: eRDAccountApproveCodeCheckResult,
                             _authSetResult: eRDAccountAuthorizationPasswordSetResult, _authCheckResult: eRDAccountAuthorizationCheckResult,
                             _authChangeResult: eRDAccountAuthorizationChangeStartResult,
                             _authRestoreResult: eRDAccountAuthorizationRestoreStartResult, _phoneNumberMaskForApproveCode: String?,
                             _nextTryAvailableDateTime: Long, _versionRequired: String?, _versionRecommended: String?)
  {
    // Assigned before the branches so that OnApproveCodeError, reached later in this same call,
    // judges this update's value.
    nextTryAvailableDateTime = _nextTryAvailableDateTime
    when (_state)
    {
      eRDAccountAuthorizationState.START_APPROVE_CODE ->
      {
        State(eState.APPROVE_CODE_PROCESSING)
      }
      eRDAccountAuthorizationState.WAIT_APPROVE_CODE ->
      {
        // The previous state decides the meaning: after START_AUTH_RESTORE it is a restore-code
        // wait, after START_APPROVE_CODE it is handled as a code error, and otherwise it is a
        // fresh wait.
        when (_statePrev)
        {
          eRDAccountAuthorizationState.START_AUTH_RESTORE ->
          {
            eLog.DEBUG(TAG, "[OnSMAccountAuthorizationStateUpdate][$id] restore started")
            phoneNumberMaskForApproveCode = _phoneNumberMaskForApproveCode
            State(eState.PASSWORD_RESTORE_APPROVE_CODE_WAIT)
          }
          eRDAccountAuthorizationState.START_APPROVE_CODE ->
          {
            OnApproveCodeError(_approveCodeResult, _bruteForceResult)
          }
          else ->
          {
            phoneNumberMaskForApproveCode = _phoneNumberMaskForApproveCode
            State(eState.STARTING)
          }
        }
      }
      eRDAccountAuthorizationState.ENTER_FAIL ->
      {
        when (_statePrev)
        {
          // A failure right after submitting a code goes through the code-error path instead of
          // FAIL_ENTER.
          eRDAccountAuthorizationState.START_APPROVE_CODE ->
          {
            OnApproveCodeError(_approveCodeResult, _bruteForceResult)
          }
          else ->
          {
            enterFailResult = _enterResult
            State(eState.FAIL_ENTER)
          }
        }
      }
      eRDAccountAuthorizationState.WAIT_AUTH_SET ->
      {
        // The current local state chooses between the restore flow and the normal flow; in both
        // cases OnComplete runs after the update is published.
        if (state == eState.PASSWORD_RESTORE_APPROVE_CODE_PROCESSING)
          State(eState.PASSWORD_RESTORE_PASSWORD_SET_WAIT)
        else
          State(eState.PASSWORD_SET)
        OnComplete()
      }
      else ->
      {
      }
    }
  }

  // Example: with FAIL_BY_BRUTE_FORCE_CHECK and FAIL_BY_CHECK, a next-try time of 0 gives
  // ..._FAIL_BY_BRUTE_FORCE_TRY and any nonzero time gives ..._FAIL_BY_BRUTE_FORCE, the same state
  // as FAIL_BY_BLOCK. Other results leave the state unchanged.
  private fun OnApproveCodeError(_approveCodeResult: eRDAccountApproveCodeCheckResult, _bruteForceResult: eAntiBruteForceResult)
  {
    when (_approveCodeResult)
    {
      eRDAccountApproveCodeCheckResult.FAIL_BY_SERVICE_TEMPORARY_INVALID ->
      {
        State(eState.APPROVE_CODE_PROCESSING_FAIL_BY_SERVICE_TEMPORARY_INVALID)
      }
      eRDAccountApproveCodeCheckResult.FAIL_BY_BRUTE_FORCE_CHECK ->
      {
        when (_bruteForceResult)
        {
          eAntiBruteForceResult.FAIL_BY_BLOCK ->
          {
            State(eState.APPROVE_CODE_PROCESSING_FAIL_BY_BRUTE_FORCE)
          }
          eAntiBruteForceResult.FAIL_BY_CHECK ->
          {
            // a known next-try time means the attempts are blocked until then
            if (nextTryAvailableDateTime != 0L)
              State(eState.APPROVE_CODE_PROCESSING_FAIL_BY_BRUTE_FORCE)
            else
              State(eState.APPROVE_CODE_PROCESSING_FAIL_BY_BRUTE_FORCE_TRY)
          }
          else ->
          {
          }
        }
      }
      else ->
      {
      }
    }
  }

  // The field is written before the event is sent, so a listener that reads State() sees the new
  // value; the event is sent even when the value does not change.
  private fun State(_state: eState)
  {
    eLog.WARNING(TAG, "[State][$id] $state => " + _state)
    state = _state
    eEventRouter.SendEvent(eEventType.SM_ACCOUNT_AUTHORIZATION_APPROVE_CODE_STATE_UPDATE,
      eSMAccountAuthorizationApproveCodeStateUpdate(id, emailAddress, serviceName, state))
    when (_state)
    {
      eState.COMPLETE -> OnComplete()
      eState.FAIL -> OnFail()
      else ->
      {
      }
    }
  }
}
