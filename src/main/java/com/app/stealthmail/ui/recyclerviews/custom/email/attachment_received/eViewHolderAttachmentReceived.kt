/*
 * Shows one received attachment: its name, formatted size, and a progress bar with status text
 * chosen by the item's loader state. Bind maps each state to a bar mode and a localized status
 * string. Rebinding the same holder with a newer state moves the row along, for example from
 * DOWNLOADING to CACHED to EXTRACTING to EXTRACTED. Taps go to the holder listener as the adapter
 * position.
 */
package com.app.stealthmail.ui.recyclerviews.custom.email.attachment_received

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.stealthmail.R
import com.app.stealthmail.api.controls.email.email_loader.enums.eEmailLoaderResourceState
import com.app.stealthmail.api.controls.localization.eLczTokens
import com.app.stealthmail.ui.recyclerviews.generic.eViewHolderAction
import com.app.stealthmail.ui.recyclerviews.generic.listeners.eHolderClickActionListener
import com.app.stealthmail.utils.eUtilsFile

class eViewHolderAttachmentReceived(
        _itemView: View,
        _actionListener: eHolderClickActionListener
) : eViewHolderAction<eRecyclerItemAttachmentReceived, eHolderClickActionListener>(
        _itemView, null, _actionListener
) {

    private val progressView: ProgressBar
    private val titleView: TextView
    private val statusView: TextView
    private val sizeView: TextView

    override fun Bind(
            _item: eRecyclerItemAttachmentReceived
    ) {
        super.Bind(_item)

        titleView.text = _item.name
        sizeView.text = eUtilsFile.FormatSize(_item.size)
        // Each branch sets visibility itself because holders are reused, so a row hidden by
        // UNKNOWN shows again when later bound in a loading state. States with no branch leave the
        // views as an earlier bind left them.
        when (_item.state) {
            // INVISIBLE keeps the views' space, so the row height stays the same when the status
            // appears later.
            eEmailLoaderResourceState.UNKNOWN ->
                arrayOf(
                        progressView, statusView
                ).forEach {
                    it.visibility = View.INVISIBLE
                }
            eEmailLoaderResourceState.DOWNLOADING -> {
                // Set back to determinate because CACHED and EXTRACTING leave this same bar
                // indeterminate.
                progressView.isIndeterminate = false
                statusView.text = eLczTokens.Attachment.DOWNLOADING.Get()
                arrayOf(
                        progressView, statusView
                ).forEach {
                    it.visibility = View.VISIBLE
                }

                // downloadRate is used as a fraction and scaled to a whole number: 0.456 becomes
                // 45.6 and rounds to 46.
                progressView.progress = Math.round(_item.downloadRate * 100f)
            }
            eEmailLoaderResourceState.CACHED -> {
                // This phase has no measurable progress, so the bar spins without a value.
                progressView.isIndeterminate = true
                statusView.text = eLczTokens.Attachment.CACHED.Get()
                arrayOf(
                        progressView, statusView
                ).forEach {
                    it.visibility = View.VISIBLE
                }
            }
            eEmailLoaderResourceState.EXTRACTING -> {
                progressView.isIndeterminate = true
                statusView.text = eLczTokens.Attachment.EXTRACTING.Get()
                arrayOf(
                        progressView, statusView
                ).forEach {
                    it.visibility = View.VISIBLE
                }
            }
            // Only the visibility changes here; the bar's mode is left as it was because the bar
            // is hidden.
            eEmailLoaderResourceState.EXTRACTED -> {
                statusView.text = eLczTokens.Attachment.DOWNLOADED.Get()

                progressView.visibility = View.INVISIBLE
                statusView.visibility = View.VISIBLE
            }
            eEmailLoaderResourceState.FAIL -> {
                statusView.text = eLczTokens.Attachment.DOWNLOAD_FAILED.Get()

                statusView.visibility = View.VISIBLE
                progressView.visibility = View.INVISIBLE
            }
            else -> {
            }
        }
    }

    init {
        // Set Listener
        itemView.setOnClickListener {
            // Taps on rows without an adapter position are ignored, so the listener never gets
            // NO_POSITION.
            adapterPosition.run {
                if (this != RecyclerView.NO_POSITION)
                    actionListener.OnHolderClick(this)
            }
        }

        // Prepare Views
        progressView = itemView.findViewById(R.id.attachment_receive_progress)
        titleView = itemView.findViewById(R.id.attachment_receive_title)
        statusView = itemView.findViewById(R.id.attachment_receive_state)
        sizeView = itemView.findViewById(R.id.attachment_receive_size)
    }
}
