/*
 * Binds an editable address row: it fills the input from the item, validates it, shows or hides an
 * error line with a slide animation, and tints the input red or accent to match. Edits flow
 * through a TextWatcher into the item, which receives the text with separators stripped and
 * forwards it to its own listener. The remove button reports the adapter position to the action
 * listener. Because holders are recycled across items, Bind must detach the previous watcher
 * before setting text and attach the new one afterwards.
 */
package com.app.stealthmail.ui.recyclerviews.custom.email.email_send.invalid_address

import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.transition.Slide
import androidx.transition.TransitionManager
import com.app.stealthmail.R
import com.app.stealthmail.api.controls.localization.eLczTokens
import com.app.stealthmail.api.eLog
import com.app.stealthmail.ui.recyclerviews.custom.email.email_send.eRecyclerItemRemoveActionListener
import com.app.stealthmail.ui.recyclerviews.generic.eViewHolderAction

class eViewHolderInvalidAddress(_itemView: View,
                                _actionListener:  eRecyclerItemRemoveActionListener): eViewHolderAction<eRecyclerItemInvalidAddress, eRecyclerItemRemoveActionListener>(_itemView, actionListener = _actionListener)
{
    private var textWatcher: TextWatcher? = null

    private val emailTitle   = itemView.findViewById<TextView>(R.id.invalid_email_address_email_title)
    private val emailInput   = itemView.findViewById<EditText>(R.id.invalid_email_address_input)
    private val removeButton = itemView.findViewById<ImageButton>(R.id.invalid_email_address_remove)
    private val errorLayout  = itemView.findViewById<FrameLayout>(R.id.invalid_email_address_error_layout)
    private val error        = itemView.findViewById<TextView>(R.id.invalid_email_address_error)

    private val transitionSlide = Slide(Gravity.TOP)

    init
    {
        removeButton.setOnClickListener()
        {
            // -1 is RecyclerView's no-position value, seen when the row is being removed or not
            // yet laid out; such taps are dropped.
            adapterPosition.takeIf { it != -1 }?.also()
            { position ->
                actionListener.OnItemRemoveClick(position)
            }
        }
    }


    override fun Bind(_item: eRecyclerItemInvalidAddress)
    {
        super.Bind(_item)

        eLog.DEBUG(TAG, "[Bind] _item email/${_item.EmailAddress()}")

        LczUpdate()

        // Detaching first keeps setText from firing the previous item's watcher, which would write
        // this item's address into the earlier item.
        RemoveTextWatcher()
        emailInput.setText(_item.EmailAddress())

        // Attached after setText so that loading the stored address does not count as an edit or
        // call the item's listener.
        ConfigureEmailInput(_item)
        // CheckInvalid also stores the result in the item, so the item's flag and the shown error
        // agree after each bind.
        ErrorShow(_item.CheckInvalid())
    }

    fun RemoveTextWatcher()
    {
        textWatcher?.apply()
        {
            emailInput.removeTextChangedListener(this)
        }
    }

    internal fun ErrorShow(_on: Boolean)
    {
        error.apply()
        {
            if(_on)
                // Only showing is animated; hiding switches to GONE immediately.
                TransitionManager.beginDelayedTransition(errorLayout, transitionSlide)

            visibility = if(_on)
                View.VISIBLE
            else
                View.GONE
        }

        ConfigureEmailInputBackgroundColor(_on)
    }

    private fun ConfigureEmailInputBackgroundColor(_on: Boolean)
    {
        emailInput.backgroundTintList = if(_on)
            ContextCompat.getColorStateList(emailInput.context, R.color.red)
        else
            ContextCompat.getColorStateList(emailInput.context, R.color.accent_light)
    }

    private fun ConfigureEmailInput(_item: eRecyclerItemInvalidAddress)
    {
        emailInput.apply()
        {
            val watcher = object: TextWatcher
            {
                override fun afterTextChanged(_editable: Editable?)
                {
                    // Spaces, commas and semicolons are stripped from the address
                    _item.EmailAddress(_editable.toString().replace("([ ,;])".toRegex(), ""))

                    // Any edit hides the error until the next CheckInvalid, even if the new text is
                    // still invalid.
                    ErrorShow(false)
                }

                override fun beforeTextChanged(_p0: CharSequence?, _p1: Int, _p2: Int, _p3: Int)
                {
                }

                override fun onTextChanged(_p0: CharSequence?, _p1: Int, _p2: Int, _p3: Int)
                {
                }
            }

            addTextChangedListener(watcher)

            textWatcher = watcher
        }
    }


    private fun LczUpdate()
    {
        emailTitle.text = eLczTokens.General.EMAIL_ADDRESS.Get()

        error.text = eLczTokens.Error.INVALID_EMAIL.Get()
    }

    companion object
    {
        private const val TAG = "eViewHolderInvalidAddress"
    }
}
