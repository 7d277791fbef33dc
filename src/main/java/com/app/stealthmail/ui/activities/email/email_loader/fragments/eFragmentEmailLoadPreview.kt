/*
 * Shows one loaded email: header fields, an HTML body in a web view, a list of received
 * attachments, and options, forward, reply-all and reply buttons. ConfigureViewControls looks up
 * every view and wires the header toggle, the attachment list and the buttons.
 * ConfigureViewModelObservers then subscribes to the view model, whose updates fill the views and
 * set the shared state (operationId, restrictions, isActionsAllowed, optionAction) that the click
 * handlers read later. Reply and forward first pull the body HTML out of the web view, then ask
 * the view model for an operation and start the sender with it. Attachment taps open dialogs, and
 * their callbacks come back here as listener methods.
 */
package com.app.stealthmail.ui.activities.email.email_loader.fragments

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.graphics.Rect
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.core.os.bundleOf
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.app.stealthmail.R
import com.app.stealthmail.api.controls.email.email_loader.enums.eEmailLoaderResourceState
import com.app.stealthmail.api.controls.email.types.eEmailRestrictions
import com.app.stealthmail.api.controls.localization.eLczTokens
import com.app.stealthmail.api.eLog
import com.app.stealthmail.ui.activities.email.email_loader.view_models.eViewModelFragmentEmailLoadPreview
import com.app.stealthmail.ui.activities.email.email_sender.aEmailSender
import com.app.stealthmail.ui.custom_views.buttons.eButtonWithImage
import com.app.stealthmail.ui.custom_views.eWebView
import com.app.stealthmail.ui.custom_views.eWebViewEditable
import com.app.stealthmail.ui.dialogs.bottom_sheets.eBottomSheetEmailPreviewOptions
import com.app.stealthmail.ui.dialogs.eDialogFragmentAttachmentNotice
import com.app.stealthmail.ui.dialogs.eDialogFragmentBottomSheetAttachmentOptions
import com.app.stealthmail.ui.dialogs.enums.eEmailPreviewOptionType
import com.app.stealthmail.ui.fragments.generic.eFragment
import com.app.stealthmail.ui.recyclerviews.custom.email.attachment_received.eRecyclerItemAttachmentReceived
import com.app.stealthmail.ui.recyclerviews.custom.email.attachment_received.eRecyclerViewAttachmentsReceived
import com.app.stealthmail.utils.eUtilsConst
import com.app.stealthmail.utils.permissions.ePermission
import com.app.stealthmail.utils.permissions.ePermissionCheckListener
import com.app.stealthmail.utils.permissions.ePermissionChecker

/**
 * Each dialog shown from here gets this fragment as its target fragment, and the class implements
 * the listener interface of each of those dialog types.
 */
