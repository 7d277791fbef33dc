/*
 * Builds a list whose rows show file entries, each inflated from a layout and wrapped in
 * eViewHolderCrashFile. One holder listener, made once in init, is shared by every row: it looks
 * up the item at the tapped position and passes both to whichever action listener was last set.
 * Taps that come before SetActionListener is called, or after it is set to null, are dropped.
 */
package com.app.stealthmail.ui.recyclerviews.custom.crash

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import com.app.stealthmail.R
import com.app.stealthmail.ui.recyclerviews.generic.eRecyclerView
import com.app.stealthmail.ui.recyclerviews.generic.listeners.eHolderClickActionListener
import com.app.stealthmail.ui.recyclerviews.generic.listeners.eItemClickActionListener

class eRecyclerViewCrashFiles @JvmOverloads constructor(_context: Context,
                                                        _attrs: AttributeSet? = null,
                                                        _defStyleAttr: Int = 0) : eRecyclerView<eRecyclerItemCrashFile>(_context, _attrs, _defStyleAttr) {
    private var actionListener: eActionListener? = null

    interface eActionListener : eItemClickActionListener<eRecyclerItemCrashFile>

    init {
        val listener = eHolderClickActionListener { _position ->
            actionListener?.run {
                // ItemGet must return an item for any position a holder reports, or the !! throws.
                OnItemClick(_position, ItemGet(_position)!!)
            }
        }

        // Initialize View
        Init { _parent, _ ->
            val view = LayoutInflater.from(_context).inflate(R.layout.list_item_crash_file, _parent, false)

            return@Init eViewHolderCrashFile(view, listener)
        }
    }

    fun SetActionListener(_actionListener: eActionListener?) {
        this.actionListener = _actionListener
    }
}
