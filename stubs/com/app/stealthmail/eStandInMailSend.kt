// STAND-IN, not the product's code: the native core's part for sending protected mails (see eCoreStandIn).
package com.app.stealthmail

import android.util.Log
import com.app.stealthmail.api.controls.accounts.email_account.enums.eEmailAccountConnectionState
import com.app.stealthmail.api.controls.email.email_send.enums.eEmailSenderCreateFailReason
import com.app.stealthmail.api.controls.email.email_send.enums.eEmailSenderSendStartResult
import com.app.stealthmail.api.controls.email.email_send.enums.eEmailSenderState
import com.app.stealthmail.eCoreStandIn.Companion.Reply
import com.app.stealthmail.eCoreStandIn.Companion.mails
import com.app.stealthmail.eCoreStandIn.eMail
import com.app.stealthmail.events.jni.eJNIEvent
import com.app.stealthmail.events.jni.email_accounts.eJNIEventEmailAccountConnectionStateUpdate
import com.app.stealthmail.events.jni.emails.*
import java.io.File

object eStandInMailSend {
    // eEmailSenderAddressState / eEmailSenderAddressPhoneSetupFailReason values
    private const val NEED_PHONE_NUMBER = 2
    private const val VALID = 4
    private const val INVALID_EMAIL = 8
    private const val FAIL_SETUP = 11
    private const val FAIL_COUNTRY_NOT_SUPPORTED = -2
    private const val SM_AUTHORIZED = 5
    private val WELL_FORMED = Regex("[\\w%+-]+(\\.[\\w%+-]+)*@[a-zA-Z0-9]+(-+[a-zA-Z0-9]+)*(\\.[a-zA-Z0-9]+(-+[a-zA-Z0-9]+)*)+")

    /** The mail being written by sender _id (created by 700, sent by 716). */
    private fun Draft(_id: Int) = mails.lastOrNull { it.senderId == _id && !it.sent }

    private fun Service(_mail: eMail) = eStandInSMAccounts.Find(_mail.sender, _mail.serviceId)

    /** The service knows its users: the device's email accounts, the holders of service accounts, the senders of the mails it keeps. */
    private fun IsInternal(_address: String) = eCoreStandIn.emailAccounts.any { it.email.equals(_address, true) } ||
        eCoreStandIn.smAccounts.any { it.email.equals(_address, true) } || mails.any { it.sender.equals(_address, true) }

    private fun AddressState(_senderId: Int, _address: String, _state: Int, _failReason: Int = 0) =
        eJNIEventEmailSenderAddressStateUpdate().apply { senderId = _senderId; emailAddress = _address; state = _state; failReason = _failReason }

    private fun SenderState(_senderId: Int, _state: Int) = eJNIEventEmailSenderStateUpdate().apply { senderId = _senderId; state = _state }

