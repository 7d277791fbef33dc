/*
 * Drives one outgoing email through a chain of checks and native calls: it confirms the SMTP
 * connection of the email account, checks the service account state, creates or reuses a native
 * sender executor, pushes addresses, subject, attachments and body to it, and starts the send.
 * Progress is one state machine in which State() runs the handler for each new state, and handlers
 * call State() again, so steps run in one nested call chain until they reach a state without a
 * handler, where the machine waits for a callback. Native results come back through the OnJNIEvent
 * methods and SMTP updates through the event router, and both move the same state field. UI code
 * fills recipients, subject and attachments first, then calls Send, and calls Done to tear the
 * sender down.
 */
package com.app.stealthmail.api.controls.email.email_send

import android.content.Intent
import android.net.Uri
import android.os.Build
import com.app.stealthmail.api.controls.accounts.email_account.eEmailAccount
import com.app.stealthmail.api.controls.accounts.email_account.enums.eEmailAccountConnectionFailReason
import com.app.stealthmail.api.controls.accounts.email_account.enums.eEmailAccountConnectionState
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.eSMAccount
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.enums.eRDAccountState
import com.app.stealthmail.api.controls.email.email_send.enums.eEmailSenderAddressAddResult
import com.app.stealthmail.api.controls.email.email_send.enums.eEmailSenderAddressPhoneSetupFailReason
import com.app.stealthmail.api.controls.email.email_send.enums.eEmailSenderAddressPhoneSetupStartResult
import com.app.stealthmail.api.controls.email.email_send.enums.eEmailSenderAddressState
import com.app.stealthmail.api.controls.email.email_send.enums.eEmailSenderAttachmentState
import com.app.stealthmail.api.controls.email.email_send.enums.eEmailSenderCreateFailReason
import com.app.stealthmail.api.controls.email.email_send.enums.eEmailSenderEmailAddressType
import com.app.stealthmail.api.controls.email.email_send.enums.eEmailSenderResourceUploadStartFailReason
import com.app.stealthmail.api.controls.email.email_send.enums.eEmailSenderSendStartResult
import com.app.stealthmail.api.controls.email.email_send.enums.eEmailSenderSetupResult
import com.app.stealthmail.api.controls.email.email_send.enums.eEmailSenderState
import com.app.stealthmail.api.controls.email.email_send.enums.eEmailSenderStateFailReason
import com.app.stealthmail.api.controls.email.email_send.enums.eEmailSenderStateFailServiceReason
import com.app.stealthmail.api.controls.email.email_send.enums.eEmailSenderType
import com.app.stealthmail.api.controls.email.email_send.service.eEmailSendService
import com.app.stealthmail.api.controls.email.email_send.types.eEmailSendAddress
import com.app.stealthmail.api.controls.email.email_send.types.eEmailSenderAttachment
import com.app.stealthmail.api.controls.email.email_send.types.eEmailSenderAttachmentStateUpdate
import com.app.stealthmail.api.controls.email.email_send.types.eEmailSenderAttachments
import com.app.stealthmail.api.controls.email.types.eEmailRestrictions
import com.app.stealthmail.api.controls.localization.eLczTokens
import com.app.stealthmail.api.eLog
import com.app.stealthmail.eApplication
import com.app.stealthmail.eCore
import com.app.stealthmail.events.jni.eJNIEvent
import com.app.stealthmail.events.jni.emails.eJNIEventEmailSenderAddressAdd
import com.app.stealthmail.events.jni.emails.eJNIEventEmailSenderAddressPhoneSetup
import com.app.stealthmail.events.jni.emails.eJNIEventEmailSenderAddressRemove
import com.app.stealthmail.events.jni.emails.eJNIEventEmailSenderAttachmentAddByPath
import com.app.stealthmail.events.jni.emails.eJNIEventEmailSenderAttachmentAddByStream
import com.app.stealthmail.events.jni.emails.eJNIEventEmailSenderBodySetup
import com.app.stealthmail.events.jni.emails.eJNIEventEmailSenderCreate
import com.app.stealthmail.events.jni.emails.eJNIEventEmailSenderDestroy
import com.app.stealthmail.events.jni.emails.eJNIEventEmailSenderSMTPConnect
import com.app.stealthmail.events.jni.emails.eJNIEventEmailSenderSend
import com.app.stealthmail.events.jni.emails.eJNIEventEmailSenderSubjectSetup
import com.app.stealthmail.events.jni.emails.types.eJNIObjectEmailSenderAddressAdd
import com.app.stealthmail.events.ui.eEventListener
import com.app.stealthmail.events.ui.eEventRouter
import com.app.stealthmail.events.ui.eEventType
import com.app.stealthmail.events.ui.ePayload
import kotlin.math.roundToInt

/**
 * Holds two separate states: state is the local machine driven by State(), while apiState mirrors
 * the native executor as last reported by OnJNIEventStateUpdate. Decisions read both, for example
 * OnStateCreateAPISender looks at apiState while running inside a state transition.
 */
