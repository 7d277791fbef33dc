/*
 * Describes one received attachment row, with a fixed id, name and size, and a download rate and
 * loader state that change as loading goes on. It can also be sent as an ePayload.
 */
package com.app.stealthmail.ui.recyclerviews.custom.email.attachment_received

import com.app.stealthmail.api.controls.email.email_loader.enums.eEmailLoaderResourceState
import com.app.stealthmail.events.ui.ePayload
import com.app.stealthmail.ui.recyclerviews.generic.eRecyclerItem

class eRecyclerItemAttachmentReceived(
        val id: Int,
        val name: String,
        val size: Long,
        var downloadRate: Float,
        var state: eEmailLoaderResourceState
) : eRecyclerItem, ePayload
