/*
 * Backs the email preview screen: it takes a loader operation id from the fragment arguments,
 * looks up that email loader through eCore, and copies its header, body, restrictions and
 * attachments into LiveData that the view observes. Arguments must run before Init, because Init
 * does nothing unless the id read there is valid. After Init, loader events for the same id keep
 * the LiveData current, and every other operation id is ignored. Reply, ReplyAll and Forward start
 * a send operation with a prefixed subject, preset recipients and quoted content, then return its
 * id for the caller to open.
 */
package com.app.stealthmail.ui.activities.email.email_loader.view_models

import android.net.Uri
import android.os.Bundle

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.app.stealthmail.api.controls.email.email_loader.types.eEmailLoaderAttachment
import com.app.stealthmail.api.controls.email.email_loader.types.eEmailLoaderAttachmentIdPayload
import com.app.stealthmail.api.controls.email.email_loader.types.eEmailLoaderAttachmentState
import com.app.stealthmail.api.controls.email.email_loader.types.eEmailLoaderIdPayload
import com.app.stealthmail.api.controls.email.email_send.enums.eEmailSenderType
import com.app.stealthmail.api.controls.email.email_send.operations.eOperationEmailSend
import com.app.stealthmail.api.controls.email.types.eEmailHeader
import com.app.stealthmail.api.eLog
import com.app.stealthmail.eCore
import com.app.stealthmail.events.ui.eEventType
import com.app.stealthmail.events.ui.ePayload
import com.app.stealthmail.ui.recyclerviews.custom.email.attachment_received.eRecyclerItemAttachmentReceived
import com.app.stealthmail.ui.view_models.generic.eMutableLiveData
import com.app.stealthmail.ui.view_models.generic.eViewModelFragment
import com.app.stealthmail.utils.eUtilsConst
import com.app.stealthmail.utils.eUtilsFormatting

/**
 * The event types passed to the base class are exactly the ones OnEvent routes to handlers here;
 * any other event goes to super.OnEvent.
 */