class eEmailSender(_id : Int,
                   _emailAccount :String,
                   _serviceName : String,
                   _type : eEmailSenderType,
                   _restrictions: eEmailRestrictions) : eEventListener
{
    // The states form three groups: running steps that State() acts on at once, waiting states
    // with no handler that hold until a callback moves them on, and a terminal group (COMPLETE,
    // FAIL and every FAIL_ value) whose entry stops the send service.
    enum class eState
    {
        OPEN,   //0
        INIT,
        SMTP_CONNECTION_CHECK,
        SMTP_WAIT_EMAIL_ACCOUNT_REDIRECT_URL,
        SMTP_WAIT_EMAIL_ACCOUNT_USER_LOGIN_WITH_URL,
        SMTP_WAIT_CONNECTION_RESULT,
        RD_ACCOUNT_CONNECTION_CHECK,
        RD_ACCOUNT_AUTH_REQ,
        RD_ACCOUNT_CONNECTION_WAIT,
        RD_ACCOUNT_AUTHORIZING,
        RD_ACCOUNT_RECONNECTING,

        CREATE_API_SENDER,    //11
        API_SENDER_WAIT_ESTABLISH,

        API_SENDER_SET_ADDRESSES,
        API_SENDER_ADDRESSES_VALIDATE,  //14
        API_SENDER_ADDRESSES_CHECK,
        UI_CHECK_EMAIL_ADDRESS,

        API_SENDER_SET_SUBJECT,
        API_SENDER_SET_ATTACHMENTS,
        API_SENDER_SET_BODY,
        SENDING_START,
        SENDING,

        COMPLETE,   //22
        FAIL,

        FAIL_SMTP_CONNECTION,   //24
        FAIL_RD_ACCOUNT_DELETING,
        FAIL_RD_ACCOUNT_SUSPENDED,

        FAIL_RD_ACCOUNT_AUTH,   //27
        FAIL_CREATE_API_SENDER,

        FAIL_API_SENDER_ADD_EMAILS,
        FAIL_API_SENDER_ADD_ATTACHMENTS,
        FAIL_SENDING_START,
        FAIL_SENDING
    }

    private val TAG = "eEmailSender"

    // Included in every native event this class sends, including the create and destroy events.
    private val id : Int
    private val emailAccount : eEmailAccount
    private val rdAccount : eSMAccount
    private val type : eEmailSenderType

    // Changed only through State(), so each change posts EMAIL_SENDER_STATE_UPDATE and runs its
    // handler.
    private var state = eState.OPEN
    // Read by Send, which destroys the executor first when it is FAIL, and by
    // OnStateCreateAPISender, which reuses the executor when it is EDIT.
    private var apiState = eEmailSenderState.START
    private var restrictions: eEmailRestrictions

    private val emailAddresses = HashMap<String, eEmailSendAddress>()
    private val attachments = eEmailSenderAttachments()

    // In seconds; 0 when scheduled recall is off, and passed unchanged to the send event.
    private var scheduledRecallTimestamp : Long = 0
    private var body : String? = null
    private var subject : String? = null
    // Only stored and returned here; Send takes the body from its own argument.
    private var bodyFromReplayedEmail : String? = null
    // Stored and reported through IsRecipientsChangeRestricted only; AddresseeAdd does not consult
    // it.
    private var recipientsChangeRestricted = false

    // Set by OnEmailAccountConnectionURL and read back through EmailAccountLoginURL while the
    // machine waits for the user to log in.
    private var emailAccountLoginURL : String? = null

    //Callback data
    private var apiSenderCreateFailReason = eEmailSenderCreateFailReason.SUCCESS
    // These reasons start at SUCCESS or UNDEFINED and are overwritten by the matching OnJNIEvent
    // fail callbacks; failStateReason and failStateServiceReason feed SendingFailReasonLcz.
    private var failSubjectSetupReason = eEmailSenderSetupResult.SUCCESS
    private var failBodySetupReason = eEmailSenderSetupResult.SUCCESS
    private var failSendStartReason = eEmailSenderSendStartResult.SUCCESS
    private var failStateReason = eEmailSenderStateFailReason.UNDEFINED
    private var failStateServiceReason = eEmailSenderStateFailServiceReason.SUCCESS
    // Last raw rate passed to OnJNIEventUploadRateUpdate, before the percent conversion done
    // there.
    private var totalUploadRate = 0.0f

    init
    {
        eLog.DEBUG(TAG, "constructor")

        this.id = _id
        // Both lookups use !!, so construction throws NullPointerException when the email account
        // or its named service account can't be found.
        this.emailAccount = eCore.Get().AccountsControl().EmailAccountFind(_emailAccount)!!
        this.rdAccount = emailAccount.SMAccountFind(_serviceName)!!
        this.type = _type
        this.restrictions = _restrictions

        // Registration comes before the first state change so SMTP updates can reach OnEvent from
        // the start; Done removes it.
        eEventRouter.Register(this,
            eEventType.EMAIL_ACCOUNT_SMTP_CONNECTION_STATE_UPDATE,
            eEventType.RD_ACCOUNT_STATE_UPDATE)

        State(eState.OPEN)
    }

    // Unregisters first so no router event can drive State during teardown, then stops the
    // foreground service, then asks the native side to destroy the executor.
    fun Done()
    {
        eLog.DEBUG(TAG, "done")

        eEventRouter.Unregister(this)

        ServiceDestroy()

        eCore.EventSend(eJNIEventEmailSenderDestroy(id))
    }

    fun ClearBeforeSend()
    {
        eLog.DEBUG(TAG, "[ClearBeforeSend]")
        for(address in emailAddresses)
        {
            // Addresses are removed from the executor one at a time; a failed removal is only
            // logged and the local map is still cleared below, so the native list may keep that
            // address. Attachments, the replayed body and the recall timestamp are left as they
            // are.
            val result = eCore.EventSend(eJNIEventEmailSenderAddressRemove(id, address.value.emailAddress, address.value.type.ToValue()))
            if(!result)
            {
                eLog.ERROR(TAG, "Can't remove email(${address.value.emailAddress}) with type/${address.value.type}")
            }
        }
        emailAddresses.clear()

        subject = null
        body = null
    }


    // These add to the existing recipients rather than replacing them; earlier addresses of the
    // same type stay until ClearBeforeSend.
    fun ToUpdate(_addresses: String?) = AddresseeAdd(_addresses, eEmailSenderEmailAddressType.TO)

    fun CCUpdate(_addresses: String?) = AddresseeAdd(_addresses, eEmailSenderEmailAddressType.CC)

    fun BCCUpdate(_addresses: String?) = AddresseeAdd(_addresses, eEmailSenderEmailAddressType.BCC)


    fun SubjectUpdate(_subject: String?)
    {
        eLog.DEBUG(TAG, "[SubjectUpdate] _subject/$_subject")
        // Only stored; OnStateSenderSetSubject sends it to the executor, null included.
        this.subject = _subject
    }

    /*
     * UI - User started email addresses setup phones
     */
    fun AddresseePhoneSetup()
    {
        eLog.DEBUG(TAG, "[AddresseePhoneSetup] UI start setup phones $state")

        for(address in emailAddresses)
        {
            // Only addresses that fail IsValid get a phone setup request. When the request is
            // sent, the address goes back to UNDEFINED with SUCCESS so it counts as pending again
            // during validation; when sending fails it is logged and the address keeps its old
            // state.
            if(!address.value.IsValid())
            {
                if(!eCore.EventSend(eJNIEventEmailSenderAddressPhoneSetup(id,
                        address.value.emailAddress,
                        address.value.PhoneNumberFull())))
                {
                    eLog.ERROR(TAG, "Phone setup fail for ${address.value.emailAddress}")
                }
                else
                {
                    address.value.State(eEmailSenderAddressState.UNDEFINED, eEmailSenderAddressPhoneSetupFailReason.SUCCESS)
                }
            }
        }

        // Entering API_SENDER_ADDRESSES_VALIDATE re-arms OnJNIEventEmailAddressStateUpdate, which
        // acts only in that state; State has no handler for it, so the machine waits for the
        // address updates. If the machine is already in this state, the call does nothing.
        State(eState.API_SENDER_ADDRESSES_VALIDATE)
    }

    fun AttachmentAddByPath(_attachmentPath: String, _name: String, _size: Long) : eEmailSenderAttachment? =
        if(!attachments.Has(_attachmentPath))
            attachments.AddByPath(_attachmentPath, _name, _size)
        else
        {
            eLog.DEBUG(TAG, "Attachment already added")
            null
        }

    fun AttachmentAddByUri(_attachmentUri: Uri, _name: String, _size: Long) : eEmailSenderAttachment? =
        if(!attachments.HasByUri(_attachmentUri))
            attachments.AddByUri(_attachmentUri, _name, _size)
        else
        {
            eLog.DEBUG(TAG, "Attachment already added")
            null
        }


    fun AttachmentRemove(_id: Int)
    {
        // Affects the local list only; attachments reach the executor in
        // OnStateSenderSetAttachments, so removing one before Send keeps it out of the email.
        attachments.Delete(_id)
    }



    fun BodyFromReplayedEmail(_body: String?)
    {
        this.bodyFromReplayedEmail = _body
    }


    fun Send(_body: String?)
    {
        eLog.DEBUG(TAG, "[Send]")

        // A failed executor is destroyed before a new attempt. apiState still reads FAIL
        // afterwards, so OnStateCreateAPISender requests a new executor instead of reusing it.
        if(apiState == eEmailSenderState.FAIL)
        {
            val result = eCore.EventSend(eJNIEventEmailSenderDestroy(id))
            if(!result)
            {
                eLog.ERROR(TAG, "Can't destroy email sender executor")
            }
        }
        body = _body

        // Runs the whole automatic chain synchronously; by the time Send returns, the machine sits
        // in the first waiting or terminal state.
        State(eState.INIT)
    }

    fun OnEmailAccountConnectionURL(_url: String?)
    {
        this.emailAccountLoginURL = _url

        // Moves to the login wait from any current state, so the UI can show the URL read through
        // EmailAccountLoginURL.
        State(eState.SMTP_WAIT_EMAIL_ACCOUNT_USER_LOGIN_WITH_URL)
    }

    fun OnEmailAccountRedirectionUrl(_url: String)
    {
        // Only advances from the login wait; in any other state the call changes nothing.
        if(state == eState.SMTP_WAIT_EMAIL_ACCOUNT_USER_LOGIN_WITH_URL)
        {
            // Back in SMTP_WAIT_CONNECTION_RESULT, the next SMTP update from the router can move
            // the machine on.
            State(eState.SMTP_WAIT_CONNECTION_RESULT)
        }
    }

    fun OnJNIEventCreateFail(_reason: eEmailSenderCreateFailReason)
    {
        eLog.DEBUG(TAG, "[OnSenderCreateFail] _reason/$_reason")
        this.apiSenderCreateFailReason = _reason
        // The terminal state stops the service; the reason stays readable through
        // ApiSenderCreateFailReason.
        State(eState.FAIL_CREATE_API_SENDER)
    }


    fun OnJNIEventStateUpdate(_state: eEmailSenderState)
    {
        eLog.DEBUG(TAG, "[OnSenderStateUpdate] from ${this.apiState} to ${_state }")
        // The executor state is recorded and broadcast before it is acted on, so listeners see it
        // even when no local transition follows.
        this.apiState = _state
        /*
         * Post API executor state update event
         */
        eEventRouter.SendEvent(eEventType.EMAIL_SENDER_API_EXECUTOR_STATE_UPDATE, _state)

        when(apiState)
        {
            eEmailSenderState.EDIT ->
            {
                // EDIT only advances the machine while it waits for the executor to be
                // established; at any other time it is just recorded.
                if(state == eState.API_SENDER_WAIT_ESTABLISH)
                    State(eState.API_SENDER_SET_ADDRESSES)
            }
            eEmailSenderState.UPLOADING_ATTACHMENTS ->
            {
                // The foreground service starts when uploading begins; it receives progress in
                // OnJNIEventUploadRateUpdate and is stopped on any terminal state or by Done.
                ServiceCreate()
            }
            eEmailSenderState.EMAIL_SENT ->
            {
                State(eState.COMPLETE)
            }
            eEmailSenderState.FAIL ->
            {
                State(eState.FAIL)
            }
            else -> {}
        }
    }

    fun OnJNIEventEmailAddressStateUpdate(_emailAddress: String,
                                          _addressState: eEmailSenderAddressState,
                                          _failReason: eEmailSenderAddressPhoneSetupFailReason)
    {
        eLog.DEBUG(TAG, "[OnJNIEventEmailAddressStateUpdate] _emailAddress/$_emailAddress, _addressState/$_addressState, _failReason/$_failReason")
        /*
         * Go on send email process only during validation process
         */
        if(state == eState.API_SENDER_ADDRESSES_VALIDATE)
        {
            /*
             * Get address by key and set new state and reason
             */
            emailAddresses[_emailAddress]?.State(_addressState, _failReason)
            /*
             * Check on validation complete and go to UI part
             */
            if(emailAddresses.isEmpty() ||
                emailAddresses.all{ it.value.IsValidated() }) State(eState.API_SENDER_ADDRESSES_CHECK)
        }
    }
    /*
     * Callback from API to notify about fail during adding the email address in sender
     */
    fun OnJNIEventEmailAddressAddFail(_emailAddress: String, _failReason: eEmailSenderAddressAddResult)
    {
        eLog.DEBUG(TAG, "[OnSenderEmailAddressAddFail] _emailAddress/$_emailAddress, _failReason/$_failReason")
        // Unknown addresses are ignored. Only FAIL_RD_ACCOUNT_NOT_LOGGED_IN changes state; other
        // reasons are only logged.
        val addresse = emailAddresses[_emailAddress]
        if(addresse != null)
        {
            when(_failReason)
            {
                /*
                 * If rd account isn't logged in
                 */
                eEmailSenderAddressAddResult.FAIL_RD_ACCOUNT_NOT_LOGGED_IN ->
                {
                    State(eState.FAIL_RD_ACCOUNT_SUSPENDED)
                }
                else -> {}
            }
        }
    }

    fun OnJNIEventStateFailReason(_reason: eEmailSenderStateFailReason,
                                  _serviceReason: eEmailSenderStateFailServiceReason)
    {
        eLog.DEBUG(TAG, "[OnJNIEventStateFailReason] _reason/$_reason, _serviceReason/$_serviceReason")
        // Any reported fail reason ends the send in FAIL_SENDING; SendingFailReasonLcz later turns
        // these two values into text.
        this.failStateReason = _reason
        this.failStateServiceReason = _serviceReason

        State(eState.FAIL_SENDING)
    }

    fun OnJNIEventSubjectSetupFail(_reason: eEmailSenderSetupResult)
    {
        eLog.DEBUG(TAG, "[OnJNIEventSubjectSetupFail] _reason/$_reason")
        // Records the reason without changing state; the subject step moves on or fails based on
        // EventSend's return in OnStateSenderSetSubject.
        this.failSubjectSetupReason = _reason
    }

    fun OnJNIEventAttachmentAddFail(_attachmentId: Int, _reason: eEmailSenderSetupResult)
    {
        // Ignored when the attachment id is not in the list.
        attachments[_attachmentId]?.FailSetupReason(_reason)
    }

    fun OnJNIEventBodySetupFail(_reason: eEmailSenderSetupResult)
    {
        eLog.DEBUG(TAG, "[OnJNIEventBodySetupFail] _reason/$_reason")
        this.failBodySetupReason = _reason
    }

    fun OnJNIEventUploadRateUpdate(_uploadRate: Float)
    {
        eLog.DEBUG(TAG, "[OnJNIEventUploadRateUpdate] _uploadRate/$_uploadRate")

        // The rate is scaled to a percent and rounded for the service, for example 0.734 becomes
        // 73.4 and then 73. Before UPLOADING_ATTACHMENTS starts the service, Instance() can be
        // null and only the event below is sent.
        totalUploadRate = _uploadRate

        val service = eEmailSendService.Instance()
        if(service != null)
        {
            // The event carries no payload, so listeners read TotalUploadRate().
            service.ProgressUpdate((_uploadRate * 100).roundToInt())
        }
        /*
         * Send local event about total upload rate update
         */
        eEventRouter.SendEvent(eEventType.EMAIL_SENDER_TOTAL_UPLOAD_RATE_UPDATE)
    }

    fun OnJNIEventSendFail(_reason: eEmailSenderSendStartResult)
    {
        eLog.DEBUG(TAG, "[OnJNIEventSendFail] _reason/$_reason")

        this.failSendStartReason = _reason
    }

    fun OnJNIEventAddressPhoneSetupFail(_email: String, _reason: eEmailSenderAddressPhoneSetupStartResult)
    {
        // Only logged; the address state is not changed here.
        eLog.ERROR(TAG, "[OnJNIEventAddressPhoneSetupFail] _email/$_email, with _reason/$_reason")
    }

    fun OnJNIEventAttachStateUpdate(_id: Int,
                                    _state: eEmailSenderAttachmentState,
                                    _uploadRate: Float,
                                    _failReason: eEmailSenderResourceUploadStartFailReason)
    {
        // Unknown ids are dropped without an event. For a known id, the stored attachment is
        // updated before the event goes out with the same four values.
        val attach = attachments[_id]
        if(attach != null)
        {
            attach.State(_state)
            attach.UploadRate(_uploadRate)
            attach.UploadStartFailReason(_failReason)
            /*
             * Send local event about attachment state update
             */
            eEventRouter.SendEvent(eEventType.EMAIL_SENDER_ATTACHMENT_STATE_UPDATE,
                eEmailSenderAttachmentStateUpdate(_id, _state, _uploadRate, _failReason))
        }
    }

    override fun OnEvent(_event: eEventType, _payload: ePayload?)
    {
        // The SMTP branch relies on a non-null payload that is an eEmailAccount; a null payload or
        // another type throws. Every other event type is ignored.
        when(_event)
        {
            eEventType.EMAIL_ACCOUNT_SMTP_CONNECTION_STATE_UPDATE ->
                OnSMTPConnectionStateUpdate(_payload!!.Cast() as eEmailAccount)
            else -> {}
        }
    }


    private fun OnRDAccountStateUpdate()
    {

    }

    private fun OnSMTPConnectionStateUpdate(_emailAccount: eEmailAccount)
    {
        eLog.DEBUG(TAG, "[OnSMTPConnectionStateUpdate] connectionState/${_emailAccount.SMTPConnectionState()}")

        // Both conditions must hold: updates for another account, or any update outside
        // SMTP_WAIT_CONNECTION_RESULT, are logged as errors and dropped.
        if(emailAccount.EmailAddress() == _emailAccount.EmailAddress() &&
            state == eState.SMTP_WAIT_CONNECTION_RESULT)
        {
            val connectionState = _emailAccount.SMTPConnectionState()
            when(connectionState)
            {
                eEmailAccountConnectionState.CONNECTED ->
                {
                    State(eState.RD_ACCOUNT_CONNECTION_CHECK)
                }

                eEmailAccountConnectionState.CONNECT_FAIL ->
                {
                    val reason = _emailAccount.SMTPConnectionFailReason()

                    // Only the four listed reasons end the send; any other fail reason leaves the
                    // machine waiting for a further update.
                    when(reason)
                    {
                        eEmailAccountConnectionFailReason.FAIL_UNKNOWN,
                        eEmailAccountConnectionFailReason.FAIL_CONNECT,
                        eEmailAccountConnectionFailReason.FAIL_BY_SERVICE,
                        eEmailAccountConnectionFailReason.FAIL_PASSWORD_OR_LOGIN -> State(eState.FAIL_SMTP_CONNECTION)
                        else -> {}
                    }
                }

                eEmailAccountConnectionState.WAIT_FOR_REDIRECT_URL_WITH_TOKEN ->
                {
                    // From here, OnEmailAccountConnectionURL supplies the login URL and moves on.
                    State(eState.SMTP_WAIT_EMAIL_ACCOUNT_REDIRECT_URL)
                }
                else -> {}
            }
        }
        else
        {
            eLog.ERROR(TAG,
                "[OnSMTPConnectionStateUpdate][${id}] " +
                "email/${_emailAccount.EmailAddress()} or state/$state")
        }
    }

    /*
     * Sender executor state update and process automate there
     */
    private fun State(_state: eState)
    {
        // Same-state calls are ignored, so neither the handler nor the event runs twice; a
        // repeated State(FAIL_API_SENDER_ADD_ATTACHMENTS) does nothing.
        if(state != _state)
        {
            eLog.WARNING(TAG, "[State] change state from $state => $_state")

            // The state is assigned before the event and the handler run, and handlers call State
            // recursively. For example, Send with SMTP connected, the account AUTHORIZED and the
            // executor in EDIT goes INIT, SMTP_CONNECTION_CHECK, RD_ACCOUNT_CONNECTION_CHECK,
            // CREATE_API_SENDER, API_SENDER_SET_ADDRESSES, API_SENDER_ADDRESSES_VALIDATE inside
            // one call and posts six state events.
            state = _state
            /*
             * Post internal state update event (UI needs)
             */
            eEventRouter.SendEvent(eEventType.EMAIL_SENDER_STATE_UPDATE)
            /*
             * Process automate
             */
            when(state)
            {
                eState.INIT ->
                {
                    State(eState.SMTP_CONNECTION_CHECK)
                }
                eState.SMTP_CONNECTION_CHECK ->
                {
                    OnStateCheckSMTPConnectionState()
                }
                eState.RD_ACCOUNT_CONNECTION_CHECK ->
                {
                    OnStateCheckRDAccountConnectionState()
                }
                eState.CREATE_API_SENDER ->
                {
                    OnStateCreateAPISender()
                }
                eState.API_SENDER_SET_ADDRESSES ->
                {
                    OnStateSenderSetAddresses()
                }
                eState.API_SENDER_ADDRESSES_CHECK ->
                {
                    OnStateEmailAddressesCheck()
                }
                eState.API_SENDER_SET_SUBJECT ->
                {
                    OnStateSenderSetSubject()
                }
                eState.API_SENDER_SET_ATTACHMENTS ->
                {
                    OnStateSenderSetAttachments()
                }
                eState.API_SENDER_SET_BODY ->
                {
                    OnStateSenderSetBody()
                }
                eState.SENDING_START ->
                {
                    OnStateSendingStart()
                }
                //For terminate state destroy email sender service
                eState.COMPLETE,
                eState.FAIL,
                eState.FAIL_SMTP_CONNECTION,
                eState.FAIL_RD_ACCOUNT_DELETING,
                eState.FAIL_RD_ACCOUNT_SUSPENDED,
                eState.FAIL_RD_ACCOUNT_AUTH,
                eState.FAIL_CREATE_API_SENDER,
                eState.FAIL_API_SENDER_ADD_EMAILS,
                eState.FAIL_API_SENDER_ADD_ATTACHMENTS,
                eState.FAIL_SENDING_START,
                eState.FAIL_SENDING ->
                {
                    // ServiceDestroy does nothing when no service instance exists, so entering a
                    // terminal state before uploading is harmless.
                    ServiceDestroy()
                }
                else -> {}
            }
        }
    }

    /**
     * SMTP connection state check part (connect if not and go to request result callback)
     */
    private fun OnStateCheckSMTPConnectionState()
    {
        // An already connected account skips the connect request and goes straight to the service
        // account check.
        if(emailAccount.SMTPConnectionState() == eEmailAccountConnectionState.CONNECTED)
        {
            State(eState.RD_ACCOUNT_CONNECTION_CHECK)
        }
        else
        {
            // The state is set before the connect event is sent. If the SMTP update arrives during
            // EventSend, the check in OnSMTPConnectionStateUpdate already accepts it. When the
            // account is already CONNECTING, no new connect is sent and the machine waits for the
            // result of the running connect.
            State(eState.SMTP_WAIT_CONNECTION_RESULT)

            if(emailAccount.SMTPConnectionState() != eEmailAccountConnectionState.CONNECTING)
            {
                // A failed connect send is only logged; the machine stays in
                // SMTP_WAIT_CONNECTION_RESULT.
                val success = eCore.EventSend(eJNIEventEmailSenderSMTPConnect(id, emailAccount.EmailAddress()))
                if(!success)
                {
                    eLog.ERROR(TAG, "[$id] Can't send SMTP connect")
                }
            }
        }
    }

    /**
     * RD account state check part (depends on state and go to another state)
     */
    private fun OnStateCheckRDAccountConnectionState()
    {
        // CREATING, AUTHORIZING, RECONNECTING and LOGGING_OUT lead to RD_ACCOUNT_CONNECTION_WAIT,
        // and LOGGED_OUT leads to RD_ACCOUNT_AUTH_REQ; State has no handler for either, so the
        // chain stops there. DELETING, SUSPEND and CLOSING_CLIENT are terminal. Any other value
        // leaves the state at RD_ACCOUNT_CONNECTION_CHECK.
        when(rdAccount.AccountState())
        {
            eRDAccountState.CREATING -> State(eState.RD_ACCOUNT_CONNECTION_WAIT)
            eRDAccountState.DELETING -> State(eState.FAIL_RD_ACCOUNT_DELETING)
            eRDAccountState.LOGGED_OUT -> State(eState.RD_ACCOUNT_AUTH_REQ)
            eRDAccountState.AUTHORIZING -> State(eState.RD_ACCOUNT_CONNECTION_WAIT)
            eRDAccountState.AUTHORIZED -> State(eState.CREATE_API_SENDER)
            eRDAccountState.RECONNECTING -> State(eState.RD_ACCOUNT_CONNECTION_WAIT)
            eRDAccountState.SUSPEND -> State(eState.FAIL_RD_ACCOUNT_SUSPENDED)
            eRDAccountState.LOGGING_OUT -> State(eState.RD_ACCOUNT_CONNECTION_WAIT)
            eRDAccountState.CLOSING_CLIENT -> State(eState.FAIL_RD_ACCOUNT_AUTH)
            else -> {}
        }
    }

    /**
     * Create API sender executor part if it not created
     */
    private fun OnStateCreateAPISender()
    {
        // EDIT means an executor from an earlier Send is still open, so it is reused and the
        // addresses are pushed again.
        if(apiState == eEmailSenderState.EDIT)
        {
            State(eState.API_SENDER_SET_ADDRESSES)
        }
        else
        {
            // On a successful send, the machine waits for EDIT in OnJNIEventStateUpdate; on
            // failure it only logs and the state stays CREATE_API_SENDER.
            if(eCore.EventSend(eJNIEventEmailSenderCreate(emailAccount.EmailAddress(),
                    rdAccount.serviceId,
                    id)))
            {
                State(eState.API_SENDER_WAIT_ESTABLISH)
            }
            else
            {
                eLog.ERROR(TAG, "[OnStateCreateAPISender][$id] can't create apiState/$apiState, state/$state")
            }
        }
    }

    /**
     * Add emails in API sender executor part
     */
    private fun OnStateSenderSetAddresses()
    {
        // All addresses go to the executor in one event. Each is reset and put into validation
        // first, so OnJNIEventEmailAddressStateUpdate can tell when all of them have been
        // answered.
        val list = ArrayList<eJNIObjectEmailSenderAddressAdd>()
        for(address in emailAddresses)
        {
            /*
             * Clear first - set in invalid state (for sender new session)
             */
            address.value.ValidationClear()
            list.add(eJNIObjectEmailSenderAddressAdd(address.value.emailAddress, address.value.type.ToValue()))
            /*
             * Set state in validation state
             */
            address.value.ValidationStart()
        }

        if(!eCore.EventSend(eJNIEventEmailSenderAddressAdd(id, list)))
        {
            eLog.ERROR(TAG, "[OnStateSenderSetAddresses][$id] can't send add email addresses")
            // A failed send is terminal; on success, the machine waits in
            // API_SENDER_ADDRESSES_VALIDATE for the address updates.
            State(eState.FAIL_API_SENDER_ADD_EMAILS)
        }
        else
        {
            State(eState.API_SENDER_ADDRESSES_VALIDATE)
        }
    }

    /***
     *  Go to UI or next state dending on email address status
     */
    private fun OnStateEmailAddressesCheck()
    {
        /*
         * If any address is not valid
         */
        if(emailAddresses.values.any{ !it.IsValid() })
        {
            /*
             * So go in ui state - and wait when user finish to set phone logins
             */
            State(eState.UI_CHECK_EMAIL_ADDRESS)
        }
        else
        {
            // Reached when no address fails IsValid, which includes the case of an empty address
            // map.
            State(eState.API_SENDER_SET_SUBJECT)
        }
    }

    private fun OnStateSenderSetSubject()
    {
        // A null subject is passed as is. A failed send goes to the general FAIL state, not a
        // dedicated fail state.
        if(eCore.EventSend(eJNIEventEmailSenderSubjectSetup(id, subject)))
        {
            State(eState.API_SENDER_SET_ATTACHMENTS)
        }
        else
        {
            State(eState.FAIL)
        }
    }

    private fun OnStateSenderSetAttachments()
    {
        for(attachment in attachments)
        {
            /*
             * If file size will be more than 1Mb then use only path for upload
             */

            //if file presented as uri then work with it as stream (no path)
            if((attachment.value.Size() > eEmailSenderAttachment.SIZE_LIMIT_TO_LOAD_AS_STREAM) && (attachment.value.Uri() == null))
            {
                if(!eCore.EventSend(
                        eJNIEventEmailSenderAttachmentAddByPath(id,
                        attachment.value.id,
                        attachment.value.Name(),
                        attachment.value.Path()!!,
                        attachment.value.Size())))

                {
                    eLog.ERROR(TAG, "[OnStateSenderSetAttachments][$id][path] can't send attach add/${attachment.value.Name()}")
                    // The loop goes on after a failure; further failures hit the same state and
                    // are ignored by State.
                    State(eState.FAIL_API_SENDER_ADD_ATTACHMENTS)
                }
            }
            else
            {
                if(!eCore.EventSend(eJNIEventEmailSenderAttachmentAddByStream(id,
                        attachment.value.id,
                        attachment.value.Name(),
                        attachment.value.FileBuffer()!!)))
                {
                    eLog.ERROR(TAG, "[OnStateSenderSetAttachments][$id][stream] can't send attach add/${attachment.value.Name()}")
                    State(eState.FAIL_API_SENDER_ADD_ATTACHMENTS)
                }
            }
        }

        // This guard keeps the body step from running after any attachment failed; with no
        // attachments, the machine goes straight to the body.
        if(state != eState.FAIL_API_SENDER_ADD_ATTACHMENTS)
            State(eState.API_SENDER_SET_BODY)
    }

    private fun OnStateSenderSetBody()
    {
        // The body comes from Send and may be null.
        if(eCore.EventSend(eJNIEventEmailSenderBodySetup(id, body)))
        {
            State(eState.SENDING_START)
        }
        else
        {
            eLog.ERROR(TAG, "[OnStateSenderSetBody][$id] can't set body")
            State(eState.FAIL)
        }
    }

    private fun OnStateSendingStart()
    {
        // Sends the restriction value and the recall timestamp, which is 0 when recall is off. The
        // machine then waits in SENDING for EMAIL_SENT or FAIL through OnJNIEventStateUpdate, or
        // for OnJNIEventStateFailReason.
        if(eCore.EventSend(eJNIEventEmailSenderSend(id, restrictions.Restrictions(), scheduledRecallTimestamp)))
        {
            State(eState.SENDING)
        }
        else
        {
            eLog.ERROR(TAG, "[OnStateSenderSetBody][$id] can't set body")
            State(eState.FAIL_SENDING_START)
        }
    }


    fun CanProcessSend() : Boolean
    {
        // Returns false while the automatic chain or a wait tied to it is active. It returns true
        // in OPEN, INIT, both SMTP login waits, RD_ACCOUNT_AUTHORIZING, RD_ACCOUNT_RECONNECTING,
        // UI_CHECK_EMAIL_ADDRESS, COMPLETE and every fail state.
        return when(state)
        {
            eState.SMTP_CONNECTION_CHECK,
            eState.SMTP_WAIT_CONNECTION_RESULT,
            eState.RD_ACCOUNT_CONNECTION_CHECK,
            eState.RD_ACCOUNT_AUTH_REQ,
            eState.RD_ACCOUNT_CONNECTION_WAIT,
            eState.CREATE_API_SENDER,
            eState.API_SENDER_WAIT_ESTABLISH,
            eState.API_SENDER_SET_ADDRESSES,
            eState.API_SENDER_ADDRESSES_VALIDATE,
            eState.API_SENDER_ADDRESSES_CHECK,
            eState.API_SENDER_SET_SUBJECT,
            eState.API_SENDER_SET_ATTACHMENTS,
            eState.API_SENDER_SET_BODY,
            eState.SENDING_START,
            eState.SENDING -> false
            else -> true
        }
    }

    private fun AddresseeAdd(_addresses: String?, _type: eEmailSenderEmailAddressType)
    {
        eLog.DEBUG(TAG, "[AddresseeAdd] _type/$_type, _addresses/$_addresses")
        // A null or blank input leaves the recipients unchanged.
        if(_addresses == null) return

        if(_addresses.isBlank()) return

        val list = _addresses.split(' ', ',', ';', '\n')
        for(item in list)
        {
            if(item.isBlank()) continue

            val key = item.trim()
            // An existing key is replaced, so the latest type wins for that address.
            this.emailAddresses[key] = eEmailSendAddress(key, _type)
        }
    }

    private fun AddresseeWithType(_type: eEmailSenderEmailAddressType) : String
    {
        var str = ""
        for(address in emailAddresses)
        {
            if(address.value.type == _type)
            {
                str += "${address.value.emailAddress}; "
            }
        }

        return str
    }

    private fun ServiceCreate()
    {
        eLog.DEBUG(TAG, "ServiceCreate")

        val intent = Intent(eApplication.Instance(), eEmailSendService::class.java)
        // From API 26, startForegroundService is used, and Android then requires the service to
        // call startForeground shortly after it starts.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            eApplication.Instance().startForegroundService(intent)
        }
        else
        {
            eApplication.Instance().startService(intent)
        }
    }

    private fun ServiceDestroy()
    {
        eLog.DEBUG(TAG, "ServiceDestroy")

        // Instance() is null when no service is running, and then nothing happens.
        eEmailSendService.Instance()?.Stop()
    }

    fun SendingFailReasonLcz() : String?
    {
        // Service failures use the service reason's own text. UNDEFINED, which is the value until
        // OnJNIEventStateFailReason runs, and any unlisted reason give null.
        return when(failStateReason)
        {
            eEmailSenderStateFailReason.FAIL_BY_SERVICE -> failStateServiceReason.Lcz()

            eEmailSenderStateFailReason.FAIL_BY_SENDER_INSUFFICIENT_PERMISSION ->
                eLczTokens.EmailAccountSettingsError.CONNECTION_FAILED_PERMISSION_NOT_GRANTED.Get()

            eEmailSenderStateFailReason.FAIL_BY_SENDER,
            eEmailSenderStateFailReason.FAIL_BY_SENDER_UNAUTHORIZED,
            eEmailSenderStateFailReason.FAIL_BY_SENDER_TIMEOUT ->
                eLczTokens.Error.ERROR_EMAIL_ACCOUNT_NOT_LOGGED_IN.Get()
            else -> null
        }
    }


    fun ScheduledRecallTimestampUpdate(_isEnabled: Boolean, _timestampInSec: Long)
    {
        // For example, (true, 5000) stores 5000 and (false, 5000) stores 0.
        scheduledRecallTimestamp = 0
        if(_isEnabled) scheduledRecallTimestamp = _timestampInSec
    }

    fun RecipientsChangeRestricted(_on: Boolean)
    {
        recipientsChangeRestricted = _on
    }


    fun AddresseeTO() : String = AddresseeWithType(eEmailSenderEmailAddressType.TO)

    fun AddresseeCC() : String = AddresseeWithType(eEmailSenderEmailAddressType.CC)

    fun Id() = id

    fun Type() = type

    fun State() = state

    fun EmailAccount() = emailAccount

    fun RDAccount() = rdAccount

    // Returns the internal map itself, so changes made by the caller change this sender's
    // recipients.
    fun EmailAddressee() = emailAddresses

    fun ApiSenderCreateFailReason() = apiSenderCreateFailReason

    fun BodyFromReplayedEmail() = bodyFromReplayedEmail

    fun Subject() = subject

    fun TotalUploadRate() = totalUploadRate

    fun EmailRestrictions() = restrictions

    fun ScheduledRecallTimestampInSec(): Long = scheduledRecallTimestamp

    fun HasAttachments(): Boolean = attachments.isNotEmpty()

    fun IsRecipientsChangeRestricted(): Boolean = recipientsChangeRestricted

    fun EmailAccountLoginURL(): String? = emailAccountLoginURL
}
