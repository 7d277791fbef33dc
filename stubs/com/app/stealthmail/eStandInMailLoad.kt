// STAND-IN, not the product's code: the native core's part for opening protected mails by their link: read, attachments, delivery info, recall (see eCoreStandIn).
package com.app.stealthmail

import com.app.stealthmail.api.controls.accounts.email_account.enums.eEmailAccountConnectionState
import com.app.stealthmail.api.controls.email.email_loader.enums.eEmailApiLoaderFailReason
import com.app.stealthmail.api.controls.email.email_loader.enums.eEmailApiLoaderFailServiceReason
import com.app.stealthmail.api.controls.email.email_loader.enums.eEmailLoaderEmailState
import com.app.stealthmail.api.controls.email.email_loader.enums.eEmailLoaderResourceState
import com.app.stealthmail.api.controls.email.types.eRDLink
import com.app.stealthmail.eCoreStandIn.Companion.Reply
import com.app.stealthmail.eCoreStandIn.eMail
import com.app.stealthmail.events.jni.eJNIEvent
import com.app.stealthmail.events.jni.email_accounts.eJNIEventEmailAccountConnectionStateUpdate
import com.app.stealthmail.events.jni.emails.*
import com.app.stealthmail.events.jni.emails.types.eJNIObjectEmailLoaderAddress
import com.app.stealthmail.utils.eUtilsHex
import java.io.File
import java.util.zip.CRC32

object eStandInMailLoad {
    // eEmailLoaderDeliveryInfoStatus, eEmailLoaderDeliveryInfoAppType, eEmailLoaderRecallStartResult/RecallResult values
    private const val DOWNLOAD_REQUEST_DENY = -1
    private const val DOWNLOAD_COMPLETED = 2
    private const val READ = 3
    private const val MOBILE_ANDROID = 4
    private const val FAIL_ALREADY_RECALLED = -6
    private const val FAIL_LINK_NOT_EXTRACTED = -5
    private const val FAIL_RESOURCE_OWNER_MISMATCH = -3
    private const val COPY = 1

    /** A link as eRDLink.Parse reads it: swc:v2_ + hex of "service/owner/resource/crc". */
    fun Link(_service: String, _owner: Int, _resource: Int): String {
        val path = "$_service/$_owner/$_resource"
        val crc = CRC32().apply { update(path.toByteArray()) }.value.toString(16)
        return "swc:v2_" + eUtilsHex.ToHex("$path/$crc".toByteArray(Charsets.UTF_8))
    }

    private fun Now() = System.currentTimeMillis() / 1000

    private fun Same(_a: String?, _b: String?) = _a.equals(_b, true)

    private fun Find(_link: String) = eCoreStandIn.mails.firstOrNull { it.sent && it.link == _link }

    /** The 600 that opened loader _id, or the last that opened _link. */
    private fun Opened(_id: Int? = null, _link: String? = null) = eCoreStandIn.received.filterIsInstance<eJNIEventEmailLinkOpen>()
        .lastOrNull { it.emailLoaderId == _id || it.link == _link }

    private fun Readers(_mail: eMail) = listOf(_mail.sender) + _mail.recipients.map { it.first }

    /** When it was recalled (by its owner or its scheduled time), 0 if not. */
    private fun Recalled(_mail: eMail) = if (_mail.recalledTime > 0) _mail.recalledTime else _mail.recallTime.takeIf { it in 1..Now() } ?: 0L

    fun Handle(_ev: eJNIEvent): Boolean {
        when (_ev) {
            is eJNIEventEmailLinkCheck -> {
                // The accounts here that may open it: its sender and recipients, or for a link not held those with an account on its service.
                val service = eRDLink.Parse(_ev.link).ServiceName()
                val allowed = Find(_ev.link)?.let { Readers(it) } ?: eCoreStandIn.smAccounts.filter { it.serviceId == service }.map { it.email }
                Reply(eJNIEventEmailLinkCheckResult().apply {
                    link = _ev.link
                    eCoreStandIn.emailAccounts.mapNotNull { it.email }.filter { a -> allowed.any { Same(it, a) } }.mapTo(emails) { eJNIObjectEmailLoaderAddress(it) }
                })
            }
            is eJNIEventEmailLoaderIMAPConnect -> Reply(eJNIEventEmailAccountConnectionStateUpdate().apply {
                email = _ev.emailAddress; isIMAP = true
                state = if (eCoreStandIn.emailAccounts.any { it.email == _ev.emailAddress }) eEmailAccountConnectionState.VALUE_CONNECTED else eEmailAccountConnectionState.VALUE_CONNECT_FAIL
            })
            is eJNIEventEmailLinkOpen -> Open(_ev)
            is eJNIEventEmailAttachmentDownload -> Download(_ev)
            is eJNIEventEmailLoaderRecallStart -> Recall(_ev.emailLoaderId)
            is eJNIEventEmailLoadCancel -> {}
            else -> return false
        }
        return true
    }

