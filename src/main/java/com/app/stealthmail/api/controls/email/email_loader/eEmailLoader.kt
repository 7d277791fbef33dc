/*
 * Drives the opening of one link-identified email through a state machine. It picks an email
 * account and gets its IMAP connection up, then finds and waits for authorization of the account
 * matching the link's service, and finally asks the native side to open the link. Requests leave
 * as JNI events through eCore.EventSend, and results return through the OnJNIEvent* methods, while
 * account changes arrive through OnEvent once Init has registered with eEventRouter. State changes
 * and email data updates are announced as router events that carry only this loader's id, so
 * listeners read the details back through the getters.
 */
package com.app.stealthmail.api.controls.email.email_loader

import com.app.stealthmail.api.controls.accounts.email_account.eEmailAccount
import com.app.stealthmail.api.controls.accounts.email_account.enums.eEmailAccountConnectionState
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.eSMAccount
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.enums.eRDAccountState
import com.app.stealthmail.api.controls.email.email_loader.enums.eEmailApiLoaderFailReason
import com.app.stealthmail.api.controls.email.email_loader.enums.eEmailApiLoaderFailServiceReason
import com.app.stealthmail.api.controls.email.email_loader.enums.eEmailLoaderDeliveryInfoAppType
import com.app.stealthmail.api.controls.email.email_loader.enums.eEmailLoaderDeliveryInfoGetFailReason
import com.app.stealthmail.api.controls.email.email_loader.enums.eEmailLoaderDeliveryInfoGetStartFailed
import com.app.stealthmail.api.controls.email.email_loader.enums.eEmailLoaderDeliveryInfoStatus
import com.app.stealthmail.api.controls.email.email_loader.enums.eEmailLoaderEmailState
import com.app.stealthmail.api.controls.email.email_loader.enums.eEmailLoaderIMAPLoginStartFailReason
import com.app.stealthmail.api.controls.email.email_loader.enums.eEmailLoaderRecallResult
import com.app.stealthmail.api.controls.email.email_loader.enums.eEmailLoaderRecallStartResult
import com.app.stealthmail.api.controls.email.email_loader.enums.eEmailLoaderRecallState
import com.app.stealthmail.api.controls.email.email_loader.enums.eEmailLoaderResourceState
import com.app.stealthmail.api.controls.email.email_loader.enums.eEmailLoaderStartResult
import com.app.stealthmail.api.controls.email.email_loader.types.eEmail
import com.app.stealthmail.api.controls.email.email_loader.types.eEmailLoaderAttachment
import com.app.stealthmail.api.controls.email.email_loader.types.eEmailLoaderAttachmentIdPayload
import com.app.stealthmail.api.controls.email.email_loader.types.eEmailLoaderIdPayload
import com.app.stealthmail.api.controls.email.enums.eEmailContentHeaderSection
import com.app.stealthmail.api.controls.email.types.eRDLink
import com.app.stealthmail.api.eLog
import com.app.stealthmail.eCore
import com.app.stealthmail.events.jni.emails.eJNIEventEmailAttachmentDownload
import com.app.stealthmail.events.jni.email_accounts.eJNIEventEmailAccountConnectionURL
import com.app.stealthmail.events.jni.emails.eJNIEventEmailLinkOpen
import com.app.stealthmail.events.jni.emails.eJNIEventEmailLoadCancel
import com.app.stealthmail.events.jni.emails.eJNIEventEmailLoaderIMAPConnect
import com.app.stealthmail.events.jni.emails.eJNIEventEmailLoaderRecallStart
import com.app.stealthmail.events.ui.eEventListener
import com.app.stealthmail.events.ui.eEventRouter
import com.app.stealthmail.events.ui.eEventType
import com.app.stealthmail.events.ui.ePayload

/**
 * Holds one loader, keyed by id, for one raw link. The id goes into every outgoing JNI event and
 * every router payload, so listeners can tell which loader changed.
 */