class eViewModelFragmentEmailLoadPreview : eViewModelFragment(
    eEventType.EMAIL_LOADER_EMAIL_HEADER_UPDATE,
    eEventType.EMAIL_LOADER_EMAIL_CONTENT_UPDATE,
    eEventType.EMAIL_ALL_EMBEDDED_LOADED,
    eEventType.EMAIL_ATTACHMENT_ADD,
    eEventType.EMAIL_ATTACHMENT_STATE_UPDATE
) {

    /********************************  PRIVATES DECLARATIONS  *********************************/

    private var operationId = -1

    /**
     * Keyed by attachment id, so a repeated add event replaces the row instead of duplicating it;
     * being a HashMap, the published list follows hash order, not arrival order.
     */
    private val attachments = HashMap<Int, eRecyclerItemAttachmentReceived>()

    /**
     * Stays at -1 unless Init finds a valid id, so an observer can treat -1 as "no email".
     */
    private val operationIdLiveData = eMutableLiveData(-1)

    private val readOnlyModeLiveData = eMutableLiveData(false)

    private val isEmailOwnerLiveData = eMutableLiveData(false)

    /**
     * False until the loader reports all embedded parts loaded, which gates opening attachments
     * and replying.
     */
    private val isEmailActionsAllowedLiveData = eMutableLiveData(false)

    private val emailHeaderSentDTLiveData = eMutableLiveData<String>()

    private val emailHeaderFromLiveData = eMutableLiveData<String>()

    private val emailHeaderFromCollapsedLiveData = eMutableLiveData<String>()

    private val emailHeaderToLiveData = eMutableLiveData<String>()

    private val emailHeaderCcLiveData = eMutableLiveData<String>()

    private val emailHeaderBccLiveData = eMutableLiveData<String>()

    private val emailHeaderSubjectLiveData = eMutableLiveData<String>()

    private val emailBodyLiveData = eMutableLiveData<String>()

    /**
     * Raw restriction value from the email, left at 0 until Init finds the email.
     */
    private val emailRestrictionsLiveData = eMutableLiveData(0)

    /**
     * Null until Init finds the email; afterwards it is replaced with a fresh list copy on each
     * attachment add.
     */
    private val emailAttachmentsLiveData = eMutableLiveData<MutableList<eRecyclerItemAttachmentReceived>>(null)

    /**
     * Carries one row whose progress or state changed in place, so the view can refresh that row
     * without rebuilding the list.
     */
    private val attachmentUpdateLiveData = eMutableLiveData<eRecyclerItemAttachmentReceived>(null)

    /********************************  PUBLIC FUNCTIONS  **************************************/

    fun ObserveOperationId(
        _owner: LifecycleOwner,
        _observer: Observer<Int>
    ) = operationIdLiveData.observe(_owner, _observer)

    fun ObserveReadOnlyMode(
        _owner: LifecycleOwner,
        _observer: Observer<Boolean>
    ) = readOnlyModeLiveData.observe(_owner, _observer)

    fun ObserveEmailOwner(
        _owner: LifecycleOwner,
        _observer: Observer<Boolean>
    ) = isEmailOwnerLiveData.observe(_owner, _observer)

    fun ObserveEmailHeaderSentDT(
        _owner: LifecycleOwner,
        _observer: Observer<String>
    ) = emailHeaderSentDTLiveData.observe(_owner, _observer)

    fun ObserveEmailHeaderFrom(
        _owner: LifecycleOwner,
        _observer: Observer<String>
    ) = emailHeaderFromLiveData.observe(_owner, _observer)

    fun ObserveEmailHeaderFromCollapsed(
        _owner: LifecycleOwner,
        _observer: Observer<String>
    ) = emailHeaderFromCollapsedLiveData.observe(_owner, _observer)

    fun ObserveEmailHeaderTo(
        _owner: LifecycleOwner,
        _observer: Observer<String>
    ) = emailHeaderToLiveData.observe(_owner, _observer)

    fun ObserveEmailHeaderCC(
        _owner: LifecycleOwner,
        _observer: Observer<String>
    ) = emailHeaderCcLiveData.observe(_owner, _observer)

    fun ObserveEmailHeaderBcc(
        _owner: LifecycleOwner,
        _observer: Observer<String>
    ) = emailHeaderBccLiveData.observe(_owner, _observer)

    fun ObserveEmailHeaderSubject(
        _owner: LifecycleOwner,
        _observer: Observer<String>
    ) = emailHeaderSubjectLiveData.observe(_owner, _observer)

    fun ObserveEmailBody(
        _owner: LifecycleOwner,
        _observer: Observer<String>
    ) = emailBodyLiveData.observe(_owner, _observer)

    fun ObserveEmailRestrictions(
        _owner: LifecycleOwner,
        _observer: Observer<Int>
    ) = emailRestrictionsLiveData.observe(_owner, _observer)

    /**
     * The list only changes when an attachment is added; download progress arrives through
     * ObserveEmailAttachmentUpdate, so the attachment view needs both observers.
     */
    fun ObserveEmailAttachments(
        _owner: LifecycleOwner,
        _observer: Observer<MutableList<eRecyclerItemAttachmentReceived>?>
    ) = emailAttachmentsLiveData.observe(_owner, _observer)

    fun ObserveEmailAttachmentUpdate(
        _owner: LifecycleOwner,
        _observer: Observer<eRecyclerItemAttachmentReceived?>
    ) = attachmentUpdateLiveData.observe(_owner, _observer)

    fun ObserveEmailActionsAllowed(
        _owner: LifecycleOwner,
        _observer: Observer<Boolean>
    ) = isEmailActionsAllowedLiveData.observe(_owner, _observer)

    /**
     * A missing bundle or missing "operation_id" key leaves operationId at -1, which Init rejects.
     */
    override fun Arguments(_args: Bundle?) {
        super.Arguments(_args)

        _args?.let { arguments ->
            operationId = arguments.getInt("operation_id", -1)
        }
    }

    override fun Init() {
        super.Init()

        // check parameters
        if (!eUtilsConst.IsValidId(operationId)) {
            // Returning here leaves every LiveData at its initial value, so the view shows nothing
            // rather than stale data.
            return
        }

        // set operation id update
        operationIdLiveData.value = operationId

        // populate data from email object
        eCore.Get().EmailControl().EmailLoaderFind(operationId)?.let { operation ->
            operation.Email()?.let { email ->

                // get actions restrictions
                emailRestrictionsLiveData.value = email.Restrictions().Restrictions()

                // get initial attachments
                for (attachment in email.Attachments()) {
                    // Only attachments of the loader type become rows; any other attachment kind
                    // is left out of the list.
                    if (attachment is eEmailLoaderAttachment) {
                        val attachmentLoader = attachment
                        attachments[attachment.id] = eRecyclerItemAttachmentReceived(
                            attachment.id,
                            attachmentLoader.DisplayName(),
                            attachmentLoader.FileSize(),
                            attachmentLoader.DownloadRate(),
                            attachmentLoader.State()
                        )
                    }
                }

                // Published even when no attachments exist, so observers get an empty list instead
                // of staying at null.
                emailAttachmentsLiveData.value = attachments.values.toMutableList()

                // get initial content
                OnEmailHeaderUpdate(
                    email.Header()
                )
                // Besides the body, this also sets the actions-allowed flag from the email's
                // embedded-load state.
                OnEmailBodyUpdate(
                    email.Content()
                )
            }
        }
    }

    /**
     * Calls AttachmentSave on the loader; this and the three attachment methods below silently do
     * nothing when the loader is no longer found.
     */
    fun AttachmentDownloadTo(
        _attachmentId: Int
    ) {
        eCore.Get().EmailControl().EmailLoaderFind(operationId)?.AttachmentSave(
            _attachmentId
        )
    }

    fun AttachmentSaveTo(
        _attachmentId: Int,
        _destinationUri: Uri
    ) {
        eCore.Get().EmailControl().EmailLoaderFind(operationId)?.AttachmentSaveTo(
            _attachmentId,
            _destinationUri
        )
    }

    fun AttachmentShare(
        _attachmentId: Int
    ) {
        eCore.Get().EmailControl().EmailLoaderFind(operationId)?.AttachmentShare(
            _attachmentId
        )
    }

    fun AttachmentOpen(
        _attachmentId: Int
    ) {
        eCore.Get().EmailControl().EmailLoaderFind(operationId)?.AttachmentOpen(
            _attachmentId
        )
    }

    /**
     * Returns the new send operation id, or -1 when the loader is gone; the !! on EmailAddress and
     * ServiceId throws if the loader lacks either.
     */
    fun Reply(
        _emailContent: String?
    ): Int {
        val emailLoaderManager = eCore.Get().EmailControl().EmailLoaderFind(operationId)

        if (emailLoaderManager != null) {
            return EmailReplyCreate(
                emailLoaderManager.EmailAddress()!!,
                emailLoaderManager.ServiceId()!!,
                _emailContent,
                eEmailSenderType.REPLY
            ).id
        }

        return -1
    }

    /**
     * Same contract as Reply, with FORWARD, so EmailReplyCreate skips presetting the senders as
     * recipients.
     */
    fun Forward(
        _emailContent: String?
    ): Int {
        val emailLoaderManager = eCore.Get().EmailControl().EmailLoaderFind(operationId) ?: return -1
        return EmailReplyCreate(emailLoaderManager.EmailAddress()!!, emailLoaderManager.ServiceId()!!, _emailContent, eEmailSenderType.FORWARD).id
    }

    /**
     * EmailReplyCreate already fills To with the original senders; this method then decides
     * whether the user sent the email and sets To, CC and, for the sender only, BCC on top of
     * that.
     */
    fun ReplyAll(
        _emailContent: String?
    ): Int {
        val emailLoaderManager = eCore.Get().EmailControl().EmailLoaderFind(operationId)

        if (emailLoaderManager != null) {
            val send = EmailReplyCreate(
                emailLoaderManager.EmailAddress()!!,
                emailLoaderManager.ServiceId()!!,
                _emailContent,
                eEmailSenderType.REPLY_ALL
            )
            // condition to check if message is FROM current email owner
            var isEmailOwner = false

            emailLoaderManager.Email()?.let { email ->
                email.Header()?.From()?.let { froms ->
                    froms.forEach { from ->
                        if (emailLoaderManager.EmailAddress() == from.emailAddress) {
                            isEmailOwner = true
                            // return@forEach only ends the current lambda call, so the remaining
                            // senders are still compared; the flag can only go from false to true.
                            return@forEach
                        }
                    }
                }
            }

            eLog.DEBUG(TAG, "[ReplyAll] isEmailOwner/$isEmailOwner")

            // preset other recipients if any (TO, CC, BCC if was custom addressed email)
            val formattedCC = emailLoaderManager.Email()?.Header()?.GetFormattedCC(emailLoaderManager.EmailAddress())

            // The BCC list is carried over only when the user was a sender, since a receiver is
            // not shown the full BCC.
            if (isEmailOwner) {
                send.BCCUpdate(emailLoaderManager.Email()?.Header()?.GetFormattedBCC())
            }

            // When the user is not a sender, the original sender is appended to To; for example,
            // To text "a@x" and From text "b@y" give "a@x, b@y".
            val formattedTo = if (isEmailOwner) {
                emailLoaderManager.Email()?.Header()?.GetFormattedTo(emailLoaderManager.EmailAddress()) ?: ""
            } else {
                StringBuilder()
                    .append(
                        emailLoaderManager.Email()?.Header()?.GetFormattedTo(
                            emailLoaderManager.EmailAddress()
                        )
                    )
                    .append(", ")
                    .append(
                        emailLoaderManager.Email()?.Header()?.GetFormattedFrom()
                    )
                    .toString()
            }

            eLog.DEBUG(TAG, "[ReplyAll] formattedTo/$formattedTo")
            eLog.DEBUG(TAG, "[ReplyAll] formattedCC/$formattedCC")

            // Applied after EmailReplyCreate has already called ToUpdate once for each original
            // sender.
            send.ToUpdate(formattedTo)

            send.CCUpdate(formattedCC)

            return send.id
        }

        // Reached only when no loader exists for operationId.
        eLog.ERROR(TAG, "[ReplyAll] fail")

        return -1
    }

    /**
     * Creates and looks up a send operation of the given type; when the source loader is missing,
     * the send operation is returned with nothing preset.
     */
    private fun EmailReplyCreate(
        _emailAddress: String?,
        _serviceName: String?,
        _emailContent: String?,
        _type: eEmailSenderType
    ): eOperationEmailSend {
        // This local operationId shadows the field, which is why the loader lookup below uses
        // this.operationId.
        val operationId = eCore.Get().EmailControl().EmailSenderCreate(_emailAddress, _serviceName, _type)
        val operationSend = eCore.Get().EmailControl().EmailSenderFind(operationId)!!
        val emailLoader = eCore.Get().EmailControl().EmailLoaderFind(this.operationId)

        if (emailLoader != null) {
            // insert PREFIX in subject
            operationSend.SubjectUpdate((if (_type == eEmailSenderType.FORWARD) "Fwd:" else "Re:") + (emailLoader.Email()?.Header()?.Subject() ?: ""))

            // preset target recipients
            emailLoader.Email()?.Header()?.From()?.takeIf { _type != eEmailSenderType.FORWARD }?.let { froms ->
                for (from in froms) {
                    operationSend.ToUpdate(
                        from.emailAddress
                    )
                }
            }

            // preset quoted reply if possible
            if (emailLoader.Email()?.Restrictions()?.IsCopyAllowed() == true) {
                // The check needs IsCopyAllowed to be true, so missing restrictions mean no quoted
                // content; the recipient lock below tests for false, so missing restrictions leave
                // recipients editable.
                operationSend.EmailContentUpdate(_emailContent)
            }

            // restrict recipients list if FORWARD is not allowed
            operationSend.RecipientsChangeRestricted(
                emailLoader.Email()?.Restrictions()?.IsForwardAllowed() == false
            )
        }

        return operationSend
    }

    /********************************  OVERRIDES  *********************************************/

    override fun OnEvent(
        _event: eEventType,
        _payload: ePayload?
    ) = when (_event) {
        // Each payload is force-unwrapped and cast to the type that event carries, so a null
        // payload or a mismatched type throws here.
        eEventType.EMAIL_LOADER_EMAIL_HEADER_UPDATE -> OnEventEmailHeaderUpdate(
            _payload!!.Cast() as eEmailLoaderIdPayload
        )
        eEventType.EMAIL_LOADER_EMAIL_CONTENT_UPDATE -> OnEventEmailBodyUpdate(
            _payload!!.Cast() as eEmailLoaderIdPayload
        )
        eEventType.EMAIL_ATTACHMENT_ADD -> OnEventEmailAttachmentAdd(
            _payload!!.Cast() as eEmailLoaderAttachmentIdPayload
        )
        eEventType.EMAIL_ALL_EMBEDDED_LOADED -> OnEventEmailAllEmbeddedLoaded(
            _payload!!.Cast() as eEmailLoaderIdPayload
        )
        eEventType.EMAIL_ATTACHMENT_STATE_UPDATE -> OnEventAttachmentStateUpdate(
            _payload!!.Cast() as eEmailLoaderAttachmentState
        )
        else -> super.OnEvent(
            _event,
            _payload
        )
    }

    /**
     * The header is read again from the loader rather than taken from the payload, which carries
     * only the loader id.
     */
    private fun OnEventEmailHeaderUpdate(
        _event: eEmailLoaderIdPayload
    ) {
        if (operationId == _event.emailLoaderId) {
            OnEmailHeaderUpdate(
                eCore.Get().EmailControl().EmailLoaderFind(operationId)?.Email()?.Header()
            )
        }
    }

    private fun OnEventEmailBodyUpdate(
        _event: eEmailLoaderIdPayload?
    ) {
        eLog.DEBUG(TAG, "[OnEventEmailBodyUpdate]")

        // Force-unwraps the nullable payload; events for other loaders are dropped after this
        // comparison.
        if (operationId == _event!!.emailLoaderId) {
            val operationLoader = eCore.Get().EmailControl().EmailLoaderFind(operationId)

            if (operationLoader != null) {
                operationLoader.Email()?.let { email ->
                    OnEmailHeaderUpdate(
                        email.Header()
                    )

                    // The header is refreshed before the body, so a content update also brings in
                    // any header changes.
                    emailBodyLiveData.value = email.Content()

                    eLog.DEBUG(TAG, "[OnEventEmailBodyUpdate] IsAllEmbeddedLoaded/" + email.IsAllEmbeddedLoaded())

                    // Recomputed on every content update, so this flag can go back to false if the
                    // email reports embedded parts still loading.
                    isEmailActionsAllowedLiveData.value = email.IsAllEmbeddedLoaded()
                }
            }
        }
    }

    private fun OnEventEmailAttachmentAdd(
        _event: eEmailLoaderAttachmentIdPayload
    ) {
        if (operationId == _event.emailLoaderId) {
            val emailLoader = eCore.Get().EmailControl().EmailLoaderFind(operationId)

            if (emailLoader != null) {
                // Cast to a nullable type, so an attachment id the email does not know yields null
                // and the event is skipped.
                val attachmentLoader = emailLoader.Email()?.FindAttachment(
                    _event.attachmentId
                ) as eEmailLoaderAttachment?

                if (attachmentLoader != null) {
                    // process appending latest attachment - add it to local attachments list
                    // and mark to view list for update too
                    attachments[_event.attachmentId] = eRecyclerItemAttachmentReceived(
                        attachmentLoader.id,
                        attachmentLoader.DisplayName(),
                        attachmentLoader.FileSize(),
                        attachmentLoader.DownloadRate(),
                        attachmentLoader.State()
                    )

                    // A new list is published so that observers comparing list instances see a
                    // change.
                    emailAttachmentsLiveData.value = attachments.values.toMutableList()
                }
            }
        }
    }

    private fun OnEventEmailAllEmbeddedLoaded(
        _event: eEmailLoaderIdPayload
    ) {
        // Set true unconditionally, without asking the email again.
        if (operationId == _event.emailLoaderId) {
            // form view allow user to open the attachments, continue communication with content
            isEmailActionsAllowedLiveData.value = true
        }
    }

    private fun OnEventAttachmentStateUpdate(
        _event: eEmailLoaderAttachmentState
    ) {
        if (operationId == _event.emailLoaderId) {
            // Unknown attachment ids are ignored; the row is mutated in place, so the same object
            // inside the last published list also changes.
            attachments[_event.attachmentId]?.let { attachment ->
                attachment.downloadRate = _event.downloadRate
                attachment.state = _event.state

                // let UI know it should update this attachment
                attachmentUpdateLiveData.value = attachment
            }
        }
    }

    private fun OnEmailHeaderUpdate(
        _emailHeader: eEmailHeader?
    ) {
        // A null header, from a missing loader or email, leaves every header LiveData unchanged.
        if (_emailHeader != null) {
            eLog.DEBUG(TAG, "[OnEmailHeaderUpdate]")

            // compose TIMESTAMP/AM-PM/DATE
            emailHeaderSentDTLiveData.value = eUtilsFormatting.TimestampToStringShort(
                _emailHeader.DateTime()
            )

            // update FROM line
            emailHeaderFromLiveData.value = _emailHeader.GetFormattedFrom(true)

            // GetFormattedFrom(true) feeds the expanded From line and GetFormattedFrom(false) the
            // collapsed one.
            emailHeaderFromCollapsedLiveData.value = _emailHeader.GetFormattedFrom(false)

            // update TO line
            emailHeaderToLiveData.value = _emailHeader.GetFormattedTo()

            // update CC line
            emailHeaderCcLiveData.value = _emailHeader.GetFormattedCC()

            // process update of BCC information due to masked anonymous name to receiver
            // depending if user is sender or receiver
            eCore.Get().EmailControl().EmailLoaderFind(operationId)?.let { operation ->
                operation.EmailAddress()?.let { operationEmail ->
                    // should we show BCC field
                    val isEmailOwner = _emailHeader.IsEmailOwner(operationEmail)

                    // Owner status is only published when the loader exists and has an email
                    // address; otherwise the previous value remains.
                    isEmailOwnerLiveData.value = isEmailOwner

                    // it depends on SENDER/RECEIVER point of view
                    emailHeaderBccLiveData.value = when {
                        // A sender sees the full BCC; a receiver who was in BCC sees only their
                        // own address; anyone else gets null, which hides the field.
                        isEmailOwner -> _emailHeader.GetFormattedBCC()
                        _emailHeader.HasInBCC(operationEmail) -> operationEmail
                        else -> null
                    }
                }
            }

            // update subject
            emailHeaderSubjectLiveData.value = _emailHeader.Subject()
        }
    }

    /**
     * Sets the body even when it is null; the actions flag becomes false if the email is missing
     * and is left unchanged if the loader is missing.
     */
    private fun OnEmailBodyUpdate(
        _emailBody: String?
    ) {
        // update body
        emailBodyLiveData.value = _emailBody

        // update view reply/forward capability
        eCore.Get().EmailControl().EmailLoaderFind(operationId)?.let { operation ->
            isEmailActionsAllowedLiveData.value = operation.Email()?.IsAllEmbeddedLoaded() ?: false
        }
    }

    /**
     * TAG prefixes every debug and error log line written by this class.
     */
    companion object {
        private const val TAG = "eViewModelFragmentEmailLoadPreview"
    }
}
