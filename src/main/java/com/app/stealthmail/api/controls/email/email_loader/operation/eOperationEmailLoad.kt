/*
 * Loads one email, given by its link, through a state machine that prepares the account, opens the
 * link on the native side and then collects the results. Start derives a per-link attachment
 * folder and enters LINK_CHECK_START. Each preparation state starts one sub-operation, and
 * OnOperationComplete moves to the next state: link check, optional account choice, connection
 * check, SM account prepare, then the native open request. Native JNI events, filtered by loader
 * id, build up the eEmail and are passed on to the UI through eEventRouter. SM account lock events
 * freeze transitions, keeping the pending state in stateBeforeLock, and the attachment methods
 * download, save, share or open files from the per-link folder.
 */
package com.app.stealthmail.api.controls.email.email_loader.operation

import android.content.ContentResolver
import android.content.Intent
import android.net.Uri
import android.webkit.MimeTypeMap

import androidx.core.content.FileProvider
import androidx.documentfile.provider.DocumentFile

import com.app.stealthmail.api.controls.accounts.email_account.eEmailAccount
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.eSMAccount
import com.app.stealthmail.api.controls.email.email_loader.enums.eEmailApiLoaderFailReason
import com.app.stealthmail.api.controls.email.email_loader.enums.eEmailApiLoaderFailServiceReason
import com.app.stealthmail.api.controls.email.email_loader.enums.eEmailLoaderDeliveryInfoAppType
import com.app.stealthmail.api.controls.email.email_loader.enums.eEmailLoaderDeliveryInfoGetFailReason
import com.app.stealthmail.api.controls.email.email_loader.enums.eEmailLoaderDeliveryInfoGetStartFailed
import com.app.stealthmail.api.controls.email.email_loader.enums.eEmailLoaderDeliveryInfoStatus
import com.app.stealthmail.api.controls.email.email_loader.enums.eEmailLoaderEmailState
import com.app.stealthmail.api.controls.email.email_loader.enums.eEmailLoaderResourceState
import com.app.stealthmail.api.controls.email.email_loader.enums.eEmailLoaderStartResult
import com.app.stealthmail.api.controls.email.email_loader.operation.sub_operations.eOperationEmailLoadConnectionCheck
import com.app.stealthmail.api.controls.email.email_loader.operation.sub_operations.eOperationEmailLoadLinkCheck
import com.app.stealthmail.api.controls.email.email_loader.operation.sub_operations.eOperationEmailLoadRecall
import com.app.stealthmail.api.controls.email.email_loader.operation.sub_operations.eOperationEmailLoadSMAccountPrepare
import com.app.stealthmail.api.controls.email.email_loader.types.eEmail
import com.app.stealthmail.api.controls.email.email_loader.types.eEmailLoaderAttachment
import com.app.stealthmail.api.controls.email.email_loader.types.eEmailLoaderAttachmentIdPayload
import com.app.stealthmail.api.controls.email.email_loader.types.eEmailLoaderAttachmentState
import com.app.stealthmail.api.controls.email.email_loader.types.eEmailLoaderIdPayload
import com.app.stealthmail.api.controls.email.enums.eEmailContentHeaderSection
import com.app.stealthmail.api.controls.localization.eLczTokens
import com.app.stealthmail.api.eLog
import com.app.stealthmail.api.operation.eOperation
import com.app.stealthmail.api.operation.eOperationOwner
import com.app.stealthmail.eApplication
import com.app.stealthmail.eCore
import com.app.stealthmail.events.jni.eJNIEvent
import com.app.stealthmail.events.jni.emails.eJNIEventEmailAllEmbeddedAttachmentLoaded
import com.app.stealthmail.events.jni.emails.eJNIEventEmailAttachmentAdd
import com.app.stealthmail.events.jni.emails.eJNIEventEmailAttachmentDownload
import com.app.stealthmail.events.jni.emails.eJNIEventEmailAttachmentStateUpdate
import com.app.stealthmail.events.jni.emails.eJNIEventEmailBodyExtracted
import com.app.stealthmail.events.jni.emails.eJNIEventEmailDownloadRateUpdate
import com.app.stealthmail.events.jni.emails.eJNIEventEmailHeaderAddressAdd
import com.app.stealthmail.events.jni.emails.eJNIEventEmailHeaderExtracted
import com.app.stealthmail.events.jni.emails.eJNIEventEmailLinkOpen
import com.app.stealthmail.events.jni.emails.eJNIEventEmailLinkOpenResult
import com.app.stealthmail.events.jni.emails.eJNIEventEmailLoadCancel
import com.app.stealthmail.events.jni.emails.eJNIEventEmailLoaderDeliveryInfo
import com.app.stealthmail.events.jni.emails.eJNIEventEmailLoaderDeliveryInfoAttachmentRequestError
import com.app.stealthmail.events.jni.emails.eJNIEventEmailLoaderDeliveryInfoGetFailed
import com.app.stealthmail.events.jni.emails.eJNIEventEmailLoaderDeliveryInfoRequestError
import com.app.stealthmail.events.jni.emails.eJNIEventEmailLoaderFailReason
import com.app.stealthmail.events.jni.emails.eJNIEventEmailLoaderRecalled
import com.app.stealthmail.events.jni.emails.eJNIEventEmailStateUpdate
import com.app.stealthmail.events.ui.eEventRouter
import com.app.stealthmail.events.ui.eEventType
import com.app.stealthmail.events.ui.ePayload
import com.app.stealthmail.utils.eUtilsConst
import com.app.stealthmail.utils.eUtilsEnvironment
import com.app.stealthmail.utils.eUtilsHex
import com.app.stealthmail.utils.tasks.eAsyncTaskCopyFile
import com.app.stealthmail.utils.tasks.eFile
import com.app.stealthmail.utils.tasks.eFileFile
import com.app.stealthmail.utils.tasks.eFileUri

