/*
 * Shows a bottom sheet for picking how to add an attachment to an outgoing email: photo, image or
 * file. onCreateView inflates the layout and caches the title and three buttons in fields.
 * onViewCreated adds click handlers to those cached buttons, and OnLczUpdate writes localized
 * texts into them. Each handler passes the matching eDlgAttachmentAddType to the action listener
 * and then dismisses the sheet.
 */
package com.app.stealthmail.ui.dialogs.bottom_sheets

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import com.app.stealthmail.R
import com.app.stealthmail.api.controls.localization.eLczTokens
import com.app.stealthmail.ui.dialogs.enums.eDlgAttachmentAddType
import com.app.stealthmail.ui.dialogs.generic.eDialogFragmentBottomSheet
import com.app.stealthmail.ui.view_models.generic.eViewModel

class eBottomSheetEmailSendAttachmentAdd : eDialogFragmentBottomSheet<eBottomSheetEmailSendAttachmentAdd.eActionListener, eViewModel>
(
    eActionListener::class.java,
    eViewModel::class.java
)
{
// ========================================================
// INTERFACES
// ========================================================
    interface eActionListener
    {
        fun OnAttachmentTypeSelected(_attachmentType: eDlgAttachmentAddType)
    }

// ========================================================
// VARIABLES
// ========================================================
    private var titleView: TextView? = null
    /**
     * These are nullable because only onCreateView assigns them. Every later use goes through ?.,
     * so a view that was not found is skipped without throwing.
     */
    private var takePhoto: Button? = null
    private var takeImage: Button? = null
    private var takeFile: Button? = null

// ========================================================
// FUNCTIONS
// ========================================================
    companion object
    {
        // @JvmStatic lets Java callers call NewInstance() on the class directly. It builds a sheet
        // with no arguments.
        @JvmStatic
        fun NewInstance() : eBottomSheetEmailSendAttachmentAdd
        {
            return eBottomSheetEmailSendAttachmentAdd()
        }
    }

// ========================================================
// CALLBACKS
// ========================================================
    override fun onCreateView(_inflater: LayoutInflater, _container: ViewGroup?, _savedInstanceState: Bundle?): View
    {
        var view        = _inflater.inflate(R.layout.dialog_attachment_add, _container, false)
        // findViewById returns null for an id that is not in this layout. That leaves the field
        // null, which turns off its click handler and text below.
        titleView       = view.findViewById(R.id.dlg_attach_add_title)
        takePhoto       = view.findViewById(R.id.dlg_attach_add_photo)
        takeImage       = view.findViewById(R.id.dlg_attach_add_image)
        takeFile        = view.findViewById(R.id.dlg_attach_add_file)

        return view
    }

    override fun onViewCreated(_view: View, _savedInstanceState: Bundle?)
    {
        super.onViewCreated(_view, _savedInstanceState)

        takePhoto?.setOnClickListener()
        {
            // The choice is reported before dismiss(), so the listener gets it while the sheet is
            // still attached.
            GetActionListener().OnAttachmentTypeSelected(eDlgAttachmentAddType.PHOTO)
            dismiss()
        }

        takeImage?.setOnClickListener()
        {
            GetActionListener().OnAttachmentTypeSelected(eDlgAttachmentAddType.IMAGE)
            dismiss()
        }

        takeFile?.setOnClickListener()
        {
            GetActionListener().OnAttachmentTypeSelected(eDlgAttachmentAddType.FILE)
            dismiss()
        }
    }

    override fun OnLczUpdate()
    {
        // This only touches the cached fields, so the texts go to the views found by the latest
        // onCreateView.
        titleView?.let { it.text = eLczTokens.Attachment.EMAIL_SEND_ATTACHMENT_ADD_TITILE.Get() }
        takePhoto?.let { it.text = eLczTokens.Attachment.EMAIL_SEND_ATTACHMENT_ADD_TAKE_PHOTO.Get() }
        takeImage?.let { it.text = eLczTokens.Attachment.EMAIL_SEND_ATTACHMENT_ADD_TAKE_IMAGE.Get() }
        takeFile?.let  { it.text = eLczTokens.Attachment.EMAIL_SEND_ATTACHMENT_ADD_TAKE_FILE.Get() }
    }
}
