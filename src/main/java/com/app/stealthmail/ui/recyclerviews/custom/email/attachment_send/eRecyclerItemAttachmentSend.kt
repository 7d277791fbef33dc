/*
 * Wraps an outgoing attachment as a list item, with an enabled flag that the view holder reads to
 * show or hide removal.
 */
package com.app.stealthmail.ui.recyclerviews.custom.email.attachment_send

import com.app.stealthmail.api.controls.email.email_send.types.eEmailSenderAttachment
import com.app.stealthmail.ui.recyclerviews.generic.eRecyclerItem

class eRecyclerItemAttachmentSend(  val attachment : eEmailSenderAttachment )  : eRecyclerItem
{
    fun Enable( _on : Boolean  ) { enabled = _on }
    fun Enabled( ) : Boolean { return enabled }

    // Starts true, so new items show the remove button until Enable(false) is called.
    private var enabled : Boolean = true
}
