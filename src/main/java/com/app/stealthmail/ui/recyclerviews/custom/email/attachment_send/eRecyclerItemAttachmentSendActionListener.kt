/*
 * Position-based remove callback that a view holder raises toward its list view.
 */
package com.app.stealthmail.ui.recyclerviews.custom.email.attachment_send

interface eRecyclerItemAttachmentSendActionListener
{
    fun OnAttachmentRemoveClick( _position : Int )
}