class eEmailLoader(
    private val id : Int,
    _rdLinkRaw : String
) :  eEventListener{
    /**
     * State() chains some of these on its own. S_EMAIL_ACCOUNT_CONNECTED moves to
     * S_RD_ACCOUNT_CHECK, S_RD_ACCOUNT_NOT_AUTHORIZED moves to S_RD_ACCOUNT_AUTHORIZATION_WAIT,
     * and S_RD_ACCOUNT_CHECK and S_CREATE_API_LOADER run their handlers. The other states wait for
     * an outside event.
     */
    enum class eState : ePayload{
        S_OPEN,
        S_WAIT_EMAIL_ACCOUNT, S_WAIT_EMAIL_ACCOUNT_IMAP_CONNECTION,
        S_WAIT_EMAIL_ACCOUNT_REDIRECT_URL, S_WAIT_USER_LOGIN_WITH_REDIRECT_URL,
        S_EMAIL_ACCOUNT_CONNECTED,
        S_RD_ACCOUNT_CHECK,
        S_RD_ACCOUNT_NOT_SET, S_RD_ACCOUNT_NOT_AUTHORIZED, S_RD_ACCOUNT_AUTHORIZATION_WAIT,
        S_CREATE_API_LOADER, S_EMAIL_LOAD_PROCESSING, S_EMAIL_LOAD_COMPLETE,
        S_CLOSE,
        S_RECALLED,
        S_FAIL_IMAP_CONNECTION, S_FAIL_IMAP_CONNECTION_START_FAIL,
        S_FAIL_RD_ACCOUNT_SUSPEND,
        S_FAIL_CREATE_API_LOADER, S_FAIL_CREATE_API_LOADER_JNI
    }

    private val TAG = "eEmailLoader [$id]"

    /**
     * Parsed once at construction. A malformed link is not rejected here; callers check it through
     * IsRDLinkValid.
     */
    private val rdLink = eRDLink.Parse(_rdLinkRaw)

    /**
     * Changed through State(), which sends EMAIL_LOADER_STATE_UPDATE. The exception is Clear,
     * which resets it to S_OPEN directly and sends no event.
     */
    private var state = eState.S_OPEN

    private var apiLoaderState = eEmailLoaderEmailState.START
    /**
     * Set by EmailAccountSelected. Reading it earlier, for example in
     * EmailAccountLoginWithURLResult or EmailAccountConnectionFailReason, throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var emailAccount: eEmailAccount
    /**
     * Set by OnStateRDAccountCheck or OnEventRDAccountStateUpdate. RDAccount() and
     * IsRDAccountAuthorized throw if they are called before either has run.
     */
    private lateinit var rdAccount: eSMAccount

    /**
     * Stays null until OnJNIEventEmailHeaderExtracted runs. Handlers that use email!! throw
     * NullPointerException if their event arrives before the header.
     */
    private var email: eEmail? = null

    private var contentDownloadRate = 0.0f

    private var imapConnectionStartFailReason = eEmailLoaderIMAPLoginStartFailReason.SUCCESS
    private var emailAccountLoginURL: String? = null

    /**
     * Written by both the native state updates and the recall results. IsRecalled reads only this
     * field, not the loader state.
     */
    private var recallState = eEmailLoaderRecallState.NONE
    private var recalledDT = 0L

    private var recallStartResult = eEmailLoaderRecallStartResult.SUCCESS
    private var recallResult = eEmailLoaderRecallResult.SUCCESS

    private var failReasonStartAPILoader = eEmailLoaderStartResult.SUCCESS
    private var failApiLoader = eEmailApiLoaderFailReason.UNDEFINED
    private var failApiLoaderService = eEmailApiLoaderFailServiceReason.SUCCESS

    /**
     * Must run before any account event can reach OnEvent. It subscribes to exactly the five event
     * types that OnEvent dispatches.
     */
    fun Init(){
        eEventRouter.Register(this,
            eEventType.EMAIL_ACCOUNT_CREATED, eEventType.EMAIL_ACCOUNT_REMOVED,
            eEventType.EMAIL_ACCOUNT_IMAP_CONNECTION_STATE_UPDATE,
            eEventType.RD_ACCOUNT_STATE_UPDATE, eEventType.RD_ACCOUNT_REMOVED)
    }

    fun Done(){
        eLog.DEBUG(TAG,"[DONE]")
        // Unregistering first stops account events from driving State() while Clear resets the
        // fields.
        eEventRouter.Unregister(this)
        Clear()
    }

    /**
     * Sends a load cancel for the link; if sending fails it only logs and still resets. It leaves
     * the accounts, recall data, fail reasons and download rate untouched.
     */
    private fun Clear(){
        eLog.DEBUG(TAG,"[Clear]")
        val event = eJNIEventEmailLoadCancel(rdLink.Raw())
        if (!eCore.EventSend(event)) eLog.ERROR(TAG, "EmailLoadCancel failed with link/${rdLink.Raw()}")
        email = null

        state = eState.S_OPEN
        apiLoaderState = eEmailLoaderEmailState.START

        imapConnectionStartFailReason = eEmailLoaderIMAPLoginStartFailReason.SUCCESS
        failReasonStartAPILoader = eEmailLoaderStartResult.SUCCESS
    }

    fun EmailCheck(){
        eLog.DEBUG(TAG, "EmailCheck")

        // With no accounts the loader parks in S_WAIT_EMAIL_ACCOUNT. A later EMAIL_ACCOUNT_CREATED
        // then selects the new account through OnEventEmailAccountCreated.
        if(eCore.Get().AccountsControl().EmailAccounts().isEmpty())
            State(eState.S_WAIT_EMAIL_ACCOUNT)
        else{
            eLog.DEBUG(TAG, "EmailCheck simple select email")
            EmailAccountSelected(eCore.Get().AccountsControl().EmailAccounts().first())
        }
    }

    fun EmailAccountSelected(_emailAccount: eEmailAccount){
        emailAccount = _emailAccount
        // An account that is already connected skips the IMAP step and goes straight to the
        // service-account check. That check can chain on to S_CREATE_API_LOADER within this same
        // call.
        if(emailAccount.IMAPConnectionState() == eEmailAccountConnectionState.CONNECTED)
            State(eState.S_RD_ACCOUNT_CHECK)
        else{
            // If the connect event cannot be sent, the state stays where it was and the error is
            // only logged.
            if(eCore.EventSend(eJNIEventEmailLoaderIMAPConnect(id, emailAccount.EmailAddress())))
                State(eState.S_WAIT_EMAIL_ACCOUNT_IMAP_CONNECTION)
            else
                eLog.ERROR(TAG, "Can't send imap connect to JNI")
        }
    }

    /**
     * Passes the request straight to the native side and returns whether the event was sent. It
     * does not change loader state.
     */
    fun EmailAttachmentSave(_email: String, _rdLinkRaw: String, _folderName: String, _attachmentId: Int) : Boolean{
        return eCore.EventSend(eJNIEventEmailAttachmentDownload(_email, _rdLinkRaw, _folderName, _attachmentId))
    }

    /**
     * The outcome arrives later through OnJNIEventRecallStartResult.
     */
    fun RecallStart(){
        if(!eCore.EventSend(eJNIEventEmailLoaderRecallStart(id)))
            eLog.ERROR(TAG, "[RecallStart] failed")
    }

    /**
     * Forwards a URL returned by the login flow for the current account. Any send failure is
     * treated as an IMAP connection failure.
     */
    fun EmailAccountLoginWithURLResult(_url: String){
        val event = eJNIEventEmailAccountConnectionURL()
        event.emailAddress = emailAccount.EmailAddress()
        event.connectionURL = _url
        event.isIMAP = true
        if(eCore.EventSend(event))
            State(eState.S_WAIT_EMAIL_ACCOUNT_IMAP_CONNECTION)
        else
            State(eState.S_FAIL_IMAP_CONNECTION)
    }

    fun OnJNIEventIMAPLoginStartFailed(_emailAddress : String, _result : eEmailLoaderIMAPLoginStartFailReason){
        // Failures reported for other addresses are ignored, because one login can be shared by
        // several loaders.
        if(_emailAddress == emailAccount.EmailAddress()) {
            imapConnectionStartFailReason = _result
            if(_result != eEmailLoaderIMAPLoginStartFailReason.SUCCESS){
                // An account that is already logged in counts as usable, so the flow continues to
                // the service-account check instead of failing. A SUCCESS result is only recorded.
                if(_result == eEmailLoaderIMAPLoginStartFailReason.FAIL_ACCOUNT_ALREADY_LOGGED_IN)
                    State(eState.S_RD_ACCOUNT_CHECK)
                else State(eState.S_FAIL_IMAP_CONNECTION_START_FAIL)
            }
        }
    }

    fun OnJNIEventLinkOpenResult(_result : eEmailLoaderStartResult){
        failReasonStartAPILoader = _result

        // On SUCCESS nothing changes, and the state stays S_EMAIL_LOAD_PROCESSING until later
        // native events arrive.
        if(failReasonStartAPILoader != eEmailLoaderStartResult.SUCCESS) {
            eLog.ERROR(TAG, "Create API loader failed with reason - $failReasonStartAPILoader")
            State(eState.S_FAIL_CREATE_API_LOADER)
        }
    }

    /**
     * Stores the reasons and notifies listeners without changing state. Readers get the reasons
     * through EmailOpenFailReason and EmailOpenFailReasonService.
     */
    fun OnJNIEventApiFailReason(_apiFailReason : eEmailApiLoaderFailReason, _apiFailReasonService : eEmailApiLoaderFailServiceReason){
        failApiLoader = _apiFailReason
        failApiLoaderService = _apiFailReasonService
        eEventRouter.SendEvent(eEventType.EMAIL_LOADER_FAIL_REASON, eEmailLoaderIdPayload(id))
    }

    fun OnJNIEventEmailStateUpdate(_state : eEmailLoaderEmailState, _recallState : eEmailLoaderRecallState, _recalledDT : Long){
        apiLoaderState = _state
        recallState = _recallState
        recalledDT = _recalledDT

        eEventRouter.SendEvent(eEventType.EMAIL_LOADER_EMAIL_STATE_UPDATE, eEmailLoaderIdPayload(id))
    }

    fun OnJNIEventEmailDownloadRateUpdate(_rate : Float){
        contentDownloadRate = _rate
        eEventRouter.SendEvent(eEventType.EMAIL_LOADER_EMAIL_DOWNLOAD_RATE_UPDATE, eEmailLoaderIdPayload(id))
    }

    fun OnJNIEventEmailHeaderExtracted(_subject: String?, _dateTime: Long, _hasEmbedded: Boolean, _restrictions: Int){
        // Replaces any earlier eEmail object, so addresses and attachments added before a repeated
        // header are dropped.
        email = eEmail(id, _subject, _dateTime, _hasEmbedded, _restrictions)
        eEventRouter.SendEvent(eEventType.EMAIL_LOADER_EMAIL_HEADER_UPDATE, eEmailLoaderIdPayload(id))
    }

    fun OnJNIEventEmailHeaderAddressAdd(_headerSection: eEmailContentHeaderSection, _emailAddressName: String?, _emailAddress: String){
        // Sections other than FROM, TO, CC and BCC are ignored, but the header update event is
        // still sent.
        when(_headerSection){
            eEmailContentHeaderSection.FROM -> email!!.Header().AddFromSender(_emailAddressName, _emailAddress)
            eEmailContentHeaderSection.TO -> email!!.Header().AddToRecipient(_emailAddressName, _emailAddress)
            eEmailContentHeaderSection.CC -> email!!.Header().AddCCRecipient(_emailAddressName, _emailAddress)
            eEmailContentHeaderSection.BCC -> email!!.Header().AddBCCRecipient(_emailAddressName, _emailAddress)
            else -> { }
        }
        eEventRouter.SendEvent(eEventType.EMAIL_LOADER_EMAIL_HEADER_UPDATE, eEmailLoaderIdPayload(id))
    }

    fun OnJNIEventContentExtracted(_content: String?){
        email!!.Content(_content)

        eEventRouter.SendEvent(eEventType.EMAIL_LOADER_EMAIL_CONTENT_UPDATE, eEmailLoaderIdPayload(id))
    }

    /**
     * This is the only path into S_EMAIL_LOAD_COMPLETE. It also requires the header to have been
     * extracted first.
     */
    fun OnJNIEventAllEmbeddedAttachmentLoaded(){
        email!!.AllEmbeddedLoaded()

        State(eState.S_EMAIL_LOAD_COMPLETE)
    }

    fun OnJNIEventAttachmentAdd(_attachmentId: Int, _displayName: String, _fileSize: Long){
        eLog.DEBUG(TAG, "[OnEmailLoaderAttachmentAdd] name/$_displayName")

        email!!.Attachments().add(eEmailLoaderAttachment(_attachmentId, id, _displayName, _fileSize))

        eEventRouter.SendEvent(eEventType.EMAIL_ATTACHMENT_ADD, eEmailLoaderAttachmentIdPayload(id, _attachmentId))
    }

    fun OnJNIEventAttachmentStateUpdate(_attachmentId: Int, _downloadRate: Float, _state: eEmailLoaderResourceState){
        // The update is dropped, with an error log, when there is no email yet or no attachment
        // with this id.
        val attachment = email?.FindAttachment(_attachmentId) as eEmailLoaderAttachment?
        attachment?.let {
            it.StateUpdate(_state, _downloadRate)
            eEventRouter.SendEvent(eEventType.EMAIL_ATTACHMENT_STATE_UPDATE, eEmailLoaderAttachmentIdPayload(id, _attachmentId))
        } ?:
        run{
            eLog.ERROR(TAG, "Attachment with id/$_attachmentId not found")
        }
    }

    fun OnJNIEventRecallStartResult(_result: eEmailLoaderRecallStartResult){
        recallStartResult = _result
        eEventRouter.SendEvent(eEventType.EMAIL_LOADER_RECALL_START_RESULT, eEmailLoaderIdPayload(id))
    }

    fun OnJNIEventRecallResult(_result: eEmailLoaderRecallResult, _recalledDT: Long){
        recallResult = _result
        // On a failed recall, recallState and recalledDT keep their previous values, and only the
        // result is exposed.
        if(_result == eEmailLoaderRecallResult.SUCCESS){
            recallState = eEmailLoaderRecallState.RECALLED
            recalledDT = _recalledDT
        }
        eEventRouter.SendEvent(eEventType.EMAIL_LOADER_RECALL_RESULT, eEmailLoaderIdPayload(id))
    }

    fun OnJNIEventRecalled(_recalledDT: Long){
        recallState = eEmailLoaderRecallState.RECALLED
        recalledDT = _recalledDT
        // Only show as recalled when the current account is not among the senders
        if(email?.Header()?.From()?.let { it.none { user -> rdAccount.emailAddress == user.emailAddress } } == true)
            State(eState.S_RECALLED)
        else eLog.DEBUG(TAG, "[OnJNIEventRecalled] skip recall - I'm owner")
    }

    fun OnJNIEventDeliveryInfoGetFailed(_attachmentId: Int, _reason: eEmailLoaderDeliveryInfoGetFailReason){}

    fun OnJNIEventDeliveryInfo(_attachmentId: Int, _addressee: String, _deviceInfo: String?, _appType: eEmailLoaderDeliveryInfoAppType, _location: String?, _dateTime: Long, _status: eEmailLoaderDeliveryInfoStatus){
        // Delivery info that arrives before the header is discarded.
        email?.let {
            it.DeliveryInfoUpdate(_attachmentId, _addressee, _deviceInfo, _appType, _location, _dateTime, _status)
        }
    }

    fun OnJNIEventDeliveryInfoRequestFailed(_attachmentId: Int, _reason: eEmailLoaderDeliveryInfoGetStartFailed){}

    fun OnJNIEventDeliveryInfoRequestFailed(_reason: eEmailLoaderDeliveryInfoGetStartFailed){}

    fun OnEmailAccountRedirectionUrl(_url: String){
        // The URL is accepted only after an IMAP update has asked for a redirect, and it is
        // ignored in any other state.
        if(IsState(eState.S_WAIT_EMAIL_ACCOUNT_REDIRECT_URL)){
            emailAccountLoginURL = _url
            State(eState.S_WAIT_USER_LOGIN_WITH_REDIRECT_URL)
        }
    }

    override fun OnEvent(_event: eEventType, _payload: ePayload?) {
        when(_event) {
            // Each of these events must carry a payload. The Cast target is inferred from the
            // parameter type of the handler it is passed to.
            eEventType.EMAIL_ACCOUNT_CREATED -> OnEventEmailAccountCreated(_payload!!.Cast())
            eEventType.EMAIL_ACCOUNT_REMOVED -> OnEventEmailAccountRemoved(_payload!!.Cast())
            eEventType.EMAIL_ACCOUNT_IMAP_CONNECTION_STATE_UPDATE -> OnEventEmailAccountIMAPStareUpdate(_payload!!.Cast())
            eEventType.RD_ACCOUNT_STATE_UPDATE -> OnEventRDAccountStateUpdate(_payload!!.Cast())
            eEventType.RD_ACCOUNT_REMOVED -> OnEventRDAccountRemoved(_payload!!.Cast())
            else -> {}
        }
    }

    private fun OnEventEmailAccountCreated(_emailAccount: eEmailAccount){
        // Any newly created account is selected, even when one is already in use and whatever the
        // current state is.
        EmailAccountSelected(_emailAccount)
    }

    private fun OnEventEmailAccountRemoved(_emailAccount: eEmailAccount){
        if(IsCurrentEmailAccount(_emailAccount.EmailAddress()))
            State(eState.S_CLOSE)
    }

    private fun OnEventEmailAccountIMAPStareUpdate(_emailAccount: eEmailAccount){
        eLog.DEBUG(TAG, "[OnEventEmailAccountIMAPStareUpdate] connection state is ${_emailAccount.IMAPConnectionState()}")
        if(IsCurrentEmailAccount(_emailAccount.EmailAddress())){
            // Only these three connection states move the loader, and the others are just logged
            // above.
            when(_emailAccount.IMAPConnectionState()){
                eEmailAccountConnectionState.CONNECTED -> State(eState.S_EMAIL_ACCOUNT_CONNECTED)
                eEmailAccountConnectionState.CONNECT_FAIL -> State(eState.S_FAIL_IMAP_CONNECTION)
                eEmailAccountConnectionState.WAIT_FOR_REDIRECT_URL_WITH_TOKEN -> State(eState.S_WAIT_EMAIL_ACCOUNT_REDIRECT_URL)
                else -> {}
            }
        }
    }

    private fun OnEventRDAccountStateUpdate(_rdAccount: eSMAccount){
        eLog.DEBUG(TAG, "[OnEventRDAccountUpdate] rdAccount state ${_rdAccount.AccountState()} current state/$state")
        // Adopt the account only while waiting for one matching the link's service
        if(!::rdAccount.isInitialized) {
            if(!IsState(eState.S_RD_ACCOUNT_NOT_SET) || rdLink.ServiceName() != _rdAccount.serviceId)
                return
            rdAccount = _rdAccount
        }
        when (rdAccount.AccountState()) {
            eRDAccountState.LOGGED_OUT -> State(eState.S_RD_ACCOUNT_NOT_AUTHORIZED)
            // AUTHORIZED starts loading only from S_RD_ACCOUNT_AUTHORIZATION_WAIT or
            // S_RD_ACCOUNT_NOT_SET; in any other state it is ignored.
            eRDAccountState.AUTHORIZED -> if (IsState(eState.S_RD_ACCOUNT_AUTHORIZATION_WAIT) || IsState(eState.S_RD_ACCOUNT_NOT_SET)) State(eState.S_CREATE_API_LOADER)
            eRDAccountState.RECONNECTING -> {
                // Clear sends a load cancel and silently resets the state to S_OPEN. The following
                // State call then reports AUTHORIZATION_WAIT, so that a later AUTHORIZED event
                // restarts the load.
                Clear()
                State(eState.S_RD_ACCOUNT_AUTHORIZATION_WAIT)
            }
            // No state in the shown code leads out of S_FAIL_RD_ACCOUNT_SUSPEND, though a later
            // LOGGED_OUT or RECONNECTING update is still acted on.
            eRDAccountState.SUSPEND -> State(eState.S_FAIL_RD_ACCOUNT_SUSPEND)
            else -> {}
        }
    }

    private fun OnEventRDAccountRemoved(_rdAccount: eSMAccount){
        // Accounts are matched by reference here, whereas email accounts are matched by address.
        if(IsCurrentRDAccount(_rdAccount))
            State(eState.S_CLOSE)
    }

    private fun State(_state: eState){
        // Setting the current state again does nothing, so repeated account updates do not resend
        // events.
        if(state != _state) {
            eLog.WARNING(TAG, "Change state: $state => $_state")
            state = _state
            // The event goes out before the state chains on, so listeners see each intermediate
            // state. For example, CONNECTED reports itself, then RD_ACCOUNT_CHECK, then
            // CREATE_API_LOADER, then EMAIL_LOAD_PROCESSING.
            eEventRouter.SendEvent(eEventType.EMAIL_LOADER_STATE_UPDATE, eEmailLoaderIdPayload(id))
            when(state){
                eState.S_EMAIL_ACCOUNT_CONNECTED -> State(eState.S_RD_ACCOUNT_CHECK)
                eState.S_RD_ACCOUNT_CHECK -> OnStateRDAccountCheck()
                eState.S_RD_ACCOUNT_NOT_AUTHORIZED -> State(eState.S_RD_ACCOUNT_AUTHORIZATION_WAIT)
                eState.S_CREATE_API_LOADER -> OnStateCreateAPILoader()
                else -> {}
            }
        }
    }

    private fun OnStateRDAccountCheck(){
        // Looks for an account under the service named in the link, within the selected email
        // account. If none is found, the loader waits for OnEventRDAccountStateUpdate to adopt
        // one.
        val account = emailAccount.SMAccountFind(rdLink.ServiceName())
        if(account == null)
            State(eState.S_RD_ACCOUNT_NOT_SET)
        else{
            rdAccount = account
            eLog.DEBUG(TAG, "[OnStateRDAccountCheck] rdAcc is authorized/${rdAccount.IsAuthorized()}")
            State(if(rdAccount.IsAuthorized()) eState.S_CREATE_API_LOADER else eState.S_RD_ACCOUNT_NOT_AUTHORIZED)
        }
    }

    private fun OnStateCreateAPILoader(){
        val event = eJNIEventEmailLinkOpen(id, emailAccount.EmailAddress(), rdLink.Raw())
        // If the send fails, the state stays S_CREATE_API_LOADER and nothing retries it.
        if(eCore.EventSend(event))
            State(eState.S_EMAIL_LOAD_PROCESSING)
        else eLog.ERROR(TAG, "Can't create api loader")
    }

    private fun IsCurrentEmailAccount(_emailAddress: String) : Boolean{
        // The isInitialized check lets account events arrive before any account has been selected
        // without throwing.
        return ::emailAccount.isInitialized && emailAccount.EmailAddress() == _emailAddress
    }

    private fun IsCurrentRDAccount(_rdAccount: eSMAccount) : Boolean{
        return ::rdAccount.isInitialized && rdAccount === _rdAccount
    }

    private fun IsState(_state: eState) : Boolean {
        return state == _state
    }

    fun Id() = id

    fun ServiceName() = rdLink.ServiceName()
    fun EmailAccount() = emailAccount
    fun RDAccount() = rdAccount
    fun RDLink() = rdLink

    fun EmailLoaderState() = state
    fun EmailLoaderApiState() = apiLoaderState

    /**
     * Throws NullPointerException until the header has been extracted.
     */
    fun Email() = email!!

    fun ContentDownloadRate() = contentDownloadRate

    fun RecallStartResult() = recallStartResult
    fun RecallResult() = recallResult

    fun IsRecalled() = recallState == eEmailLoaderRecallState.RECALLED
    fun RecalledDT() = recalledDT

    fun IsRDLinkValid() = rdLink.IsValid()
    fun IsStateOpen() = state == eState.S_OPEN
    fun IsRDAccountAuthorized() = rdAccount.IsAuthorized()
    fun IsStateClose() = state == eState.S_CLOSE
    /**
     * Covers S_OPEN and the email-account states up to S_EMAIL_ACCOUNT_CONNECTED.
     */
    fun IsNeedSetup() : Boolean{
        return IsStateOpen() || state == eState.S_WAIT_EMAIL_ACCOUNT ||
                state == eState.S_WAIT_EMAIL_ACCOUNT_IMAP_CONNECTION ||
                state == eState.S_WAIT_EMAIL_ACCOUNT_REDIRECT_URL ||
                state == eState.S_WAIT_USER_LOGIN_WITH_REDIRECT_URL ||
                state == eState.S_EMAIL_ACCOUNT_CONNECTED
    }
    /**
     * Every state outside the setup group gives true, including S_CLOSE and the S_FAIL_* states.
     */
    fun IsEmailAccountConnected() = !IsStateOpen() && !IsNeedSetup()

    fun EmailAccountConnectionFailReason() = emailAccount.IMAPConnectionFailReason()

    fun EmailOpenFailReason() = failApiLoader
    fun EmailOpenFailReasonService() = failApiLoaderService
}
