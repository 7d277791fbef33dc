/*
 * Declares the callback that receives an attachment item whose remove control was clicked.
 */
package com.app.stealthmail.ui.recyclerviews.custom.email.attachment_send

import com.app.stealthmail.ui.recyclerviews.generic.eRecyclerItem

interface eAttachmentSendActionListener<eRecyclerItemType : eRecyclerItem>
{
	fun OnAttachmentRemoveClick(_item : eRecyclerItemType)
}