    fun Handle(_ev: eJNIEvent): Boolean {
        when (_ev) {
            is eJNIEventEmailSenderSMTPConnect -> Reply(eJNIEventEmailAccountConnectionStateUpdate().apply {
                email = _ev.emailAccount; state = eEmailAccountConnectionState.VALUE_CONNECTED; isIMAP = false
            })
            is eJNIEventEmailSenderCreate -> {
                val sm = eStandInSMAccounts.Find(_ev.emailAccount, _ev.serviceName)
                val reason = when {
                    eCoreStandIn.emailAccounts.none { it.email == _ev.emailAccount } -> eEmailSenderCreateFailReason.VALUE_FAIL_EMAIL_ACCOUNT_NOT_LOGGED_IN
                    sm == null || sm.state != SM_AUTHORIZED -> eEmailSenderCreateFailReason.VALUE_FAIL_RD_ACCOUNT_NOT_LOGGED_IN
                    else -> null
                }
                mails.removeAll { it.senderId == _ev.senderId && !it.sent }
                if (reason != null) {
                    Reply(eJNIEventEmailSenderCreateFail().apply { senderId = _ev.senderId; this.reason = reason })
                } else {
                    mails.add(eMail(_ev.senderId, _ev.emailAccount, _ev.serviceName))
                    Reply(SenderState(_ev.senderId, eEmailSenderState.VALUE_EDIT))
                }
            }
            is eJNIEventEmailSenderAddressAdd -> Draft(_ev.senderId)?.let { mail ->
                Reply(*_ev.emailAddresses.map { a ->
                    mail.recipients.add(a.emailAddress to a.addressType)
                    AddressState(_ev.senderId, a.emailAddress, when {
                        IsInternal(a.emailAddress) -> VALID
                        WELL_FORMED.matches(a.emailAddress) -> NEED_PHONE_NUMBER
                        else -> INVALID_EMAIL
                    })
                }.toTypedArray())
            }
            is eJNIEventEmailSenderAddressPhoneSetup -> Draft(_ev.senderId)?.let { mail ->
                val codes = Service(mail)?.countries?.map { it.first } ?: emptyList()
                if (codes.any { _ev.phoneNumber.startsWith(it) && _ev.phoneNumber.length > it.length }) {
                    mail.phones[_ev.email] = _ev.phoneNumber
                    Reply(AddressState(_ev.senderId, _ev.email, VALID))
                } else {
                    Reply(AddressState(_ev.senderId, _ev.email, FAIL_SETUP, FAIL_COUNTRY_NOT_SUPPORTED))
                }
            }
            is eJNIEventEmailSenderAddressRemove -> Draft(_ev.senderId)?.recipients?.remove(_ev.email to _ev.type)
            is eJNIEventEmailSenderSubjectSetup -> Draft(_ev.senderId)?.subject = _ev.subject ?: ""
            is eJNIEventEmailSenderAttachmentAddByPath -> Draft(_ev.senderId)?.attachments?.add(_ev.name to File(_ev.path).readBytes())
            is eJNIEventEmailSenderAttachmentAddByStream -> Draft(_ev.senderId)?.attachments?.add((_ev.name ?: "") to _ev.stream)
            is eJNIEventEmailSenderBodySetup -> Draft(_ev.senderId)?.body = _ev.body ?: ""
            is eJNIEventEmailSenderSend -> Draft(_ev.senderId)?.let { mail -> Send(mail, _ev) }
            is eJNIEventEmailSenderDestroy -> mails.removeAll { it.senderId == _ev.senderId && !it.sent }
            else -> return false
        }
        return true
    }

    private fun Send(_mail: eMail, _ev: eJNIEventEmailSenderSend) {
        val fail = when {
            _mail.recipients.isEmpty() -> eEmailSenderSendStartResult.VALUE_FAIL_EMPTY_ADDRESSES
            _mail.recipients.any { !IsInternal(it.first) && it.first !in _mail.phones } -> eEmailSenderSendStartResult.VALUE_FAIL_HAS_INVALID_DST_ADDRESSES
            else -> null
        }
        if (fail != null) {
            Reply(eJNIEventEmailSenderSendFail().apply { senderId = _ev.senderId; reason = fail })
            return
        }
        _mail.restrictions = _ev.restrictions
        _mail.recallTime = _ev.recallTimestamp
        val owner = eCoreStandIn.smAccounts.indexOf(Service(_mail))
        _mail.link = eStandInMailLoad.Link(_mail.serviceId, owner, mails.count { it.sent } + 1)
        _mail.sent = true
        _mail.sentTime = System.currentTimeMillis() / 1000
        Log.i(eCoreStandIn.TAG, "mail sent by ${_mail.sender}: ${_mail.link}")
        val states = listOfNotNull(
            eEmailSenderState.VALUE_UPLOADING_ATTACHMENTS, eEmailSenderState.VALUE_UPLOADING_CONTENT,
            eEmailSenderState.VALUE_DELAY_RECALL_SETUP.takeIf { _ev.recallTimestamp > 0 },
            eEmailSenderState.VALUE_EMAIL_SENDING, eEmailSenderState.VALUE_EMAIL_SENT)
        Reply(*states.map { SenderState(_ev.senderId, it) }.toTypedArray())
    }
}
