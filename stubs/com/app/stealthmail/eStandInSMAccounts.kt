// STAND-IN, not the product's code: the native core's part for service accounts: authorization, settings, removal, password change, unlock (see eCoreStandIn).
package com.app.stealthmail

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.app.stealthmail.eCoreStandIn.Companion.Reply
import com.app.stealthmail.eCoreStandIn.Companion.TAG
import com.app.stealthmail.eCoreStandIn.Companion.smAccounts
import com.app.stealthmail.eCoreStandIn.eSMAccount
import com.app.stealthmail.events.jni.eJNIEvent
import com.app.stealthmail.events.jni.eJNIEventUserInteraction
import com.app.stealthmail.events.jni.rd_accounts.eJNIEventRDAccountExtraLockUpdate
import com.app.stealthmail.events.jni.rd_accounts.eJNIEventRDAccountUnlockByBIOProtection
import com.app.stealthmail.events.jni.rd_accounts.eJNIEventRDAccountUnlockByPassword
import com.app.stealthmail.events.jni.rd_accounts.eJNIEventRDAccountUnlockByPasswordResult
import com.app.stealthmail.events.jni.sm_account.*

object eStandInSMAccounts {
    private const val AUTHORIZED = 5
    // eAuthDropTimeout by ordinal: NEVER, 15 min, 30 min, 1 h, 6 h, 24 h
    private val dropMinutes = longArrayOf(0, 15, 30, 60, 360, 1440)

    /** An authorization in progress: the account once named by 2006, and the approve code asked for last. */
    private class eAuth(val email: String) {
        var sm: eSMAccount? = null
        var code: String? = null
    }

    private val auths = hashMapOf<Int, eAuth>()
    private val changes = hashMapOf<Int, eSMAccount>()
    private val handler = Handler(Looper.getMainLooper())
    private val lock = Runnable {
        smAccounts.filter { it.state == AUTHORIZED && !it.locked }.forEach { it.locked = true; Reply(LockUpdate(it)) }
    }

