/*
 * Runs the password-check step of an account authorization as a local state machine.
 * PasswordCheck, PasswordRestoreStart and Restart send requests through eCore.EventSend.
 * OnStateUpdate maps the reported authorization state, read with its previous state, to an eState.
 * Each change passes through the private State setter. The setter records the state, publishes a
 * password-check update and calls OnComplete for COMPLETE or OnFail for FAIL. Restore start,
 * restart and an obsolete-password success also call OnComplete explicitly, because their states
 * are not COMPLETE.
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
import com.app.stealthmail.events.jni.sm_account.eJNIEventSMAccountAuthorizationPasswordCheck
import com.app.stealthmail.events.jni.sm_account.eJNIEventSMAccountAuthorizationPasswordRestoreStart
import com.app.stealthmail.events.jni.sm_account.eJNIEventSMAccountAuthorizationStop
import com.app.stealthmail.events.ui.eEventRouter
import com.app.stealthmail.events.ui.eEventType

class eOperationSMAccountAuthorizePasswordCheck : eSubOperationSMAccountAuthorize
{
  companion object
  {
    private const val TAG = "eOperationSMAccountAuthorizePasswordCheck"
  }

  enum class eState
  {
    OPEN, PASSWORD_CHECK_PROCESSING,
    PASSWORD_CHECK_PROCESSING_FAIL_BY_SERVICE_TEMPORARY_INVALID,
    PASSWORD_CHECK_PROCESSING_FAIL_BY_BRUTE_FORCE_TRY,
    PASSWORD_CHECK_PROCESSING_FAIL_BY_BRUTE_FORCE, PASSWORD_CHECK_PROCESSING_SUCCESS_AND_OBSOLETE, PASSWORD_RESTORE,
    COMPLETE, FAIL, FAIL_CONNECT, FAIL_ENTER, RESTARTING
  }

  val id: Int
  val emailAddress: String
  var serviceName: String
  // Replaced on every OnStateUpdate; a value of 0 tells OnPasswordCheckError that no next-try time
  // is known.
  private var nextTryAvailableDateTime: Long = 0
  // Holds the reason of the last ENTER_FAIL that did not follow START_AUTH_CHECK; it starts as
  // SUCCESS.
  private var enterFailResult: eRDAccountAuthorizationEnterFailReason = eRDAccountAuthorizationEnterFailReason.SUCCESS
  private var state: eState = eState.OPEN

  constructor(_owner: eOperationOwner, id: Int, emailAddress: String, serviceName: String) : super(_owner)
  {
    this.id = id
    this.emailAddress = emailAddress
    this.serviceName = serviceName
  }

  // Enters PASSWORD_CHECK_PROCESSING as soon as the send is accepted; a rejected send goes to
  // FAIL, and the setter then calls OnFail.
  fun PasswordCheck(_password: String)
  {
    eLog.DEBUG(TAG, "[PasswordCheck][$id]")
    if (eCore.EventSend(eJNIEventSMAccountAuthorizationPasswordCheck(id, _password)))
      State(eState.PASSWORD_CHECK_PROCESSING)
    else
      State(eState.FAIL)
  }

  // On a successful send the state becomes PASSWORD_RESTORE and OnComplete is called; on failure
  // the state becomes FAIL.
  fun PasswordRestoreStart()
  {
    eLog.DEBUG(TAG, "[PasswordRestoreStart][$id]")
    if (eCore.EventSend(eJNIEventSMAccountAuthorizationPasswordRestoreStart(id)))
    {
      State(eState.PASSWORD_RESTORE)
      OnComplete()
    } else
      State(eState.FAIL)
  }

  // A non-null name replaces the stored one before the stop request, so the RESTARTING update
  // carries it; OnComplete is called directly because RESTARTING is not COMPLETE.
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
    // Set before the branches so that OnPasswordCheckError, called below in this same update,
    // reads the current next-try time.
    nextTryAvailableDateTime = _nextTryAvailableDateTime
    when (_state)
    {
      eRDAccountAuthorizationState.START_AUTH_CHECK -> State(eState.PASSWORD_CHECK_PROCESSING)
      eRDAccountAuthorizationState.WAIT_AUTH_CHECK ->
      {
        // A WAIT_AUTH_CHECK that follows START_AUTH_CHECK carries the check outcome; arriving from
        // any other state, it changes nothing.
        if (_statePrev == eRDAccountAuthorizationState.START_AUTH_CHECK)
        {
          OnPasswordCheckError(_authCheckResult, _bruteForceResult)
        }
      }
      eRDAccountAuthorizationState.ENTER_FAIL ->
      {
        // A failure right after START_AUTH_CHECK is read as a check result; from any other state
        // it becomes FAIL_ENTER.
        when (_statePrev)
        {
          eRDAccountAuthorizationState.START_AUTH_CHECK ->
          {
            OnPasswordCheckError(_authCheckResult, _bruteForceResult)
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
        // This transition is used only when START_AUTH_CHECK reported SUCCESS_WITH_AUTH_OBSOLETE;
        // any other WAIT_AUTH_SET is ignored.
        if (_statePrev == eRDAccountAuthorizationState.START_AUTH_CHECK && _authCheckResult == eRDAccountAuthorizationCheckResult.SUCCESS_WITH_AUTH_OBSOLETE)
        {
          State(eState.PASSWORD_CHECK_PROCESSING_SUCCESS_AND_OBSOLETE)
          OnComplete()
        }
      }
      else ->
      {
      }
    }
  }

  // SUCCESS also arrives here and leads to COMPLETE, whose setter call runs OnComplete. Example:
  // with FAIL_BY_BRUTE_FORCE_CHECK and FAIL_BY_CHECK, a next-try time of 0 gives
  // ..._BRUTE_FORCE_TRY, and a nonzero time gives ..._BRUTE_FORCE. Unlisted results keep the
  // current state.
  private fun OnPasswordCheckError(_authCheckResult: eRDAccountAuthorizationCheckResult, _bruteForceResult: eAntiBruteForceResult)
  {
    when (_authCheckResult)
    {
      eRDAccountAuthorizationCheckResult.FAIL_BY_SERVICE_TEMPORARY_INVALID ->
      {
        State(eState.PASSWORD_CHECK_PROCESSING_FAIL_BY_SERVICE_TEMPORARY_INVALID)
      }
      eRDAccountAuthorizationCheckResult.FAIL_BY_BRUTE_FORCE_CHECK ->
      {
        when (_bruteForceResult)
        {
          eAntiBruteForceResult.FAIL_BY_BLOCK ->
          {
            State(eState.PASSWORD_CHECK_PROCESSING_FAIL_BY_BRUTE_FORCE)
          }
          eAntiBruteForceResult.FAIL_BY_CHECK ->
          {
            // a known next-try time means the attempts are blocked until then
            if (nextTryAvailableDateTime != 0L)
              State(eState.PASSWORD_CHECK_PROCESSING_FAIL_BY_BRUTE_FORCE)
            else State(eState.PASSWORD_CHECK_PROCESSING_FAIL_BY_BRUTE_FORCE_TRY)
          }
          else ->
          {
          }
        }
      }
      eRDAccountAuthorizationCheckResult.SUCCESS ->
      {
        State(eState.COMPLETE)
      }
      else ->
      {
      }
    }
  }

  // The new state is stored before the event, so State() already returns it to any listener; a
  // repeated value is still published.
  private fun State(_state: eState)
  {
    eLog.WARNING(TAG, "[State][$id] $state => " + _state)
    state = _state
    eEventRouter.SendEvent(eEventType.SM_ACCOUNT_AUTHORIZATION_PASSWORD_CHECK_STATE_UPDATE,
      eSMAccountAuthorizationPasswordCheckStateUpdate(id, emailAddress, serviceName, state))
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
