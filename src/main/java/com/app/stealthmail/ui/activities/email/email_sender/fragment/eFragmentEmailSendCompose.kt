/*
 * Drives the email compose screen: it finds the header, body, attachment list and button views,
 * sends user edits to the view model, and fills those views back from the view model's observed
 * values. Attachments come from a camera capture or from system pickers; results return through
 * onActivityResult, are checked for extension and size, and then go to the view model. Observers
 * store the operation id, restriction flags, recall timestamp and enable flags in fields, and the
 * click handlers read those fields later. Sending runs a recall-time check, then a recipient
 * check, then pushes the recipients and asks the body web view for its HTML, which arrives in
 * OnHTMLLoaded.
 */
package com.app.stealthmail.ui.activities.email.email_sender.fragment

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider
import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.Slide
import androidx.transition.TransitionManager
import com.app.stealthmail.R
import com.app.stealthmail.api.controls.accounts.email_account.rd_account.enums.eRDAccountServiceMode
import com.app.stealthmail.api.controls.email.enums.eEmailRestrictionField
import com.app.stealthmail.api.controls.email.types.eEmailRestrictions
import com.app.stealthmail.api.controls.localization.eLczTokens
import com.app.stealthmail.api.eLog
import com.app.stealthmail.ui.activities.email.email_sender.view_model.eViewModelFragmentEmailSendCompose
import com.app.stealthmail.ui.custom_views.buttons.eButtonWithImage
import com.app.stealthmail.ui.custom_views.eAutoCompleteEditTextWithChips
import com.app.stealthmail.ui.custom_views.eWebViewEditable
import com.app.stealthmail.ui.dialogs.bottom_sheets.eBottomSheetEmailSendAttachmentAdd
import com.app.stealthmail.ui.dialogs.bottom_sheets.eBottomSheetEmailSendSecurityOptions
import com.app.stealthmail.ui.dialogs.eDialogAttachmentAddFailExtension
import com.app.stealthmail.ui.dialogs.eDialogAttachmentAddFailSize
import com.app.stealthmail.ui.dialogs.eDialogAttachmentAddFailZeroSize
import com.app.stealthmail.ui.dialogs.eDialogEmailSendDiscard
import com.app.stealthmail.ui.dialogs.eDialogEmailSendRecallTimePassed
import com.app.stealthmail.ui.dialogs.eDialogEmailSendRestrictionAddAttachRestricted
import com.app.stealthmail.ui.dialogs.enums.eDlgAttachmentAddType
import com.app.stealthmail.ui.fragments.generic.eFragmentWithSMAccount
import com.app.stealthmail.ui.recyclerviews.custom.email.attachment_send.eAttachmentSendActionListener
import com.app.stealthmail.ui.recyclerviews.custom.email.attachment_send.eRecyclerItemAttachmentSend
import com.app.stealthmail.ui.recyclerviews.custom.email.attachment_send.eRecyclerViewAttachmentsSend
import com.app.stealthmail.utils.eUtilsConst
import com.app.stealthmail.utils.eUtilsEnvironment
import com.app.stealthmail.utils.eUtilsFile
import com.app.stealthmail.utils.eUtilsUiThread
import com.app.stealthmail.utils.permissions.ePermission
import com.app.stealthmail.utils.permissions.ePermissionCheckListener
import com.app.stealthmail.utils.permissions.ePermissionChecker
import java.io.File

/**
 * Each listener interface implemented here is a callback target: the dialogs and bottom sheets,
 * the attachment list, the web view's HTML extraction and the recipient chip fields all call back
 * into this fragment rather than into the view model directly.
 */