import java.io.File

/**
 * Acts as an eOperation under its owner and also as the eOperationOwner of its sub-operations, so
 * their completion and failure come back through OnOperationComplete and OnOperationFail. id is
 * the loader id that every native event is matched against, and link identifies the email on the
 * native side.
 */
class eOperationEmailLoad constructor(
    _owner : eOperationOwner,
    val id : Int,
    val link : String) :
    eOperation(_owner),
    eOperationOwner {

  companion object {
    private const val TAG = "eOperationEmailLoad"

    /**
     * Used by AttachmentSaveTo when MimeTypeMap knows no type for the attachment's extension, so
     * createFile always gets some MIME type.
     */
    private const val DEFAULT_MIME_TYPE = "application/octet-stream"
  }

  /**
   * The normal path is OPEN, LINK_CHECK_START, CONNECTION_CHECK_START, SM_ACCOUNT_PREPARE_START,
   * NATIVE_OPERATION_START, NATIVE_OPERATION_START_PROCESSING, NATIVE_OPERATION_EMAIL_EXTRACTED.
   * The two EMAIL_ACCOUNT_PREPARE states are entered only when the link check does not yield
   * exactly one address. RECONNECTING and SM_ACCOUNT_LOCKED are entered from account events, and
   * the FAIL states end the load.
   */
  enum class eState {
    OPEN,
    LINK_CHECK_START,
    EMAIL_ACCOUNT_PREPARE,
    EMAIL_ACCOUNT_PREPARE_CREATING,
    CONNECTION_CHECK_START,
    SM_ACCOUNT_PREPARE_START,
    SM_ACCOUNT_LOCKED,
    NATIVE_OPERATION_START,
    NATIVE_OPERATION_START_PROCESSING,
    NATIVE_OPERATION_EMAIL_EXTRACTED,
    RECONNECTING,
    RECALLED,
    FAIL,
    FAIL_NATIVE_OPERATION_START,
    FAIL_NATIVE_OPERATION_PROCESSING
  }

  private var   state             : eState = eState.OPEN
  /**
   * Set once in Start from the link and used both as the attachment folder name and as the folder
   * name sent with native download requests; it stays null before Start.
   */
  private var   folderName        : String? = null
  private var   folder            : File? = null
  private var   emailAddress      : String? = null
  /**
   * Filled from the link-check result. When it holds exactly one address, that address is chosen
   * without asking; otherwise the load waits in EMAIL_ACCOUNT_PREPARE for EmailAccountSet.
   */
  private val   emailsWithAccess  : MutableList<String> = ArrayList()

  /**
   * The state to resume once the SM account is unlocked. State() also overwrites it with any
   * transition requested while locked, so the latest request wins. It is reset to OPEN after the
   * restore.
   */
  private var   stateBeforeLock : eState = eState.OPEN

  /**
   * Stays SUCCESS unless a link-open result reports otherwise; read through
   * NativeOperationStartResult after FAIL_NATIVE_OPERATION_START.
   */
  private var   nativeOperationStartResult: eEmailLoaderStartResult =
    eEmailLoaderStartResult.SUCCESS
  private var   nativeLoaderState: eEmailLoaderEmailState = eEmailLoaderEmailState.START
  /**
   * Set together with the service reason, either from the native fail event or by
   * OnStateSMAccountPrepareStart when the SM account cannot be found.
   */
  private var   nativeLoaderFailReason: eEmailApiLoaderFailReason =
    eEmailApiLoaderFailReason.UNDEFINED
  private var   nativeLoaderServiceFailReason: eEmailApiLoaderFailServiceReason =
    eEmailApiLoaderFailServiceReason.SUCCESS
  /**
   * Created when the header is extracted. Address, body and attachment events reach it only
   * through safe calls, so any that arrive while it is null are dropped. It is cleared again when
   * a logout forces a restart.
   */
  private  var  email: eEmail? = null
  /**
   * Comes from the link check. Together with emailAddress it selects the SM account, and account
   * events for any other pair are ignored.
   */
  private var serviceId: String? = null
  /**
   * The sub-operation currently running. It is cleared on completion but left set on failure, so
   * SubOperation() can still report it.
   */
  private  var  subOperation       : eOperation? = null

  /**
   * Updated by native state updates, the recall event and the recall sub-operation; only the
   * recall event can move the state to RECALLED.
   */
  private var   isRecalled        : Boolean = false
  private var   recallDT          : Long = 0


  // _______________________________________________________________________________________________
  //                                                                                           FSM
  // _______________________________________________________________________________________________

  override fun Start() : Boolean
  {
    // The four event types registered here are exactly the ones OnEvent handles. If the base start
    // fails, nothing is prepared and no state is entered.
    if (!super.Start(
        eEventType.EMAIL_ACCOUNT_CREATED,
        eEventType.EMAIL_ACCOUNT_CREATE_FAILED,
        eEventType.SM_ACCOUNT_STATE_UPDATE,
        eEventType.SM_ACCOUNT_LOCK_CHANGED))
    {
      return false
    }

    // The folder name is derived only from the link, so reopening the same link reuses the same
    // attachment folder.
    folderName  = eUtilsHex.ToHex(link.toByteArray())
    folder      = File(
      eUtilsEnvironment.PATH_FOLDER_ATTACHMENTS,
      folderName!!)

    // Entering this state starts the link-check sub-operation right away.
    State(eState.LINK_CHECK_START)
    return true
  }

  override fun Stop()
  {
    // Removes every downloaded attachment for this link before the native load is cancelled and
    // the base operation stops.
    folder?.deleteRecursively()
    // Only an SM account prepare sub-operation receives a stop here; see SubOperationStop.
    SubOperationStop()
    if (!eCore.EventSend(eJNIEventEmailLoadCancel(link)))
    {
      eLog.ERROR(TAG, "[Stop] failed")
    }
    super.Stop()
  }

  // _______________________________________________________________________________________________
  //                                                                            Account PREPARE FSM
  // _______________________________________________________________________________________________

  fun AccountCreateStart()
  {
    // This is only valid while waiting for an account choice; in any other state the call is
    // ignored.
    if (state != eState.EMAIL_ACCOUNT_PREPARE)
    {
      return
    }
    eLog.DEBUG(TAG, "[AccountCreateStart][${this.id}] ")
    // CREATING then waits for EMAIL_ACCOUNT_CREATED, which reruns the link check, or
    // EMAIL_ACCOUNT_CREATE_FAILED, which returns to EMAIL_ACCOUNT_PREPARE.
    State(eState.EMAIL_ACCOUNT_PREPARE_CREATING)
  }

  fun EmailAccountSet(_emailAddress : String?)
  {
    // There is no state guard, so any call restarts the flow from the connection check with the
    // given address, which may be null.
    this.emailAddress = _emailAddress
    State(eState.CONNECTION_CHECK_START)
  }

  fun AttachmentSave(_attachmentId: Int)
  {
    // The native side downloads into folderName, and progress comes back as attachment state
    // updates (611). Both emailAddress and folderName must be set, because the !! throws before
    // Start or before an address is chosen.
    if (!eCore.EventSend(
        eJNIEventEmailAttachmentDownload(
          emailAddress!!,
          link,
          folderName!!,
          _attachmentId)))
    {
      eLog.ERROR(TAG, "[AttachmentSave][${this.id}] failed")
      // Failing to send the request fails the whole load, not just this attachment.
      State(eState.FAIL)
    }
  }


  fun AttachmentSaveTo(_attachmentId: Int, _destinationUri: Uri)
  {
    val contentResolver: ContentResolver = eApplication.Instance().contentResolver
    // Returns silently when there is no email yet or no attachment with this id.
    val file: eEmailLoaderAttachment = email?.Attachments()?.firstOrNull { it.id == _attachmentId } as eEmailLoaderAttachment? ?: return
    // Returns silently when the tree URI cannot be opened as a DocumentFile.
    val destinationTreeUri: DocumentFile = DocumentFile.fromTreeUri(eApplication.Instance(), _destinationUri) ?: return

    // The extension comes from the display name, so a name without a recognised extension ends
    // with DEFAULT_MIME_TYPE.
    val fileExtension = MimeTypeMap.getFileExtensionFromUrl(file.DisplayName())
    val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension) ?: DEFAULT_MIME_TYPE

    // Gives one notification per link and attachment; for example link L and attachment 5 give
    // "L/5" on Android's '/' separator, so progress and result updates replace each other.
    val notificationTag = link + File.separatorChar + _attachmentId

    // Reads the copy written by AttachmentSave, named id_displayName, so the download must have
    // finished for the copy to have content.
    val sourceFile = File(folder, AttachmentFileName(file))

    lateinit var destinationFile: eFile
    lateinit var displayName : String

    // Both a throwing createFile and a null result produce a failed save notification with a null
    // URI and end the call.
    val newFile: DocumentFile? = try { destinationTreeUri.createFile(mimeType, file.DisplayName()) } catch (t: Throwable) {
      eCore.Get().NotificationControl().NotifySaveResult(notificationTag, file.DisplayName(), null)
      return
    }

    if (newFile != null)
    {
      // Prefers the name the document provider actually gave the new file, which may differ from
      // the attachment's display name.
      displayName = newFile.name ?: file.DisplayName()
      destinationFile = eFileUri(contentResolver, newFile.uri)
    }
    else
    {
      eCore.Get().NotificationControl().NotifySaveResult(notificationTag, file.DisplayName(), null)
      return
    }

    eAsyncTaskCopyFile(eFileFile(sourceFile), destinationFile)
      .apply {
        // Progress reports the first value of each update, or 0 when the update has no values.
        SetProgressListener {
          eCore.Get().NotificationControl().NotifySaving(
            notificationTag,
            displayName,
            it.firstOrNull() ?: 0)
        }
        // Only a result of exactly true counts as success and passes the new document's URI; false
        // or null report failure.
        SetResultListener { _, result ->
          eCore.Get().NotificationControl().NotifySaveResult(
            notificationTag,
            displayName,
            if (result == true) { newFile.uri } else { null })
        }
      }
      .execute()
  }

  fun AttachmentShare(_attachmentId: Int)
  {
    (email?.Attachments()?.firstOrNull { it.id == _attachmentId } as eEmailLoaderAttachment?)?.let {

      // The attachment is shared from its downloaded copy in the per-link folder, and a missing
      // copy only raises an alarm.
      val file : File = File(folder, AttachmentFileName(it))
      if (!file.exists())
      {
        eCore.ShowAlarm(eLczTokens.Error.FILE_NOT_FOUND.Get(file.name))
        return
      }

      // A content URI from the app's FileProvider authority is needed to hand a private file to
      // another app.
      val uri = FileProvider.getUriForFile(
        eApplication.Instance().applicationContext,
        eUtilsEnvironment.FILES_AUTHORITY,
        file)

      // This holds the extension taken from the URI, which is lowercased with the app locale
      // before looking up the MIME type; if either is null, the intent type stays unset.
      val mimeType    = MimeTypeMap.getFileExtensionFromUrl(uri.toString())
      val shareIntent = Intent(Intent.ACTION_SEND)
      val locale = eCore.Get().LczControl().GetLocale()
      if (mimeType != null && locale != null)
      {
        shareIntent.type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
          mimeType.lowercase(locale)
        )
      }

      shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
      // The chooser is shown only when some app can handle the intent. FLAG_ACTIVITY_NEW_TASK is
      // required because the activity is started from the application context, not from an
      // Activity.
      if (shareIntent.resolveActivity(eApplication.Instance().packageManager) != null)
      {
        eApplication.Instance().startActivity(
          Intent.createChooser(shareIntent, null).apply {flags = flags or Intent.FLAG_ACTIVITY_NEW_TASK })
      }
      else
      {
        eCore.ShowAlarm(eLczTokens.Error.NO_REQUESTED_APP.Get())
      }
    }
  }

  fun AttachmentOpen(_attachmentId: Int)
  {
    (email?.Attachments()?.firstOrNull { it.id == _attachmentId } as eEmailLoaderAttachment?)?.let {

      // As in AttachmentShare, the file must already have been downloaded into the per-link
      // folder.
      val file : File = File(folder, AttachmentFileName(it))
      if (!file.exists())
      {
        eCore.ShowAlarm(eLczTokens.Error.FILE_NOT_FOUND.Get(file.name))
        return
      }
      val uri = FileProvider.getUriForFile(
        eApplication.Instance(),
        eUtilsEnvironment.FILES_AUTHORITY,
        file)

      // This is the extension, not the MIME type; it is mapped to a MIME type below.
      val mimeType  = MimeTypeMap.getFileExtensionFromUrl(uri.toString())
      val intent    = Intent(Intent.ACTION_VIEW)
              .apply { this.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION) }

      val locale = eCore.Get().LczControl().GetLocale()
      if(mimeType != null && locale != null)
      {
        // With a known extension and locale the viewer gets both URI and type; otherwise only the
        // URI is set, and the receiving app must work out the type itself.
        intent.setDataAndType(
          uri,
          MimeTypeMap.getSingleton().getMimeTypeFromExtension(
            mimeType.lowercase(locale)))
      }
      else
      {
        intent.data = uri
      }
      if (intent.resolveActivity(eApplication.Instance().packageManager) != null)
      {
        eApplication.Instance().startActivity(
          Intent.createChooser(intent, null).apply { this.flags = this.flags or Intent.FLAG_ACTIVITY_NEW_TASK })
      }
      else
      {
        eCore.ShowAlarm(eLczTokens.Error.NO_REQUESTED_APP.Get())
      }
    }
  }

  fun RecallStart()
  {
    // On success the recall sub-operation only refreshes isRecalled and recallDT without changing
    // state; on failure OnOperationFail moves to FAIL.
    subOperation = eOperationEmailLoadRecall(this, id)
    StartSubOperation()
  }

  // _______________________________________________________________________________________________
  //                                                                                      JNI EVENT
  // _______________________________________________________________________________________________

  override fun OnJNIEventHandle(_event: eJNIEvent)
  {
    // Dispatches native events by numeric id to the typed handlers below, each of which checks the
    // loader id itself; unlisted ids go to the base class.
    when (_event.id)
    {
      601 -> OnJNIEventEmailLinkOpenResult(_event.Cast())
      606 -> OnJNIEventEmailStateUpdate(_event.Cast())
      607 -> OnJNIEventDownloadRateUpdate(_event.Cast())
      608 -> OnJNIEventEmailBodyExtracted(_event.Cast())
      609 -> OnJNIEventEmailAttachmentAdd(_event.Cast())
      611 -> OnJNIEventAttachmentStateUpdate(_event.Cast())
      613 -> OnJNIEventEmailHeaderExtracted(_event.Cast())
      614 -> OnJNIEventHeaderAddressAdd(_event.Cast())
      615 -> OnJNIEventEmailAllEmbeddedLoaded(_event.Cast())
      616 -> OnJNIEventEmailNativeLoaderFail(_event.Cast())
      620 -> OnJNIEventRecalled(_event.Cast())
      621 -> OnJNIEventDeliveryInfoRequestFailed(_event.Cast())
      622 -> OnJNIEventAttachmentDeliveryInfoRequestFailed(_event.Cast())
      623 -> OnJNIEventDeliveryInfoGetFailed(_event.Cast())
      624 -> OnJNIEventDeliveryInfo(_event.Cast())
      else -> super.OnJNIEventHandle(_event)
    }
    // Every event, handled or not, is also passed to the running sub-operation unless the load has
    // failed, so sub-operations can wait on native events too.
    if (state != eState.FAIL) subOperation?.OnJNIEventHandle(_event)
  }

  private fun OnJNIEventEmailLinkOpenResult(_event: eJNIEventEmailLinkOpenResult)
  {
    if (id == _event.emailLoaderId)
    {
      val result = eEmailLoaderStartResult.FromValue(_event.result)
      eLog.DEBUG(TAG, "[OnJNIEventEmailLinkOpenResult][${this.id}] result/$result")
      // A SUCCESS result changes nothing here; the load then advances through the header, body and
      // state events that follow.
      if (result != eEmailLoaderStartResult.SUCCESS)
      {
        nativeOperationStartResult = result
        State(eState.FAIL_NATIVE_OPERATION_START)
      }
    }
  }


  private fun OnJNIEventEmailNativeLoaderFail(_event: eJNIEventEmailLoaderFailReason)
  {
    if (id == _event.emailLoaderId)
    {
      // Both reasons are stored before the state change, so observers of the resulting state
      // update can already read them through the getters.
      nativeLoaderFailReason = eEmailApiLoaderFailReason.FromValue(_event.commonReason)
      nativeLoaderServiceFailReason = eEmailApiLoaderFailServiceReason.FromValue(_event.serviceReason)
      State(eState.FAIL_NATIVE_OPERATION_PROCESSING)
    }
  }

  private fun OnJNIEventEmailStateUpdate(_event: eJNIEventEmailStateUpdate)
  {
    if (id == _event.emailLoaderId)
    {
      // Records the native loader's own state and recall flags and passes them to the UI; the FSM
      // state is not changed by this event.
      nativeLoaderState = eEmailLoaderEmailState.FromValue(_event.state)
      isRecalled  = _event.isRecalled
      recallDT    = _event.recalledDT

      eLog.WARNING(TAG, "[OnJNIEventEmailStateUpdate][${this.id}] nativeLoaderState/$nativeLoaderState, isRecalled/$isRecalled")

      eEventRouter.SendEvent(
        eEventType.EMAIL_LOADER_NATIVE_LOADER_STATE_UPDATE,
        eEmailLoadNativeLoaderStateUpdate(this.id, nativeLoaderState))
    }
  }

  private fun OnJNIEventEmailHeaderExtracted(_event: eJNIEventEmailHeaderExtracted)
  {
    if (id == _event.emailLoaderId)
    {
      eLog.DEBUG(TAG, "[OnJNIEventEmailHeaderExtracted][${this.id}] hasEmbedded/${_event.hasEmbedded}")
      // A new header always replaces any earlier eEmail, dropping addresses, body and attachments
      // collected so far.
      email = eEmail(
        id,
        _event.subject,
        _event.dateTime,
        _event.hasEmbedded,
        _event.restrictions)
    }
  }


  private fun OnJNIEventHeaderAddressAdd(_event: eJNIEventEmailHeaderAddressAdd)
  {
    if (id == _event.emailLoaderId)
    {
      email?.Header()?.let {
        // Header sections other than FROM, TO, CC and BCC are ignored.
        when (eEmailContentHeaderSection.FromValue(_event.headerSection))
        {
          eEmailContentHeaderSection.FROM -> it.AddFromSender(_event.addressName, _event.address)
          eEmailContentHeaderSection.TO   -> it.AddToRecipient(_event.addressName, _event.address)
          eEmailContentHeaderSection.CC   -> it.AddCCRecipient(_event.addressName, _event.address)
          eEmailContentHeaderSection.BCC  -> it.AddBCCRecipient(_event.addressName, _event.address)
          else -> {}
        }
      }
    }
  }

  private fun OnJNIEventEmailBodyExtracted(_event: eJNIEventEmailBodyExtracted)
  {
    if (id == _event.emailLoaderId)
    {
      email?.Content(_event.body)
      eEventRouter.SendEvent(
        eEventType.EMAIL_LOADER_EMAIL_CONTENT_UPDATE,
        eEmailLoaderIdPayload(id))

      // The UI gets a content update for every body event, but the state change is sent only on
      // the first, which avoids repeated state updates.
      if (state != eState.NATIVE_OPERATION_EMAIL_EXTRACTED)
      {
        State(eState.NATIVE_OPERATION_EMAIL_EXTRACTED)
      }
    }
  }

  private fun OnJNIEventEmailAttachmentAdd( _event: eJNIEventEmailAttachmentAdd)
  {
    if (id == _event.emailLoaderId)
    {
      email?.Attachments()?.let {
        // The attachment and its UI event are added only when a header has already created the
        // email.
        it.add(eEmailLoaderAttachment(
          _event.attachmentId,
          id,
          _event.displayName,
          _event.fileSize))
        eEventRouter.SendEvent(
          eEventType.EMAIL_ATTACHMENT_ADD,
          eEmailLoaderAttachmentIdPayload(id, _event.attachmentId))
      }
    }
  }

  private fun OnJNIEventEmailAllEmbeddedLoaded(_event: eJNIEventEmailAllEmbeddedAttachmentLoaded)
  {
    // Logged before the id check, so events meant for other loaders show up in the log too.
    eLog.DEBUG(TAG, "[OnJNIEventEmailAllEmbeddedLoaded][${this.id}] id/$id, eventId/${_event.emailLoaderId}")
    if (id == _event.emailLoaderId)
    {
      email?.AllEmbeddedLoaded()
      eEventRouter.SendEvent(
        eEventType.EMAIL_ALL_EMBEDDED_LOADED,
        eEmailLoaderIdPayload(id))
    }
  }

  private fun OnJNIEventDownloadRateUpdate(_event: eJNIEventEmailDownloadRateUpdate)
  {

  }

  private fun OnJNIEventAttachmentStateUpdate(_event: eJNIEventEmailAttachmentStateUpdate)
  {
    (email?.FindAttachment(_event.attachmentId) as eEmailLoaderAttachment?)?.let {
      it.StateUpdate(
        eEmailLoaderResourceState.FromValue(_event.attachmentState),
        _event.attachmentDownloadRate)
      eEventRouter.SendEvent(
        eEventType.EMAIL_ATTACHMENT_STATE_UPDATE,
        eEmailLoaderAttachmentState(
          id,
          it.id,
          it.DownloadRate(),
          it.State()))
    } ?: run {
      eLog.ERROR(TAG, "[$id]Attachment with id/${_event.attachmentId} not found")
    }
  }

  private fun OnJNIEventRecalled(_event: eJNIEventEmailLoaderRecalled)
  {
    if (id == _event.emailLoaderId)
    {
      // The recall flags are recorded even when the state does not change.
      isRecalled  = true
      recallDT    = _event.recalledDT
      // RECALLED is entered only when the header says the current address is not the owner. With
      // no email yet, null == false is false, so the recall is skipped and logged as owner.
      if (email?.Header()?.IsEmailOwner(emailAddress) == false)
      {
        State(eState.RECALLED)
      }
      else
      {
        eLog.DEBUG(TAG, "[OnJNIEventRecalled][${this.id}] skip recall - I'm owner")
      }
    }
  }

  private fun OnJNIEventDeliveryInfoRequestFailed(_event: eJNIEventEmailLoaderDeliveryInfoRequestError)
  {
    if (_event.emailLoaderId == id)
    {
      // A request that fails to start is recorded on the email as a whole.
      Email()?.DeliveryInfoRequestStartResult(
        eEmailLoaderDeliveryInfoGetStartFailed.FromValue(_event.result))
    }
  }

  private fun OnJNIEventAttachmentDeliveryInfoRequestFailed(_event: eJNIEventEmailLoaderDeliveryInfoAttachmentRequestError)
  {
    if (_event.emailLoaderId == id)
    {
      Email()?.FindAttachment(_event.attachmentId)?.let {
        // The return leaves the whole handler when the match is not an eEmailLoaderAttachment.
        if (it !is eEmailLoaderAttachment) return
        it.DeliveryInfoRequestStartResult(
          eEmailLoaderDeliveryInfoGetStartFailed.FromValue(_event.result))
      }
    }
  }

  private fun OnJNIEventDeliveryInfoGetFailed(_event: eJNIEventEmailLoaderDeliveryInfoGetFailed)
  {
    if (_event.emailLoaderId == id)
    {
      // A valid attachment id sends the failure to that attachment; any other id counts as a
      // failure for the whole email.
      if (eUtilsConst.IsValidId(_event.attachmentId))
      {
        Email()?.FindAttachment(_event.attachmentId)?.let {
          if (it !is eEmailLoaderAttachment) return
          it.DeliveryInfoRequestResult(
            eEmailLoaderDeliveryInfoGetFailReason.FromValue(_event.result))
        }
      }
      else
      {
        Email()?.DeliveryInfoRequestResult(
          eEmailLoaderDeliveryInfoGetFailReason.FromValue(_event.result))
      }
    }
  }

  private fun OnJNIEventDeliveryInfo(_event: eJNIEventEmailLoaderDeliveryInfo)
  {
    if (id != _event.emailLoaderId) return
    // The attachment id is passed through unchanged, and the email alone decides whether the entry
    // belongs to the message or to an attachment.
    email?.DeliveryInfoUpdate(
      _event.attachmentId,
      _event.addressee,
      _event.deviceInfo,
      eEmailLoaderDeliveryInfoAppType.FromValue(_event.appType),
      _event.location,
      _event.dateTime,
      eEmailLoaderDeliveryInfoStatus.FromValue(_event.status))
  }

  // _______________________________________________________________________________________________
  //                                                                                          EVENT
  // _______________________________________________________________________________________________

  override fun OnEvent(_event : eEventType, _payload : ePayload?)
  {
    when (_event)
    {
      // These event types must carry a payload of the matching type, because a null payload throws
      // at the !!.
      eEventType.EMAIL_ACCOUNT_CREATED -> OnEmailAccountCreated(_payload!!.Cast())
      eEventType.EMAIL_ACCOUNT_CREATE_FAILED -> OnEmailAccountCreateFailed()
      eEventType.SM_ACCOUNT_STATE_UPDATE -> OnEventSMAccountStateUpdate(_payload!!.Cast())
      eEventType.SM_ACCOUNT_LOCK_CHANGED -> OnEventSMAccountLockChanged(_payload!!.Cast())
      else -> super.OnEvent(_event, _payload)
    }
  }

  private fun OnEmailAccountCreated(_emailAccount: eEmailAccount)
  {
    eLog.DEBUG(TAG, "[OnEmailAccountCreated][${this.id}] email/${_emailAccount.EmailAddress()}, state/$state")
    // Only a creation requested by AccountCreateStart counts, and the link check reruns so the new
    // account can be found.
    if (state == eState.EMAIL_ACCOUNT_PREPARE_CREATING)
    {
      State(eState.LINK_CHECK_START)
    }
  }

  private fun OnEmailAccountCreateFailed()
  {
    eLog.DEBUG(TAG, "[OnEmailAccountCreateFailed][${this.id}] state/$state")
    if (state == eState.EMAIL_ACCOUNT_PREPARE_CREATING)
    {
      // Returns to waiting for an account choice, so AccountCreateStart or EmailAccountSet can be
      // called again.
      State(eState.EMAIL_ACCOUNT_PREPARE)
    }
  }

  private fun OnEventSMAccountStateUpdate(_smAccount: eSMAccount)
  {
    eLog.DEBUG(TAG, "[OnEventSMAccountStateUpdate][${this.id}] loader state/$state, smAcc state/${_smAccount.AccountState()}")

    // Events about any other email and service pair are ignored.
    if ( _smAccount.emailAddress != emailAddress
      || _smAccount.serviceId != serviceId)
    {
      return
    }

    when
    {
      // RECONNECTING is left only once the account is authorized again, returning to the extracted
      // state.
      state == eState.RECONNECTING && _smAccount.IsAuthorized() ->
      {
        State(eState.NATIVE_OPERATION_EMAIL_EXTRACTED)
      }

      state == eState.NATIVE_OPERATION_EMAIL_EXTRACTED ->
      {
        when
        {
          // A logout forces a restart from SM account preparation. State() runs that step
          // synchronously before the email is cleared and the native load cancelled.
          _smAccount.IsLoggedOut() ->
          {
            eLog.DEBUG(TAG, "[OnEventSMAccountStateUpdate][${this.id}] restart with sm account auth")
            State(eState.SM_ACCOUNT_PREPARE_START)
            email = null
            if (!eCore.EventSend(eJNIEventEmailLoadCancel(link)))
            {
              eLog.ERROR(TAG, "[Stop][${this.id}] failed")
            }
          }
          // Other SM account states leave an extracted email unchanged.
          _smAccount.IsReconnecting() ->
          {
            State(eState.RECONNECTING)
          }
        }
      }
    }
  }

  private fun OnEventSMAccountLockChanged(_smAccount: eSMAccount)
  {
    eLog.DEBUG(TAG, "[OnEventSMAccountLockChanged][${this.id}] loader state/$state, smAcc state/${_smAccount.AccountState()}")
    if ( _smAccount.emailAddress != emailAddress
      || _smAccount.serviceId != serviceId)
    {
      return
    }
    eLog.DEBUG(TAG, "[OnEventSMAccountLockChanged][${this.id}] current sm acc")

    // The current state is remembered so it can be resumed after unlock; any transition asked for
    // while locked replaces it (see State).
    if (_smAccount.IsLocked())
    {
      stateBeforeLock = state
      State(eState.SM_ACCOUNT_LOCKED)
    }
    else
    {
      // At this point state is SM_ACCOUNT_LOCKED, so State() checks the lock again. Once unlocked,
      // the remembered state is re-entered and its entry action runs again, for example restarting
      // a sub-operation.
      State(stateBeforeLock)
      stateBeforeLock = eState.OPEN
    }
  }

  // _______________________________________________________________________________________________
  //                                                                                          STATE
  // _______________________________________________________________________________________________

  private fun State(_state : eState)
  {
    eLog.WARNING(TAG, "[State][$id] ${this.state} => $_state")

    // While the SM account is still locked the new state is only remembered for after unlock
    if (state == eState.SM_ACCOUNT_LOCKED)
    {
      eLog.DEBUG(TAG, "[State][$id] sm account check for lock")
      // For example, if the account locks during CONNECTION_CHECK_START and that check then
      // completes, the request for SM_ACCOUNT_PREPARE_START is stored here, and unlocking enters
      // it.
      if (eCore.Get().AccountsControl().EmailAccountFind(emailAddress)
          ?.SMAccountFind(serviceId)?.IsLocked() == true)
      {
        eLog.DEBUG(TAG, "[State][$id] skip state and store it to restore after unlock")
        stateBeforeLock = _state
        return
      }
    }

    // Assigning the state, notifying the UI and then running the entry action keeps the UI update
    // ahead of any nested transition the action triggers.
    state = _state
    eEventRouter.SendEvent(eEventType.EMAIL_LOAD_STATE_UPDATE, eEmailLoadStateUpdate(this.id, state))

    // Only four states start work on entry; all the others just wait for events or sub-operation
    // results.
    when (this.state)
    {
      eState.LINK_CHECK_START                 -> OnStateLinkCheckStart()
      eState.CONNECTION_CHECK_START           -> OnStateConnectionCheckStart()
      eState.SM_ACCOUNT_PREPARE_START         -> OnStateSMAccountPrepareStart()
      eState.NATIVE_OPERATION_START           -> OnStateNativeOperationStart()
      eState.NATIVE_OPERATION_START_PROCESSING,
      eState.NATIVE_OPERATION_EMAIL_EXTRACTED,
      eState.RECONNECTING,
      eState.SM_ACCOUNT_LOCKED,
      eState.RECALLED,
      eState.FAIL                             ->
      {
      }
      else -> {}
    }
  }

  private fun AttachmentFileName(_attachment: eEmailLoaderAttachment): String
  {
    // The id prefix keeps attachments with equal display names apart: ids 3 and 4, both named
    // a.txt, become 3_a.txt and 4_a.txt.
    return "${_attachment.id}_${_attachment.DisplayName()}"
  }

  private fun OnStateLinkCheckStart()
  {
    // The link check supplies serviceId and the addresses with access, which OnOperationComplete
    // reads.
    subOperation = eOperationEmailLoadLinkCheck(this, id, link)
    StartSubOperation()
  }

  private fun OnStateConnectionCheckStart()
  {
    subOperation = eOperationEmailLoadConnectionCheck(this, id, emailAddress)
    StartSubOperation()
  }

  private fun OnStateSMAccountPrepareStart()
  {
    // Both the address and the service id are needed to locate the SM account; without them no
    // step is started.
    if (emailAddress == null || serviceId == null)
    {
      return
    }

    val smAccount = eCore.Get().AccountsControl()
      .EmailAccountFind(this.emailAddress)
      ?.SMAccountFind(this.serviceId)

    when
    {
      smAccount == null ->
      {
        // A missing SM account is reported as a service resource failure, using the same fields
        // the native fail event fills.
        nativeLoaderFailReason = eEmailApiLoaderFailReason.FAIL_BY_SERVICE
        nativeLoaderServiceFailReason = eEmailApiLoaderFailServiceReason.FAIL_BY_SERVICE_RESOURCE_NOT_FOUND

        State(eState.FAIL_NATIVE_OPERATION_PROCESSING)
      }
      smAccount.IsLocked() ->
      {
        // Here state is SM_ACCOUNT_PREPARE_START, so unlocking retries this same step.
        stateBeforeLock = state
        State(eState.SM_ACCOUNT_LOCKED)
      }
      else ->
      {
        // The !! cannot throw here because both values were checked for null above.
        subOperation = eOperationEmailLoadSMAccountPrepare(this, id, emailAddress!!, serviceId!!)
        StartSubOperation()
      }
    }
  }

  private fun OnStateNativeOperationStart()
  {
    // Success moves to NATIVE_OPERATION_START_PROCESSING, after which link-open, header and body
    // events drive the load.
    if (eCore.EventSend(
            eJNIEventEmailLinkOpen(
              id,
              emailAddress!!,
              link)))
    {
      State(eState.NATIVE_OPERATION_START_PROCESSING)
    }
    else
    {
      // A failed send is only logged, and the state stays NATIVE_OPERATION_START.
      eLog.ERROR(TAG, "Can't create api loader")
    }
  }

  // _______________________________________________________________________________________________
  //                                                                                       SUB OPERATION
  // _______________________________________________________________________________________________

  private fun StartSubOperation()
  {
    // A null sub-operation gives null == false, which is false, so nothing happens. A refused
    // start is stopped and fails the load.
    if (subOperation?.Start() == false)
    {
      subOperation?.Stop()
      State(eState.FAIL)
    }
  }

  private fun SubOperationStop()
  {
    eLog.DEBUG(TAG, "[SubOperationStop][$id]")
    (subOperation as? eOperationEmailLoadSMAccountPrepare)?.SubOperationStop()
  }

  override fun OnOperationComplete(_operation: eOperation)
  {
    // The reference is cleared before any next state starts, so the following step can set its own
    // sub-operation.
    subOperation = null
    // Results other than SUCCESS, and operations that are not eSubOperationEmailLoad, are ignored
    // here.
    when ((_operation as? eSubOperationEmailLoad)?.result)
    {

      eSubOperationEmailLoad.eResult.SUCCESS ->
      {
        when (_operation)
        {
          is eOperationEmailLoadLinkCheck ->
          {
            serviceId = _operation.serviceId
            // With exactly one address the account is chosen at once; with none or several the
            // load waits in EMAIL_ACCOUNT_PREPARE.
            emailsWithAccess.addAll(_operation.Emails())
            if (emailsWithAccess.size == 1)
            {
              EmailAccountSet(emailsWithAccess.first())
            }
            else
            {
              State(eState.EMAIL_ACCOUNT_PREPARE)
            }
          }
          is eOperationEmailLoadConnectionCheck ->
          {
            State(eState.SM_ACCOUNT_PREPARE_START)
          }
          is eOperationEmailLoadSMAccountPrepare ->
          {
            State(eState.NATIVE_OPERATION_START)
          }
          is eOperationEmailLoadRecall ->
          {
            // A recall check only refreshes the recall fields and leaves the state unchanged.
            this.isRecalled = _operation.IsRecalled()
            this.recallDT   = _operation.RecallDT()
          }
        }
      }
      else -> {}
    }
  }

  override fun OnOperationFail(_operation: eOperation)
  {
    // Any failed sub operation ends in FAIL. A STOPPED result first runs Stop(), which deletes the
    // attachment folder and cancels the native load. subOperation stays readable for the error screen.
    when ((_operation as? eSubOperationEmailLoad)?.result)
    {
      eSubOperationEmailLoad.eResult.STOPPED ->
      {
        Stop()
      }
      else -> {}
    }
    State(eState.FAIL)
  }

  // _______________________________________________________________________________________________
  //                                                                                          PUBLIC
  // _______________________________________________________________________________________________

  fun State()                   : eState                          { return this.state }
  fun EmailAddress()            : String?                         { return this.emailAddress }
  fun ServiceId()               : String?                         { return this.serviceId }
  /**
   * Returns the backing list itself, typed read-only, so callers see later additions.
   */
  fun EmailsWithAccess()        : List<String>                    { return this.emailsWithAccess }
  /**
   * Stays set after a failed sub-operation, so the failing step can be inspected.
   */
  fun SubOperation()            : eOperation?                     { return this.subOperation }
  fun NativeOperationStartResult()    : eEmailLoaderStartResult   { return this.nativeOperationStartResult }
  fun NativeOperationFailReason(): eEmailApiLoaderFailReason      { return nativeLoaderFailReason }
  fun NativeOperationServiceFailReason(): eEmailApiLoaderFailServiceReason { return nativeLoaderServiceFailReason }
  fun IsRecalled()              : Boolean                         { return isRecalled }
  fun RecallDT()                : Long                            { return recallDT}
  /**
   * Null until a header is extracted, and again after a logout restart.
   */
  fun Email()                   : eEmail?                         { return email }
}
