/*
 * Shows one file entry's name and formatted size in a row, and reports taps as the row's adapter
 * position. Both text views are looked up once in init, so Bind only sets their text. Taps go to
 * the holder listener given to the constructor, which must not be null or the !! throws on the
 * first tap.
 */
package com.app.stealthmail.ui.recyclerviews.custom.crash

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.stealthmail.R
import com.app.stealthmail.ui.recyclerviews.generic.eViewHolderAction
import com.app.stealthmail.ui.recyclerviews.generic.listeners.eHolderClickActionListener
import com.app.stealthmail.utils.eUtilsFile

class eViewHolderCrashFile(_itemView: View,
        _actionListener: eHolderClickActionListener) : eViewHolderAction<eRecyclerItemCrashFile, eHolderClickActionListener>(_itemView, null, _actionListener) {
    private val fileNameView: TextView
    private val fileSizeView: TextView

    init {
        fileNameView = itemView.findViewById(R.id.list_item_crash_file_name)
        fileSizeView = itemView.findViewById(R.id.list_item_crash_file_size)

        // Set Listener
        itemView.setOnClickListener {
            val currentPosition = adapterPosition
            // A row being removed or not yet laid out has NO_POSITION, and such taps are ignored
            // so the listener never gets -1.
            if (currentPosition != RecyclerView.NO_POSITION) {
                actionListener!!.OnHolderClick(currentPosition)
            }
        }
    }

    override fun Bind(_item: eRecyclerItemCrashFile) {
        super.Bind(_item)

        // Set Name and Size
        fileNameView.text = _item.name
        fileSizeView.text = eUtilsFile.FormatSize(_item.size)
    }
}