    fun Handle(_ev: eJNIEvent): Boolean {
        when (_ev) {
            is eJNIEventUserInteraction -> {
                handler.removeCallbacks(lock)
                val minutes = dropMinutes[eCoreStandIn.settings.dropAuthTimeout]
                if (minutes > 0) handler.postDelayed(lock, minutes * 60_000)
            }
            is eJNIEventSMAccountAuthorizationStart -> {
                auths[_ev.operationId] = eAuth(_ev.emailAddress)
                if (smAccounts.none { it.email == _ev.emailAddress }) {
                    Reply(eJNIEventSMAccountAuthorizationAccountCreated().apply { operationId = _ev.operationId; emailAddress = _ev.emailAddress })
                }
            }
            is eJNIEventSMAccountAuthorizationAuthorize -> {
                val auth = auths[_ev.operationId] ?: return true
                val sm = Find(auth.email, _ev.serviceName) ?: eSMAccount(auth.email, _ev.serviceName,
                    if (auth.email.substringAfter('@') == _ev.serviceName) 0 else 1, 3).also { smAccounts.add(it) }
                auth.sm = sm
                Reply(State(_ev.operationId, auth, 5, 1))
                if (sm.password == null) {
                    Reply(State(_ev.operationId, auth, 3, 5), CodeSent(_ev.operationId, auth, 3))
                } else {
                    Reply(State(_ev.operationId, auth, 4, 5), State(_ev.operationId, auth, 12, 4))
                }
            }
            is eJNIEventSMAccountAuthorizationApproveCodeSetup -> {
                val auth = auths[_ev.operationId] ?: return true
                Reply(State(_ev.operationId, auth, 8, 7))
                if (_ev.approveCode == auth.code) {
                    auth.code = null
                    Reply(State(_ev.operationId, auth, 10, 8))
                } else {
                    Reply(State(_ev.operationId, auth, 7, 8).apply { approveCodeResult = -2; antibrutforceResult = -1 })
                }
            }
            is eJNIEventSMAccountAuthorizationPasswordSetup -> {
                val auth = auths[_ev.operationId] ?: return true
                auth.sm!!.password = _ev.password
                Reply(State(_ev.operationId, auth, 11, 10))
                Entered(_ev.operationId, auth, 11)
            }
            is eJNIEventSMAccountAuthorizationPasswordCheck -> {
                val auth = auths[_ev.operationId] ?: return true
                Reply(State(_ev.operationId, auth, 13, 12))
                if (_ev.password == auth.sm!!.password) {
                    Entered(_ev.operationId, auth, 13)
                } else {
                    Reply(State(_ev.operationId, auth, 12, 13).apply { authCheckResult = -2; antibrutforceResult = -1 })
                }
            }
            is eJNIEventSMAccountAuthorizationPasswordRestoreStart -> {
                val auth = auths[_ev.operationId] ?: return true
                Reply(State(_ev.operationId, auth, 14, 12), CodeSent(_ev.operationId, auth, 14))
            }
            is eJNIEventSMAccountAuthorizationStop -> auths.remove(_ev.operationId)
            is eJNIEventSMAccountRemove -> {
                smAccounts.removeAll { it.email == _ev.emailAddress && it.serviceId == _ev.serviceName }
                Reply(eJNIEventSMAccountRemoveComplete().apply { emailAddress = _ev.emailAddress; serviceName = _ev.serviceName })
            }
            is eJNIEventSMAccountPasswordChange -> {
                val sm = Find(_ev.emailAddress, _ev.serviceName) ?: return true
                if (sm.state != AUTHORIZED) return true
                changes[_ev.operationId] = sm
                Reply(Change(_ev.operationId, sm, 1, 0))
            }
            is eJNIEventSMAccountPasswordChangeCheck -> {
                val sm = changes[_ev.operationId] ?: return true
                Reply(Change(_ev.operationId, sm, 2, 1))
                Reply(if (_ev.passwordCurrent == sm.password) Change(_ev.operationId, sm, 3, 2) else Change(_ev.operationId, sm, 1, 2))
            }
            is eJNIEventSMAccountPasswordChangeSetup -> {
                val sm = changes.remove(_ev.operationId) ?: return true
                sm.password = _ev.passwordNew
                Reply(Change(_ev.operationId, sm, 4, 3), Change(_ev.operationId, sm, 5, 4))
            }
            is eJNIEventSMAccountPasswordChangeCancel -> changes.remove(_ev.operationId)
            is eJNIEventRDAccountUnlockByPassword -> {
                val sm = Find(_ev.email, _ev.serviceName) ?: return true
                val result = if (!sm.locked) -2 else if (_ev.password == sm.password) 0 else -1
                Reply(eJNIEventRDAccountUnlockByPasswordResult().apply { email = sm.email; serviceName = sm.serviceId; this.result = result })
                if (result == 0) Unlock(sm)
            }
            is eJNIEventRDAccountUnlockByBIOProtection -> Find(_ev.email, _ev.serviceName)?.takeIf { it.locked }?.let { Unlock(it) }
            else -> return false
        }
        return true
    }

    fun Find(_email: String, _serviceId: String) = smAccounts.firstOrNull { it.email == _email && it.serviceId == _serviceId }

    private fun State(_id: Int, _auth: eAuth, _state: Int, _prev: Int) = eJNIEventSMAccountAuthorizationStateUpdate().apply {
        operationId = _id; emailAddress = _auth.email; state = _state; statePrev = _prev; serviceState = 2; versionRecommended = eCoreStandIn.versionRecommended
    }

    /** Makes up an approve code, "sends" it by writing it to the log, and asks the app for it. */
    private fun CodeSent(_id: Int, _auth: eAuth, _prev: Int): eJNIEvent {
        _auth.code = (100000..999999).random().toString()
        Log.i(TAG, "approve code for ${_auth.email} at ${_auth.sm!!.serviceId}: ${_auth.code}")
        return State(_id, _auth, 7, _prev)
    }

    private fun Entered(_id: Int, _auth: eAuth, _prev: Int) {
        val sm = _auth.sm!!
        sm.state = AUTHORIZED
        Reply(State(_id, _auth, 15, _prev), eJNIEventSMAccountStateUpdate().apply {
            emailAddress = sm.email; serviceName = sm.serviceId; state = AUTHORIZED; accountType = sm.type
        })
    }

    private fun Change(_id: Int, _sm: eSMAccount, _state: Int, _prev: Int) = eJNIEventSMAccountPasswordChangeStateUpdate().apply {
        operationId = _id; emailAddress = _sm.email; serviceName = _sm.serviceId; state = _state; statePrev = _prev
    }

    private fun LockUpdate(_sm: eSMAccount) = eJNIEventRDAccountExtraLockUpdate().apply {
        email = _sm.email; serviceName = _sm.serviceId; isLocked = _sm.locked
    }

    private fun Unlock(_sm: eSMAccount) {
        _sm.locked = false
        Reply(LockUpdate(_sm))
    }
}