class eFragmentEmailSendCompose : eFragmentWithSMAccount<eViewModelFragmentEmailSendCompose>(
    eViewModelFragmentEmailSendCompose::class.java,
    R.layout.fragment_email_send_compose
),
    eAttachmentSendActionListener<eRecyclerItemAttachmentSend>,
    eDialogEmailSendDiscard.eActionListener,
    eBottomSheetEmailSendSecurityOptions.eActionListener,
    eWebViewEditable.eHTMLLoadListener,
    eBottomSheetEmailSendAttachmentAdd.eActionListener,
    eDialogEmailSendRecallTimePassed.eActionListener,
    eAutoCompleteEditTextWithChips.eTextChangeListener{

    // >>> Definitions >>>

    companion object{
        private const val TAG = "eFragmentEmailSendCompose"

        /**
         * Request codes passed to startActivityForResult; onActivityResult uses them to tell a
         * camera result (0) apart from the image picker (1) and the file picker (2).
         */
        private const val REQUEST_CAPTURE_PHOTO_FROM_CAMERA = 0
        private const val REQUEST_ID_IMAGE = 1
        private const val REQUEST_ID_FILE = 2
    }

    // >>> Public Methods >>>

    override fun OnPause() {

        // Preserve the current content in the view model when leaving the screen

        bodyWebView?.ExtractContent(object: eWebViewEditable.eHTMLLoadListener {
            // ExtractContent delivers the HTML through this callback, possibly after OnPause has
            // already returned, so the view model gets the body content whenever it arrives.
            override fun OnHTMLLoaded(_html: String?) {
                // Just update ViewModel
                ViewModel().ContentUpdate(_html)
            }
        })

        // Recipients are read from the chip fields directly, so the view model holds what the user
        // typed even if they never pressed Send.
        ViewModel().also {
            it.ToUpdate(toView?.RecipientsGet())
            it.CcUpdate(ccView?.RecipientsGet())
            it.BccUpdate(bccView?.RecipientsGet())
        }

        super.OnPause()
    }

    // <<< Public Methods <<<

    // >>> Protected Methods >>>

    override fun ConfigureViewControls(
        _rootView: View
    ) {
        super.ConfigureViewControls(_rootView)

        // All view lookups must finish before the Configure* helpers below run, because those
        // helpers read these fields and would do nothing on null.
        toTitleView = _rootView.findViewById(R.id.fragment_email_send_compose_to_label)
        toView = _rootView.findViewById(R.id.fragment_email_send_compose_to_group)
        expandButton = _rootView.findViewById(R.id.fragment_email_send_compose_expand_button)

        addresseeErrorLayout = _rootView.findViewById(R.id.fragment_email_send_compose_addressee_error_layout)
        addresseeError = _rootView.findViewById(R.id.fragment_email_send_compose_addressee_error)

        ccLayout = _rootView.findViewById(R.id.fragment_email_send_compose_cc_layout)
        ccTitleView = _rootView.findViewById(R.id.fragment_email_send_compose_cc_label)
        ccView = _rootView.findViewById(R.id.fragment_email_send_compose_cc_group)
        bccTitleView = _rootView.findViewById(R.id.fragment_email_send_compose_bcc_label)
        bccView = _rootView.findViewById(R.id.fragment_email_send_compose_bcc_group)

        subjectLabel = _rootView.findViewById(R.id.fragment_email_send_compose_subject_label)
        subjectView = _rootView.findViewById(R.id.fragment_email_send_compose_subject)

        attachmentsList = _rootView.findViewById(R.id.fragment_email_send_compose_attachments_list)
        bodyWebView = _rootView.findViewById(R.id.fragment_email_send_compose_body)

        controlButtonsLayout = _rootView.findViewById(R.id.fragment_email_send_compose_control_buttons)
        discardButton = _rootView.findViewById(R.id.fragment_email_send_compose_discard_button)
        attachButton = _rootView.findViewById(R.id.fragment_email_send_compose_attach_button)
        optionsButton = _rootView.findViewById(R.id.fragment_email_send_compose_options_button)
        sendButton = _rootView.findViewById(R.id.fragment_email_send_compose_send_button)

        ConfigureEmailHeader()
        ConfigureControlButtons()
        ConfigureAttachmentList()

    }

    private fun ConfigureEmailHeader(){

        expandButton?.also {
            // bringToFront keeps the expand button drawn above overlapping header views so it
            // still receives taps.
            it.bringToFront()
            it.setOnClickListener{
                ccLayout?.also {
                    TransitionManager.beginDelayedTransition(it, transition)
                }
                // Adjust visibility states of views
                val show = (ccTitleView?.visibility == View.GONE)
                ccTitleView?.visibility = if (show) View.VISIBLE else View.GONE
                ccView?.visibility = if (show) View.VISIBLE else View.GONE

                bccTitleView?.visibility = if (show) View.VISIBLE else View.GONE
                bccView?.visibility = if (show) View.VISIBLE else View.GONE

                // Adjusts an image on an expand button
                expandButton?.setImageResource(if (show) R.drawable.ic_collapse_arrow else R.drawable.ic_expand_arrow)
            }
        }

        subjectView?.also {
            it.addTextChangedListener(object: TextWatcher{
                override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) { }
                override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) { }
                // Every edit pushes the whole subject to the view model; OnSubjectUpdate's setText
                // also fires this watcher, so text set from the view model is sent back to
                // SubjectUpdate once.
                override fun afterTextChanged(s: Editable?) {
                    ViewModel().SubjectUpdate(s.toString())
                }
            })
        }

    }

    private fun ConfigureControlButtons(){

        // Each button gets its icon and routes its tap to one private handler; OnEnabled and
        // OnSMAccountModeUpdated later change their enabled state.
        discardButton?.also {
            it.SetImageResource(R.drawable.ic_delete_light)
            it.setOnClickListener{
                OnEmailDiscardClick()
            }
        }

        attachButton?.also {
            it.SetImageResource(R.drawable.ic_email_attach)
            it.setOnClickListener{
                OnEmailAttachClick()
            }
        }

        optionsButton?.also{
            it.SetImageResource(R.drawable.ic_options)
            it.setOnClickListener{
                OnEmailOptionsClick()
            }
        }

        sendButton?.also {
            it.SetImageResource(R.drawable.ic_email_send)
            it.setOnClickListener{
                OnEmailSendClick()
            }
        }


    }

    private fun OnEmailDiscardClick(){
        eDialogEmailSendDiscard
            .NewInstance()
            .also {
                // The target fragment lets the dialog reach this fragment as its eActionListener,
                // which leads to OnEmailSendCancelConfirmed.
                it.setTargetFragment(this, 0)
                it.show(parentFragmentManager, null)
            }
    }

    override fun OnEmailSendCancelConfirmed() {
        ViewModel().EmailSendCancelConfirmed()
    }

    private fun OnEmailAttachClick(){
        // Restricted operation
        if (!eEmailRestrictions(restrictions).IsCopyAllowed()){
            // ** Show restriction info **
            eDialogEmailSendRestrictionAddAttachRestricted()
                .show(parentFragmentManager, null)
            return
        }
        // Just check permissions first
        ePermissionChecker.Check(ePermission.STORAGE_WRITE, object: ePermissionCheckListener{
            override fun OnPermissionCheckResult(_permission: ePermission, _granted: Boolean) {
                if (_granted){
                    // The bottom sheet reports the chosen kind back through
                    // OnAttachmentTypeSelected; a denied permission simply shows nothing.
                    eBottomSheetEmailSendAttachmentAdd
                        .NewInstance()
                        .also {
                            it.setTargetFragment(this@eFragmentEmailSendCompose, 0)
                            it.show(this@eFragmentEmailSendCompose.parentFragmentManager, null)
                        }
                }
            }
        })
    }

    override fun OnAttachmentTypeSelected(_attachmentType: eDlgAttachmentAddType) {
        // PHOTO, IMAGE and FILE each start a different source; any other value is ignored.
        when(_attachmentType){
            eDlgAttachmentAddType.PHOTO -> OnAttachPhoto()
            eDlgAttachmentAddType.IMAGE -> OnAttachImage()
            eDlgAttachmentAddType.FILE -> OnAttachFile()
            else -> {}
        }
    }

    private fun OnAttachPhoto(){
        // Both storage-write and camera permissions must be granted, checked one after the other,
        // before the camera is launched; a denial at either step stops silently.
        ePermissionChecker.Check(ePermission.STORAGE_WRITE, object: ePermissionCheckListener{
            override fun OnPermissionCheckResult(_permission: ePermission, _granted: Boolean) {
                if (_granted){
                    ePermissionChecker.Check(ePermission.CAMERA, object: ePermissionCheckListener{
                        override fun OnPermissionCheckResult(_permission: ePermission, _granted: Boolean) {
                            if (_granted){
                                CameraCapturePhoto()
                            }
                        }
                    })
                }
            }
        })
    }

    /**
     * Performed camera capture by an installed application
     */
    internal fun CameraCapturePhoto(){
        // The camera app writes straight into a temp file given through EXTRA_OUTPUT, so the
        // result intent carries no image data and OnPhotoCaptured finds the photo by
        // photoCapturedPath.
        Intent(MediaStore.ACTION_IMAGE_CAPTURE).also { capture ->
            // Create a file to save it as
            String.format("photo_%d", System.currentTimeMillis()).also {
                // createTempFile inserts generated characters between the "photo_<millis>" prefix
                // and ".jpg", so repeated captures never reuse a file.
                val file = File.createTempFile(it, ".jpg", eUtilsEnvironment.GetPathToCapturedPhoto())
                photoCapturedPath = file.canonicalPath
                // The camera app receives a FileProvider content URI under FILES_AUTHORITY rather
                // than a raw path.
                FileProvider.getUriForFile(requireContext(), eUtilsEnvironment.FILES_AUTHORITY, file).also {
                    capture.putExtra(MediaStore.EXTRA_OUTPUT, it)
                }
            }
            startActivityForResult(capture, REQUEST_CAPTURE_PHOTO_FROM_CAMERA)
        }
    }

    private fun OnAttachImage(){
        // EXTRA_LOCAL_ONLY asks pickers for on-device content, and EXTRA_ALLOW_MULTIPLE lets one
        // pick return several items, which OnFileToAttachSelected reads from clipData.
        Intent()
            .setType("image/*")
            .setAction(Intent.ACTION_GET_CONTENT)
            .also { intent ->
                intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true)
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
                startActivityForResult(
                    Intent.createChooser(intent,  eLczTokens.Email.EMAIL_SEND_ATTACH_ADD_FILE_SELECTOR.Get()),
                    REQUEST_ID_IMAGE
                )
            }
    }

    private fun OnAttachFile(){
        Intent()
            .setType("*/*")
            .setAction(Intent.ACTION_GET_CONTENT)
            .also { intent ->
                intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true)
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
                startActivityForResult(
                    Intent.createChooser(intent,  eLczTokens.Email.EMAIL_SEND_ATTACH_ADD_FILE_SELECTOR.Get()),
                    REQUEST_ID_FILE
                )
            }
    }

    /**
     * Cancelled or failed results are ignored; image and file results share one path, posted to
     * the UI thread before touching views.
     */
    override fun onActivityResult(_requestCode: Int, _resultCode: Int, _data: Intent?) {
        super.onActivityResult(_requestCode, _resultCode, _data)
        if (_resultCode == Activity.RESULT_OK){
            when (_requestCode){
                REQUEST_CAPTURE_PHOTO_FROM_CAMERA -> OnPhotoCaptured()
                REQUEST_ID_IMAGE, REQUEST_ID_FILE -> {
                    // Updates view in an UI thread
                    eUtilsUiThread.Post { OnFileToAttachSelected(_data) }
                }
            }
        }
    }

    /**
     * Adds captured photo to attachment list
     */
    private fun OnPhotoCaptured(){
        // The path was stored by CameraCapturePhoto before launching the camera; if it is null or
        // empty, nothing is attached.
        if (!photoCapturedPath.isNullOrEmpty()) {
            // ** Extract file instance **
            File(photoCapturedPath).also {
                // Add to view model
                ViewModel().AttachmentAddByPath(
                    photoCapturedPath!!,
                    it.name,
                    it.length()
                )
            }

        }

    }

    /**
     * Multi-selection results arrive in clipData, with one URI per item, each attached separately;
     * a single pick arrives in data, and clipData takes priority when both are set.
     */
    private fun OnFileToAttachSelected(_intent: Intent?){
        if (_intent != null){
            if (_intent.clipData != null){
                for (i in 0 until _intent.clipData!!.itemCount) {
                    val uri = _intent.clipData!!.getItemAt(i).uri
                    AttachFile(uri)
                }
            }
            else if (_intent.data != null) {
                AttachFile(_intent.data!!)
            }
        }
    }

    /**
     * Checks run in a fixed order and the first failure shows its dialog and stops: missing file
     * info, then a banned extension, then size over the limit, then zero size; only a file passing
     * all four reaches the view model.
     */
    private fun AttachFile(_uri: Uri){

        val fileInfo = eUtilsFile.FileDisplayInfoByUri(_uri)

        if (fileInfo == null){
            // No file info: show the "empty" file message, such files are not attached
            eDialogAttachmentAddFailZeroSize().show(parentFragmentManager, null)
        }
        else{
            // File info available, check it before attaching
            eUtilsFile.FileExtension(_uri)?.also {
                // A URI whose extension cannot be read skips this check rather than being
                // rejected.
                if (eUtilsConst.IGNORED_FILE_TYPES.contains(it)){
                    // Denied file extension
                    eDialogAttachmentAddFailExtension().show(parentFragmentManager, null)
                    return
                }
            }

            // Size limit of 100 MB per attachment
            if (fileInfo.fileSize > 104857600L){
                eDialogAttachmentAddFailSize().show(parentFragmentManager, null)
                return
            }

            if (fileInfo.fileSize == 0L){
                eDialogAttachmentAddFailZeroSize().show(parentFragmentManager, null)
                return
            }

            // fileName is asserted non-null here, so FileDisplayInfoByUri must supply a name
            // whenever it returns info.
            ViewModel().AttachmentAddByUri(
                _uri,
                fileInfo.fileName!!,
                fileInfo.fileSize
            )

        }
    }

    private fun OnEmailOptionsClick(){
        // The options sheet calls back into OnRestrictionClick or OnRecallClick through
        // setTargetFragment.
        eBottomSheetEmailSendSecurityOptions().also {
            it.setTargetFragment(this, 0)
            it.show(parentFragmentManager, null)
        }
    }

    override fun OnRestrictionClick() {
        // The destination screen gets operationId, which is -1 until OnOperationIdUpdate has run.
        findNavController().navigate(
            R.id.action_nav_graph_email_send_compose_to_nav_graph_email_send_restrictions,
            bundleOf("operation_id" to operationId)
        )
    }

    override fun OnRecallClick() {
        findNavController().navigate(
            R.id.action_nav_graph_email_send_compose_to_nav_graph_email_send_recall,
            bundleOf("operation_id" to operationId)
        )
    }

    private fun OnEmailSendClick(){

        // ** Check if recall timestamp was configured and expired **
        if (recallTimestamp > 0 && System.currentTimeMillis() >= recallTimestamp * 1000){
            // Show a message to user that it's too late to recall an email. Do you want to drop this "feature"
            eDialogEmailSendRecallTimePassed
                .NewInstance()
                .also {
                    it.setTargetFragment(this, 0)
                    it.show(parentFragmentManager, null)
                }
            // Sending resumes only through OnEmailRecallDropConfirmed, which disables the recall
            // and calls this method again.
            return
        }

        // ** Check configured recipients **
        val toReady = toView?.RecipientsGet()?.isNotBlank() == true
        val ccReady = ccView?.RecipientsGet()?.isNotBlank() == true
        val bccReady = bccView?.RecipientsGet()?.isNotBlank() == true

        if (!toReady && !ccReady && !bccReady){
            // ** All destination addresses are empty. Show an error **
            addresseeErrorLayout?.also {
                TransitionManager.beginDelayedTransition(it, transition)
            }
            addresseeError?.visibility = View.VISIBLE
            return
        }

        // Update view model
        ViewModel().also {
            // Recipients are pushed again right before sending, so the view model sends the
            // current chip contents.
            it.ToUpdate(toView?.RecipientsGet().toString())
            it.CcUpdate(ccView?.RecipientsGet().toString())
            it.BccUpdate(bccView?.RecipientsGet().toString())
        }

        // Get WebView content and send it as well
        bodyWebView?.ExtractContent(this)
    }

    /**
     * Called by the recipient chip fields on any text change, so the "no recipients" error hides
     * as soon as the user types in any of the three.
     */
    override fun OnAfterTextChange() {
        // No more errors on email addresses
        addresseeErrorLayout?.also {
            TransitionManager.beginDelayedTransition(it, transition)
        }
        addresseeError?.visibility = View.GONE
    }

    override fun OnHTMLLoaded(_html: String?) {
        // This is the final step of OnEmailSendClick; OnPause uses its own listener so that
        // pausing only stores content and does not send.
        ViewModel().EmailSendWithContent(_html)
    }

    override fun OnEmailRecallDropConfirmed() {
        // Disable recall for this email
        ViewModel().ScheduleRecallDisable()
        // Perform query on Send
        OnEmailSendClick()
    }

    private fun ConfigureAttachmentList(){
        attachmentsList?.also{
            it.SetActionListener(this)
            it.addItemDecoration(object: RecyclerView.ItemDecoration(){
                // Spacing depends on position: with 3 items, item 0 gets a large top and small
                // bottom, item 1 a small bottom only, and item 2 a large bottom; a single item
                // gets large margins on both sides.
                override fun getItemOffsets(_outRect: Rect, _view: View, _parent: RecyclerView, _state: RecyclerView.State) {
                    super.getItemOffsets(_outRect, _view, _parent, _state)
                    val marginLarge = it.resources.getDimensionPixelOffset(R.dimen.margin_default)
                    val marginSmall = it.resources.getDimensionPixelOffset(R.dimen.margin_default_half)
                    val position = _parent.getChildAdapterPosition(_view)
                    _outRect.set(
                        0,
                        if (position == 0) marginLarge else 0,
                        0,
                        if (position != _parent.adapter!!.itemCount - 1) marginSmall else marginLarge
                    )
                }
            })
        }
    }

    override fun OnAttachmentRemoveClick(_item: eRecyclerItemAttachmentSend) {
        // Removal goes through the view model by attachment id; the list changes only when the
        // view model publishes a new state.
        ViewModel().AttachmentRemove(_item.attachment.id)
    }

    override fun ConfigureViewModelObservers() {
        super.ConfigureViewModelObservers()
        // Each observer is tied to viewLifecycleOwner, so callbacks stop when the view is
        // destroyed and never touch released views.
        ViewModel().also {
            it.ObserveOperationId(viewLifecycleOwner, this::OnOperationIdUpdate)
            it.ObserveEmailSuggestions(viewLifecycleOwner, this::OnEmailSuggestionsUpdate)
            it.ObserveTo(viewLifecycleOwner, this::OnToUpdate)
            it.ObserveCc(viewLifecycleOwner, this::OnCcUpdate)
            it.ObserveBcc(viewLifecycleOwner, this::OnBccUpdate)
            it.ObserveSubject(viewLifecycleOwner, this::OnSubjectUpdate)
            it.ObserveContent(viewLifecycleOwner, this::OnContentUpdate)
            it.ObserveAttachments(viewLifecycleOwner, this::OnAttachmentsUpdate)
            it.ObserveInvalidRecipients(viewLifecycleOwner, this::OnInvalidRecipientsUpdate)
            it.ObserveRestrictions(viewLifecycleOwner, this::OnRestrictionsUpdate)
            it.ObserveRecallTimestamp(viewLifecycleOwner, this::OnRecallTimestampUpdate)
            it.ObserveAttachmentUpdate(viewLifecycleOwner, this::OnAttachmentUpdate)
            it.ObserveEnabled(viewLifecycleOwner, this::OnEnabled)
            it.ObserveRecipientEditable(viewLifecycleOwner, this::OnRecipientsEditable)
        }
    }

    /**
     * The base class sets smAccountMode before this override runs, so the read-only check sees the
     * current mode.
     */
    override fun OnSMAccountModeUpdated() {
        super.OnSMAccountModeUpdated()

        // This only ever disables the buttons. OnEnabled keeps them disabled while the account
        // is read-only.
        if (smAccountMode == eRDAccountServiceMode.READ_ONLY){
            // Read-only account: no attaching, options or sending
            attachButton?.isEnabled = false
            optionsButton?.isEnabled = false
            sendButton?.isEnabled = false
        }
    }

    // <<< Protected Methods <<<

    // >>> Private Methods >>>

    private fun OnOperationIdUpdate(_operationId: Int){
        // Stored for the navigation bundles sent to the restrictions, recall and invalid-address
        // screens.
        operationId = _operationId
    }

    private fun OnEmailSuggestionsUpdate(_suggestions: List<String>?){
        // All three recipient fields share one suggestion list and report text changes to this
        // fragment through OnAfterTextChange.
        toView?.Init(_suggestions, this)
        ccView?.Init(_suggestions, this)
        bccView?.Init(_suggestions, this)
    }

    private fun OnToUpdate(_value: String?){
        toView?.RecipientsAdd(_value)
    }

    private fun OnCcUpdate(_value: String?){
        ccView?.RecipientsAdd(_value)
    }

    private fun OnBccUpdate(_value: String?){
        bccView?.RecipientsAdd(_value)
    }

    private fun OnSubjectUpdate(_value: String?){
        subjectView?.setText(_value)
    }

    private fun OnContentUpdate(_value: String?){
        // ** Add content of replayed email **
        _value?.also { bodyWebView?.AddReplayedText(it) }
    }

    private fun OnAttachmentsUpdate(_attachments: List<eRecyclerItemAttachmentSend>){
        // ** Update attachments list **
        attachmentsList?.also {
            // The list is cleared and then refilled, so the published list fully replaces whatever
            // was shown.
            it.ItemsClear()
            it.ItemsSet(_attachments)
        }
    }

    private fun OnInvalidRecipientsUpdate(_isInvalidRecipientsExisting: Boolean){
        eLog.DEBUG(TAG, "[OnInvalidRecipientsUpdate] _invalidRecipients/$_isInvalidRecipientsExisting")
        // Only true navigates; false is logged and ignored, so the dialog is never closed from
        // here.
        if (_isInvalidRecipientsExisting){
            // ** Move to "Invalid Address" dialog **
            findNavController().navigate(
                R.id.action_nav_graph_email_send_compose_to_nav_graph_email_send_invalid_address,
                bundleOf("operation_id" to operationId)
            )
        }
    }

    private fun OnRestrictionsUpdate(_restrictions: Int){
        // Read later by OnEmailAttachClick to decide whether attaching is allowed.
        restrictions = _restrictions
    }

    private fun OnRecallTimestampUpdate(_recallTimestamp: Long){
        // Read later by OnEmailSendClick; it is in seconds, and 0 means no recall is scheduled.
        recallTimestamp = _recallTimestamp
    }

    private fun OnAttachmentUpdate(_attachment: eRecyclerItemAttachmentSend?){
        // ** Update attachment list
        _attachment?.also {
            attachmentsList?.also {list ->
                val attachmentIndex = list.ItemGetIndex(it)
                if (attachmentIndex < 0) {
                    list.ItemAdd(it)
                    list.invalidateItemDecorations()
                }
                else{
                    list.ItemUpdate(attachmentIndex)
                }
            }
        }
    }

    private fun OnEnabled(_isEnabled: Boolean) {
        eLog.DEBUG(TAG, "[OnEnabled] _isEnabled/$_isEnabled")
        // Stored so that OnRecipientsEditable can re-apply the same enabled state later.
        isUIEnabled = _isEnabled

        // Recipient fields need both flags: with the UI enabled but recipients not editable, the
        // subject and body stay usable while To, CC and BCC are locked.
        toView?.Enable(
            _isEnabled && isRecipientEditable
        )
        ccView?.Enable(
            isUIEnabled && isRecipientEditable
        )
        bccView?.Enable(
            isUIEnabled && isRecipientEditable
        )
        subjectView?.isEnabled = isUIEnabled
        bodyWebView?.Enable(_isEnabled)

        // Attach, send and options also require a non-read-only account, which is why enabling the
        // UI cannot undo OnSMAccountModeUpdated; discard depends on the UI flag alone.
        val isWritable = isUIEnabled && smAccountMode != eRDAccountServiceMode.READ_ONLY
        attachButton?.isEnabled = isWritable
        sendButton?.isEnabled = isWritable
        optionsButton?.isEnabled = isWritable
        discardButton?.isEnabled = isUIEnabled

        // Loops through all attachments and enables
        // its control buttons (e.g. Remove if needed)
        attachmentsList?.also { list ->
            list.ItemsForEach { _, item ->
                item.Enable(isUIEnabled)
                false
            }
            // The list is refreshed once, after every item's enabled state has been set.
            list.UpdateAll()
        }

    }

    private fun OnRecipientsEditable(_isEditable: Boolean){
        eLog.DEBUG(TAG, "[OnRecipientsEditable] _isEditable/$_isEditable")
        // Recipient lock changes reuse OnEnabled with the stored UI flag, so both flags are always
        // applied together in one place.
        isRecipientEditable = _isEditable
        OnEnabled(isUIEnabled)
    }

    override fun OnLczUpdate() {
        super.OnLczUpdate()

        // All visible labels and button captions are read from the localization tokens on each
        // update, so switching language relabels the screen in place.
        toTitleView?.text = eLczTokens.Email.TO.Get()
        ccTitleView?.text = eLczTokens.Email.CC.Get()
        bccTitleView?.text = eLczTokens.Email.BCC.Get()
        subjectLabel?.text = eLczTokens.Email.SUBJECT.Get()
        addresseeError?.text = eLczTokens.Error.ERROR_EMAIL_SEND_DESTINATION_ADDRESS_IS_EMPTY.Get()

        discardButton?.OnLczUpdate(eLczTokens.Email.EMAIL_DISCARD_BUTTON.Get())
        attachButton?.OnLczUpdate(eLczTokens.Email.EMAIL_ATTACH_BUTTON.Get())
        optionsButton?.OnLczUpdate(eLczTokens.Email.EMAIL_OPTIONS_BUTTON.Get())
        sendButton?.OnLczUpdate(eLczTokens.Email.EMAIL_SEND_BUTTON.Get())
    }

    // <<< Private Methods <<<

    // >>> Private Properties >>>

    // Layout "To"
    private var toTitleView: TextView? = null
    /**
     * The To, CC and BCC chip fields hold the recipients typed by the user; their text is read on
     * pause and on send.
     */
    private var toView: eAutoCompleteEditTextWithChips? = null
    private var expandButton: ImageView? = null
    // Error layout
    private var addresseeErrorLayout: FrameLayout? = null
    private var addresseeError: TextView? = null
    // Layout "CC|BCC"
    private var ccLayout: ConstraintLayout? = null
    private var ccTitleView: TextView? = null
    private var ccView: eAutoCompleteEditTextWithChips? = null
    private var bccTitleView: TextView? = null
    private var bccView: eAutoCompleteEditTextWithChips? = null
    // Subject
    private var subjectLabel: TextView? = null
    private var subjectView: EditText? = null
    // Attachments
    private var attachmentsList: eRecyclerViewAttachmentsSend? = null
    // Email body as a web view
    private var bodyWebView: eWebViewEditable? = null
    // Control buttons
    private var controlButtonsLayout: ConstraintLayout? = null
    private var discardButton: eButtonWithImage? = null
    private var attachButton: eButtonWithImage? = null
    private var optionsButton: eButtonWithImage? = null
    private var sendButton: eButtonWithImage? = null

    // Transition animation
    private val transition: Slide = Slide(Gravity.TOP)

    // Captured photo related fields
    private var photoCapturedPath: String? = null

    // Current operation id, -1 until set by the view model
    private var operationId: Int = -1
    // Operation restrictions flags
    private var restrictions: Int = eEmailRestrictionField.RESTRICTION_ALL.IntMask()
    /**
     * Recall time in seconds from the view model; 0 means no recall is configured.
     */
    private var recallTimestamp: Long = 0

    // ==== UI Flags ====
    // General CMN flag of whether UI is enabled. This flag controls all UI fields state
    private var isUIEnabled = true
    // Controls UI fields for recipients
    private var isRecipientEditable = true


    // <<< Private Properties <<<
}