    private fun Open(_ev: eJNIEventEmailLinkOpen) {
        val id = _ev.emailLoaderId
        val mail = Find(_ev.link)
        val reason = when {
            mail == null -> eEmailApiLoaderFailServiceReason.VALUE_FAIL_BY_SERVICE_RESOURCE_NOT_FOUND
            Readers(mail).none { Same(it, _ev.emailAddress) } -> eEmailApiLoaderFailServiceReason.VALUE_FAIL_BY_SERVICE_HAS_NO_RIGHTS
            Recalled(mail) > 0 && !Same(mail.sender, _ev.emailAddress) -> eEmailApiLoaderFailServiceReason.VALUE_FAIL_BY_SERVICE_RESOURCE_RECALLED_BY_OWNER
            else -> null
        }
        if (reason != null) {
            Reply(eJNIEventEmailLoaderFailReason().apply { emailLoaderId = id; commonReason = eEmailApiLoaderFailReason.VALUE_FAIL_BY_SERVICE; serviceReason = reason })
            return
        }
        val owner = Same(mail!!.sender, _ev.emailAddress)
        val recalled = Recalled(mail)
        fun State(_state: Int) = eJNIEventEmailStateUpdate().apply { emailLoaderId = id; state = _state; isRecalled = recalled > 0; recalledDT = recalled }
        val events = arrayListOf<eJNIEvent>(State(eEmailLoaderEmailState.VALUE_START), State(eEmailLoaderEmailState.VALUE_EMAILS_SEARCH_BY_LINK),
            State(eEmailLoaderEmailState.VALUE_DOWNLOADING), State(eEmailLoaderEmailState.VALUE_EXTRACTING),
            eJNIEventEmailHeaderExtracted().apply { emailLoaderId = id; subject = mail.subject; restrictions = mail.restrictions; dateTime = mail.sentTime })
        // Header sections are FROM 0, TO 1, CC 2, BCC 3; recipient types TO 0, CC 1, BCC 2. Blind copies only to the owner and to themselves.
        (listOf(mail.sender to -1) + mail.recipients).filter { it.second != 2 || owner || Same(it.first, _ev.emailAddress) }.forEach { (a, type) ->
            events.add(eJNIEventEmailHeaderAddressAdd().apply { emailLoaderId = id; headerSection = type + 1; address = a; addressName = a })
        }
        mail.attachments.forEachIndexed { i, (name, bytes) ->
            events.add(eJNIEventEmailAttachmentAdd().apply { emailLoaderId = id; attachmentId = i; displayName = name; fileSize = bytes.size.toLong() })
        }
        events.add(State(eEmailLoaderEmailState.VALUE_EXTRACTED))
        events.add(eJNIEventEmailBodyExtracted().apply { emailLoaderId = id; body = mail.body })
        if (owner) {
            (mail.deliveries.map { -1 to it } + mail.attachmentDeliveries.flatMap { (i, list) -> list.map { i to it } }).forEach { (i, d) ->
                events.add(eJNIEventEmailLoaderDeliveryInfo().apply {
                    emailLoaderId = id; attachmentId = i; appType = MOBILE_ANDROID; status = d.second; dateTime = d.third; addressee = d.first
                    deviceInfo = eCoreStandIn.config?.deviceModel
                })
            }
        } else {
            mail.deliveries.add(Triple(_ev.emailAddress, READ, Now()))
        }
        Reply(*events.toTypedArray())
    }

    /** Writes the attachment where the app reads it; refused to recipients when the mail may not be copied. */
    private fun Download(_ev: eJNIEventEmailAttachmentDownload) {
        val mail = Find(_ev.link) ?: return
        val (name, bytes) = mail.attachments[_ev.attachmentId]
        val owner = Same(mail.sender, _ev.email)
        val denied = !owner && (mail.restrictions and COPY) == 0
        if (!denied) {
            File(eCoreStandIn.config!!.attachmentsPath, "${_ev.emailSubFolderName}/${_ev.attachmentId}_$name").apply { parentFile!!.mkdirs(); writeBytes(bytes) }
        }
        if (!owner) {
            mail.attachmentDeliveries.getOrPut(_ev.attachmentId) { arrayListOf() }.add(Triple(_ev.email, if (denied) DOWNLOAD_REQUEST_DENY else DOWNLOAD_COMPLETED, Now()))
        }
        Reply(eJNIEventEmailAttachmentStateUpdate().apply {
            emailLoaderId = Opened(_link = _ev.link)!!.emailLoaderId; attachmentId = _ev.attachmentId; attachmentDownloadRate = 1f
            attachmentState = if (denied) eEmailLoaderResourceState.VALUE_FAIL else eEmailLoaderResourceState.VALUE_EXTRACTED
        })
    }

    private fun Recall(_id: Int) {
        val open = Opened(_id)
        val mail = open?.let { Find(it.link) }
        val start = when {
            mail == null -> FAIL_LINK_NOT_EXTRACTED
            Recalled(mail) > 0 -> FAIL_ALREADY_RECALLED
            else -> 0
        }
        val events = arrayListOf<eJNIEvent>(eJNIEventEmailLoaderRecallStartResult().apply { emailLoaderId = _id; result = start })
        if (start == 0) {
            val owner = Same(mail!!.sender, open!!.emailAddress)
            if (owner) mail.recalledTime = Now()
            events.add(eJNIEventEmailLoaderRecallResult().apply { emailLoaderId = _id; result = if (owner) 0 else FAIL_RESOURCE_OWNER_MISMATCH; recalledDT = mail.recalledTime })
        }
        Reply(*events.toTypedArray())
    }
}
