/*
 * Keeps a registry of email senders in memory. SenderCreate builds a sender with a generated id,
 * adds it to the list and returns it. Find and SenderRemove look a sender up by that id, and
 * SenderRemove calls Done on the sender before dropping it from the list.
 * OnEmailAccountConnectionURL passes a redirection URL to every registered sender whose account
 * address matches.
 */
package com.app.stealthmail.api.controls.email.email_send

import com.app.stealthmail.api.controls.email.email_send.enums.eEmailSenderType
import com.app.stealthmail.api.controls.email.types.eEmailRestrictions
import com.app.stealthmail.api.eIdGenerator
import com.app.stealthmail.api.eLog

class eEmailSenders {

    companion object {
        private const val TAG = "eEmailSenders"
    }

    private val emailSenders = mutableListOf<eEmailSender>()

    fun SenderCreate(
        _emailAccount: String,
        _serviceName: String,
        _type: eEmailSenderType,
        _restrictions: eEmailRestrictions = eEmailRestrictions()
    ) : eEmailSender {
        val sender = eEmailSender(
            _id = eIdGenerator.Generate(),
            _emailAccount = _emailAccount,
            _serviceName = _serviceName,
            _type = _type,
            _restrictions = _restrictions
        )

        emailSenders += sender

        eLog.DEBUG(TAG, "Sender create with id/${sender.Id()}")

        return sender
    }

    fun SenderRemove(_id: Int) {
        eLog.DEBUG(TAG, "Sender remove with id/$_id")

        // An id that is not in the list returns here after the log line, so removing the same id a
        // second time only logs.
        val sender = emailSenders.find { sender -> sender.Id() == _id } ?: return
        sender.Done()

        emailSenders -= sender
    }

    fun Find(_id: Int) : eEmailSender? {
        return emailSenders.find { sender -> sender.Id() == _id }
    }

    fun OnEmailAccountConnectionURL(_emailAccount: String?, _url: String?) {
        // If either value is null nothing happens; otherwise each sender whose address equals the
        // account string exactly, case included, receives the URL.
        if (_emailAccount == null || _url == null) return

        for (sender in emailSenders) {
            if (sender.EmailAccount().EmailAddress() != _emailAccount) continue
            sender.OnEmailAccountRedirectionUrl(_url)
        }
    }
}