class
eFragmentEmailLoadPreview
    : eFragment<eViewModelFragmentEmailLoadPreview>(eViewModelFragmentEmailLoadPreview::class.java,
                                                    R.layout.fragment_email_load_preview),
      eDialogFragmentBottomSheetAttachmentOptions.eActionListener,
      eDialogFragmentAttachmentNotice.eActionListener,
      eBottomSheetEmailPreviewOptions.eActionListener
{
    ///< Private Const(s).
    companion object
    {
        // Tag passed to every eLog.DEBUG call below.
        private const val TAG                   : String    = "eFragmentEmailLoadPreview"

        private const val TRANSITION_DURATION   : Long      = 150L
    }

    ///< Private Field(s).
    private var emailPreviewMotionLayout        : MotionLayout?                         = null
    // Displays the body HTML and is also where reply and forward get that HTML back from; copying
    // is switched off on it when the restrictions forbid it.
    private var bodyContainer                   : eWebView?                             = null
    // Stays hidden while there are no attachments; see OnEmailAttachmentsUpdate.
    private var attachmentList                  : eRecyclerViewAttachmentsReceived?     = null

    // Runs whatever optionAction holds at click time.
    private var optionsButton                   : eButtonWithImage?                     = null
    private var forwardButton                   : eButtonWithImage?                     = null
    private var replyAllButton                  : eButtonWithImage?                     = null
    private var replyButton                     : eButtonWithImage?                     = null

    // The header views come in title/value pairs: OnLczUpdate sets the titles and the view model
    // observers set the values.
    private var emailHeaderFromTitle            : TextView?                             = null
    private var emailHeaderFrom                 : TextView?                             = null
    private var emailHeaderTimeTitle            : TextView?                             = null
    private var emailHeaderTime                 : TextView?                             = null
    private var emailHeaderSubjectTitle         : TextView?                             = null
    private var emailHeaderSubject              : TextView?                             = null
    private var emailHeaderToTitle              : TextView?                             = null
    private var emailHeaderTo                   : TextView?                             = null
    private var emailHeaderCcTitle              : TextView?                             = null
    private var emailHeaderCc                   : TextView?                             = null
    private var emailHeaderBccTitle             : TextView?                             = null
    private var emailHeaderBcc                  : TextView?                             = null
    // Toggles the motion layout between its collapsed and expanded header states.
    private var emailHeaderExpandButton         : ImageView?                            = null

    // Null until OnEmailOwnerUpdate runs, so the options button does nothing before the owner flag
    // arrives.
    private var optionAction                    : Runnable?                             = null

    // Raw restrictions value from the view model, wrapped in eEmailRestrictions in
    // ActionsStateUpdate; it is 0 until the first update.
    private var restrictions                    : Int                                   = 0

    // -1 until the view model reports an id; it is sent as "operation_id" in every navigation
    // bundle built here.
    private var operationId                     : Int                                   = -1

    // Starts true, so the restrictions alone decide the reply and forward buttons until the
    // actions flag arrives.
    private var isActionsAllowed                : Boolean                               = true

    ///< Protected Override(s).
    override fun ConfigureViewControls(_rootView: View)
    {
        super.ConfigureViewControls(_rootView);

        // All views are looked up before the Configure helpers run, because those helpers read
        // these fields.
        emailPreviewMotionLayout    = _rootView.findViewById(R.id.email_preview_motion_layout)

        attachmentList              = _rootView.findViewById(R.id.fragment_email_preview_email_content_attachments)

        bodyContainer               = _rootView.findViewById(R.id.fragment_email_preview_email_content_body)

        optionsButton               = _rootView.findViewById<eButtonWithImage>(R.id.fragment_email_preview_options_button)
        forwardButton               = _rootView.findViewById<eButtonWithImage>(R.id.fragment_email_preview_forward_button)
        replyAllButton              = _rootView.findViewById<eButtonWithImage>(R.id.fragment_email_preview_reply_all_button)
        replyButton                 = _rootView.findViewById<eButtonWithImage>(R.id.fragment_email_preview_reply_button)

        // HEADER.
        emailHeaderFromTitle        = _rootView.findViewById(R.id.email_header_from_title)
        emailHeaderFrom             = _rootView.findViewById(R.id.email_header_from)
        emailHeaderTimeTitle        = _rootView.findViewById(R.id.email_header_send_time_title)
        emailHeaderTime             = _rootView.findViewById(R.id.email_header_send_time)
        emailHeaderSubjectTitle     = _rootView.findViewById(R.id.email_header_subject_title)
        emailHeaderSubject          = _rootView.findViewById(R.id.email_header_subject)
        emailHeaderToTitle          = _rootView.findViewById(R.id.email_header_to_title)
        emailHeaderTo               = _rootView.findViewById(R.id.email_header_to)
        emailHeaderCcTitle          = _rootView.findViewById(R.id.email_header_cc_title)
        emailHeaderCc               = _rootView.findViewById(R.id.email_header_cc)
        emailHeaderBccTitle         = _rootView.findViewById(R.id.email_header_bcc_title)
        emailHeaderBcc              = _rootView.findViewById(R.id.email_header_bcc)
        emailHeaderExpandButton     = _rootView.findViewById(R.id.email_header_expand_button)

        // HEADER CONFIGURE.
        ConfigureHeader()

        // CONFIGURE ATTACHMENT LIST.
        ConfigureAttachmentsList()

        // CONTROL BUTTONS.
        ConfigureControlButtons()
    }

    // Adds spacing between attachment rows and routes taps to a dialog chosen by the attachment's
    // state.
    private fun ConfigureAttachmentsList()
    {
        // ADD ITEM DECORATION.
        if (true)
        {
            // Half the default margin, in pixels, used as the gap between rows.
            val space = resources.getDimensionPixelOffset(R.dimen.margin_default_half)

            attachmentList?.addItemDecoration(object : RecyclerView.ItemDecoration()
            {
                override fun getItemOffsets(_outRect: Rect, _view: View, _parent: RecyclerView, _state: RecyclerView.State)
                {
                    super.getItemOffsets(_outRect, _view, _parent, _state)

                    // Adapter position of the row being measured, compared against the adapter's
                    // item count to find the first and last rows.
                    val index = _parent.getChildAdapterPosition(_view)

                    val isFirst = index == 0
                    val isLast = index == _parent.adapter!!.itemCount - 1

                    // With three items and space S, the rows get top/bottom offsets of S/S, 0/S
                    // and 0/0, which gives S above the list, S between rows and nothing below; a
                    // single item gets S on top and 0 below.
                    _outRect.set(
                        0,
                        if (isFirst) space else 0,
                        0,
                        if (isLast) 0 else space
                    )
                }
            })
        }

        // SET ACTION LISTENER.
        if (true)
        {
            // The position is ignored; only the tapped item's state and id matter.
            attachmentList?.SetActionListener { _position, _item ->

                when (_item.state)
                {
                    // The download is unknown or failed, so a notice is shown; accepting it comes
                    // back through AcceptNotice, which starts the download.
                    eEmailLoaderResourceState.UNKNOWN,
                    eEmailLoaderResourceState.FAIL ->
                    {
                        val dialogFragment = eDialogFragmentAttachmentNotice.NewInstance(_item.id)
                        dialogFragment.setTargetFragment(this, 0)
                        dialogFragment.show(parentFragmentManager, null)
                    }

                    // Extracted attachments get the share/open/save sheet, whose choices come back
                    // through Share, Open and Save.
                    eEmailLoaderResourceState.EXTRACTED ->
                    {
                        val dialogFragment = eDialogFragmentBottomSheetAttachmentOptions.NewInstance(_item.id, _item.name)
                        dialogFragment.setTargetFragment(this, 0)
                        dialogFragment.show(parentFragmentManager, null)
                    }

                    else -> {}
                }
            }
        }
    }

    private fun ConfigureHeader()
    {
        if (true)
        {
            emailHeaderExpandButton?.setOnClickListener()
            {
                // Only the isCollapsed state leads to the end transition; any other current state,
                // including expanded, goes back to the start.
                if ((emailPreviewMotionLayout != null) && (emailPreviewMotionLayout!!.currentState == R.id.isCollapsed))
                {
                    emailPreviewMotionLayout?.transitionToEnd()
                }
                else
                {
                    emailPreviewMotionLayout?.transitionToStart()
                }
            }
        }
    }

    private fun ConfigureControlButtons()
    {
        // OPTIONS.
        if (true)
        {
            // Each button gets its icon and click handler here; its label is set later in
            // OnLczUpdate.
            optionsButton?.let()
            {
                it.SetImageResource(R.drawable.ic_options)
                it.setOnClickListener { OnClickOptions() }
            }
        }

        // FORWARD.
        if (true)
        {
            forwardButton?.let()
            {
                it.SetImageResource(R.drawable.ic_email_forward)
                it .setOnClickListener { OnClickForward() }
            }
        }

        // REPLY ALL.
        if (true)
        {
            replyAllButton?.let()
            {
                it.SetImageResource(R.drawable.ic_email_reply_all)
                it.setOnClickListener { OnClickReplyAll() }
            }
        }

        // REPLY.
        if (true)
        {
            replyButton?.let()
            {
                it.SetImageResource(R.drawable.ic_email_reply)
                it.setOnClickListener { OnClickReply() }
            }
        }
    }

    private fun OnClickOptions()
    {
        // Does nothing until OnEmailOwnerUpdate has chosen an action.
        optionAction?.run()
    }

    private fun OnClickForward()
    {
        // The body HTML is extracted asynchronously; once it arrives, the view model turns it into
        // a forward operation and aEmailSender is started with it. If the web view is missing, no
        // extraction is requested.
        val listener = object : eWebViewEditable.eHTMLLoadListener
        {
            override fun OnHTMLLoaded(_html: String?)
            {
                aEmailSender.Start(requireContext(), ViewModel().Forward(_html))
            }
        }

        bodyContainer?.ExtractContent(listener, true)
    }

    // Same flow as forward, but the view model builds a reply-all operation from the extracted
    // HTML.
    private fun OnClickReplyAll()
    {
        val listener = object : eWebViewEditable.eHTMLLoadListener
        {
            override fun OnHTMLLoaded(_html: String?)
            {
                val operation = ViewModel().ReplyAll(_html)

                aEmailSender.Start(requireContext(), operation)

            }
        }

        bodyContainer?.ExtractContent(listener, true)
    }

    // Same flow as forward, but it builds a single reply operation.
    private fun OnClickReply()
    {
        val listener = object : eWebViewEditable.eHTMLLoadListener
        {
            override fun OnHTMLLoaded(_html: String?)
            {
                val operation = ViewModel().Reply(_html)

                aEmailSender.Start(requireContext(), operation)

            }
        }

        bodyContainer?.ExtractContent(listener, true)
    }

    ///< eDialogFragmentBottomSheetAttachmentOptions.eActionListener.
    override fun Share(_attachmentId: Int, _attachmentName: String)
    {
        // Only the id reaches the view model; the name is not used.
        ViewModel().AttachmentShare(_attachmentId)
    }

    override fun Open(_attachmentId: Int, _attachmentName: String)
    {
        ViewModel().AttachmentOpen(_attachmentId)
    }

    // Checks the write permission first, then asks the user to pick a folder. The attachment id is
    // used as the request code, so onActivityResult knows which attachment to save.
    override fun Save(_attachmentId: Int, _attachmentName: String)
    {
        // CHECK PERMISSION.
        ePermissionChecker.Check(ePermission.STORAGE_WRITE,
            object : ePermissionCheckListener
            {
                override fun OnPermissionCheckResult(_permission: ePermission, _granted: Boolean)
                {
                    when (_granted)
                    {
                        // Permission denied: nothing is opened and nothing is saved.
                        false -> return
                        true ->
                        {
                            // ACTION_OPEN_DOCUMENT_TREE lets the user choose a directory and
                            // returns a tree URI for it.
                            startActivityForResult(Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), _attachmentId)
                        }
                    }
                }
            }
        )
    }

    // The request code here is the attachment id passed in Save. A cancelled picker, or a result
    // with no data or no URI, saves nothing.
    override fun onActivityResult(_requestCode: Int, _resultCode: Int, _data: Intent?)
    {
        super.onActivityResult(_requestCode, _resultCode, _data)

        if ((_resultCode == RESULT_OK) && (_data != null))
        {
            _data.data?.let()
            {
                ViewModel().AttachmentSaveTo(_requestCode, it)
            }
        }
    }

    ///< eDialogFragmentAttachmentNotice.eActionListener.
    override fun AcceptNotice(_attachmentId: Int)
    {
        // Called once the user accepts the notice shown for unknown or failed attachments.
        ViewModel().AttachmentDownloadTo(_attachmentId)
    }

    ///< eBottomSheetEmailPreviewOptions
    override fun OnOptionSelected(_optionId: eEmailPreviewOptionType)
    {
        // Same "operation_id" key and value that the non-owner path of OnEmailOwnerUpdate uses.
        val data = bundleOf("operation_id" to operationId)

        when (_optionId)
        {
            // Each option from the owner's sheet opens its own screen, passing the current
            // operation id; option types not listed are ignored.
            eEmailPreviewOptionType.RECALL     ->
            {
                findNavController().navigate(R.id.action_nav_graph_email_load_email_preview_to_nav_graph_email_load_recall, data)
            }

            eEmailPreviewOptionType.TRACKING   ->
            {
                findNavController().navigate(R.id.action_nav_graph_email_load_email_preview_to_nav_graph_email_load_delivery_info_recipients, data)
            }

            eEmailPreviewOptionType.OPTIONS     ->
            {
                findNavController().navigate(R.id.action_nav_graph_email_load_email_preview_to_nav_graph_email_load_restrictions, data)
            }

            else -> {}
        }
    }

    ///< Protected Override(s).
    override fun ConfigureViewModelObservers()
    {
        // Every observer is registered with the fragment's view lifecycle owner rather than the
        // fragment itself, so each subscription is tied to the current view.
        super.ConfigureViewModelObservers()

        ViewModel().apply()
        {
            ObserveOperationId(this@eFragmentEmailLoadPreview.viewLifecycleOwner)          { OnOperationIdUpdate(it) }

            ObserveReadOnlyMode(this@eFragmentEmailLoadPreview.viewLifecycleOwner)         { OnReadOnlyModeUpdate(it) }

            ObserveEmailOwner(this@eFragmentEmailLoadPreview.viewLifecycleOwner)           { OnEmailOwnerUpdate(it) }

            ObserveEmailActionsAllowed(this@eFragmentEmailLoadPreview.viewLifecycleOwner)  { OnEmailActionsAllowedUpdate(it) }

            ObserveEmailHeaderSentDT(this@eFragmentEmailLoadPreview.viewLifecycleOwner)    { OnEmailHeaderSentDTUpdate(it) }

            ObserveEmailHeaderFrom(this@eFragmentEmailLoadPreview.viewLifecycleOwner)      { OnEmailHeaderFromUpdate(it) }

            ObserveEmailHeaderTo(this@eFragmentEmailLoadPreview.viewLifecycleOwner)        { OnEmailHeaderToUpdate(it) }

            ObserveEmailHeaderCC(this@eFragmentEmailLoadPreview.viewLifecycleOwner)        { OnEmailHeaderCcUpdate(it) }

            ObserveEmailHeaderBcc(this@eFragmentEmailLoadPreview.viewLifecycleOwner)       { OnEmailHeaderBccUpdate(it) }

            ObserveEmailHeaderSubject(this@eFragmentEmailLoadPreview.viewLifecycleOwner)   { OnEmailHeaderSubjectUpdate(it) }

            ObserveEmailBody(this@eFragmentEmailLoadPreview.viewLifecycleOwner)            { OnEmailBodyUpdate(it) }

            ObserveEmailRestrictions(this@eFragmentEmailLoadPreview.viewLifecycleOwner)    { OnEmailRestrictionsUpdate(it) }

            ObserveEmailAttachments(this@eFragmentEmailLoadPreview.viewLifecycleOwner)     { OnEmailAttachmentsUpdate(it) }

            ObserveEmailAttachmentUpdate(this@eFragmentEmailLoadPreview.viewLifecycleOwner) { OnEmailAttachmentUpdated(it) }
        }
    }

    private fun OnOperationIdUpdate(_operationId: Int)
    {
        // Only stored; it is read when a navigation bundle is built after a click.
        operationId = _operationId
    }

    // Disables or enables all four buttons together. ActionsStateUpdate also writes the reply and
    // forward buttons, so whichever of the two runs last decides their state; the options button
    // is set only here.
    private fun OnReadOnlyModeUpdate(_isReadOnlyMode: Boolean)
    {
        eLog.DEBUG(TAG, "[OnReadOnlyModeUpdate] _isReadOnlyMode/" + _isReadOnlyMode)

        forwardButton?.isEnabled    = !_isReadOnlyMode
        replyAllButton?.isEnabled   = !_isReadOnlyMode
        replyButton?.isEnabled      = !_isReadOnlyMode

        optionsButton?.isEnabled    = !_isReadOnlyMode
    }

    private fun OnEmailOwnerUpdate(_isEmailOwner: Boolean)
    {
        // Owners get a bottom sheet whose choices arrive in OnOptionSelected; non-owners go
        // straight to the restrictions screen with the operation id.
        optionAction = when (_isEmailOwner)
        {
            false ->
            {
                Runnable { findNavController().navigate(R.id.nav_graph_email_load_restrictions, bundleOf("operation_id" to operationId)) }
            }

            true ->
            {
                Runnable()
                {
                    val sheet = eBottomSheetEmailPreviewOptions()
                    sheet.setTargetFragment(this@eFragmentEmailLoadPreview, 0)
                    sheet.show(parentFragmentManager, null)
                }
            }
        }
    }

    // Stores the flag and recomputes the buttons, combining it with the last restrictions
    // received.
    private fun OnEmailActionsAllowedUpdate(_isActionsAllowed: Boolean)
    {
        isActionsAllowed = _isActionsAllowed

        ActionsStateUpdate()
    }

    // Merges isActionsAllowed and restrictions into the button states. It runs after either value
    // changes, so the result does not depend on which update arrives first.
    private fun ActionsStateUpdate()
    {
        // CHECK ACTIONS ALLOWED.
        if (isActionsAllowed)
        {
            val emailRestrictions = eEmailRestrictions(restrictions)

            // This method only ever turns copying off; none of its paths turns it back on.
            if (emailRestrictions.IsCopyAllowed() == false)
            {
                bodyContainer?.CopyDisable()
            }

            eLog.DEBUG(TAG, "[ActionsStateUpdate] 1")

            // Reply and reply-all both follow IsReplyAllowed.
            replyButton?.isEnabled      = emailRestrictions.IsReplyAllowed()

            replyAllButton?.isEnabled   = emailRestrictions.IsReplyAllowed()

            forwardButton?.isEnabled    = emailRestrictions.IsForwardAllowed()
        }
        else
        {
            // When actions are not allowed, all three buttons are disabled whatever the
            // restrictions say; the options button is left as it is.
            eLog.DEBUG(TAG, "[ActionsStateUpdate] not allowed")

            replyButton?.isEnabled      = false

            replyAllButton?.isEnabled   = false

            forwardButton?.isEnabled    = false
        }
    }

    private fun OnEmailHeaderSentDTUpdate(_dt: String?)
    {
        eLog.DEBUG(TAG, "[OnEmailHeaderSentDTUpdate] _dt/" + _dt)

        // A null time clears the text.
        emailHeaderTime?.text = _dt
    }

    private fun OnEmailHeaderFromUpdate(_from: String?)
    {
        eLog.DEBUG(TAG, "[OnEmailHeaderFromUpdate] _from/" + _from?.length)
        // Only null gets "n/a"; an empty string is shown as empty.
        emailHeaderFrom?.text = _from ?: "n/a"
    }

    // A null, empty or whitespace-only value hides both the title and the value in the isExpanded
    // constraint set, so expanding the header leaves that row out. It only ever sets GONE; a later
    // non-blank value does not make the row visible again.
    private fun ConfigureEmailHeaderField(_text: String?, _title: TextView, _field: TextView)
    {
        if (_text.isNullOrBlank())
        {
            emailPreviewMotionLayout?.getConstraintSet(R.id.isExpanded)?.getConstraint(_field.id)?.propertySet?.visibility    = View.GONE
            emailPreviewMotionLayout?.getConstraintSet(R.id.isExpanded)?.getConstraint(_title.id)?.propertySet?.visibility     = View.GONE
        }
    }

    // The text is set first, and the row is hidden afterwards only if both views exist.
    private fun OnEmailHeaderToUpdate(_to: String?)
    {
        eLog.DEBUG(TAG, "[OnEmailHeaderToUpdate] _to/" + _to?.length)

        // UPDATE FIELD.
        emailHeaderTo?.text = _to

        // CONFIGURE.
        if ((emailHeaderToTitle != null) && (emailHeaderTo != null))
        {
            ConfigureEmailHeaderField(_to, emailHeaderToTitle!!, emailHeaderTo!!)
        }
    }

    // Same flow as the To row, applied to the CC pair.
    private fun OnEmailHeaderCcUpdate(_cc: String?)
    {
        eLog.DEBUG(TAG, "[OnEmailHeaderCcUpdate] _cc/" + _cc?.length)

        // UPDATE FIELD.
        emailHeaderCc?.text = _cc

        // CONFIGURE.
        if ((emailHeaderCcTitle != null) && (emailHeaderCc != null))
        {
            ConfigureEmailHeaderField(_cc, emailHeaderCcTitle!!, emailHeaderCc!!)
        }
    }

    // Same flow as the To row, applied to the BCC pair.
    private fun OnEmailHeaderBccUpdate(_bcc: String?)
    {
        eLog.DEBUG(TAG, "[OnEmailHeaderBccUpdate] _bcc/" + _bcc?.length)

        // UPDATE FIELD.
        emailHeaderBcc?.text = _bcc

        // CONFIGURE.
        if ((emailHeaderBccTitle != null) && (emailHeaderBcc != null))
        {
            ConfigureEmailHeaderField(_bcc, emailHeaderBccTitle!!, emailHeaderBcc!!)
        }
    }

    private fun OnEmailHeaderSubjectUpdate(_subject: String?)
    {
        eLog.DEBUG(TAG, "[OnEmailHeaderSubjectUpdate] _subject/" + _subject?.length)

        // Only null gets the localized empty-subject text; an empty string is shown as is.
        if (_subject == null)
        {
            emailHeaderSubject?.text = eLczTokens.Email.SUBJECT_EMPTY.Get()
        }
        else
        {
            emailHeaderSubject?.text = _subject
        }
    }

    private fun OnEmailBodyUpdate(_emailBody: String?)
    {
        eLog.DEBUG(TAG, "[OnEmailBodyUpdate] body/" + _emailBody?.length)

        _emailBody?.let()
        {
            // The HTML string is loaded as UTF-8 with no base URL and no history URL; a null body
            // leaves the earlier content in place.
            bodyContainer?.loadDataWithBaseURL(null, _emailBody, "text/html", "utf-8", null)
        }
    }

    private fun OnEmailRestrictionsUpdate(_restrictions: Int)
    {
        eLog.DEBUG(TAG, "[OnEmailRestrictionsUpdate] _restrictions/" + _restrictions)

        // Stored so ActionsStateUpdate can combine it with the actions flag.
        restrictions = _restrictions

        ActionsStateUpdate()
    }

    // The list is always hidden and cleared first, so null or empty input leaves it hidden and
    // empty; for example, three attachments make it visible with three rows.
    private fun OnEmailAttachmentsUpdate(_attachments: MutableList<eRecyclerItemAttachmentReceived>?)
    {
        // CHECK LIST.
        attachmentList?.let()
        {
            it.visibility   = View.GONE
            it.ItemsClear()

            if ((_attachments != null) && _attachments.isNotEmpty())
            {
                eLog.DEBUG(TAG, "[OnEmailAttachmentsUpdate] size = " + _attachments.size)

                it.visibility = View.VISIBLE
                it.ItemsSet(_attachments)
            }
        }
    }

    private fun OnEmailAttachmentUpdated(_attachment: eRecyclerItemAttachmentReceived?)
    {
        // -1 stands for a missing list view; only an index that passes eUtilsConst.IsValidId
        // refreshes that single row.
        val index = attachmentList?.ItemGetIndex(_attachment) ?: -1

        if (eUtilsConst.IsValidId(index))
        {
            attachmentList!!.ItemUpdate(index)
        }
    }

    // Sets only the titles and button labels from localized tokens; the value fields filled by the
    // observers are left untouched.
    override fun OnLczUpdate()
    {
        super.OnLczUpdate()

        emailHeaderTimeTitle?.text      = eLczTokens.Email.SENT.Get()
        emailHeaderFromTitle?.text      = eLczTokens.Email.FROM.Get()
        emailHeaderToTitle?.text        = eLczTokens.Email.TO.Get()
        emailHeaderCcTitle?.text        = eLczTokens.Email.CC.Get()
        emailHeaderBccTitle?.text       = eLczTokens.Email.BCC.Get()
        emailHeaderSubjectTitle?.text   = eLczTokens.Email.SUBJECT.Get()

        forwardButton?.OnLczUpdate(eLczTokens.General.FORWARD.Get())
        replyAllButton?.OnLczUpdate(eLczTokens.General.REPLY_ALL.Get())
        replyButton?.OnLczUpdate(eLczTokens.General.REPLY.Get())
        optionsButton?.OnLczUpdate(eLczTokens.Email.EMAIL_OPTIONS_BUTTON.Get())
    }
}
