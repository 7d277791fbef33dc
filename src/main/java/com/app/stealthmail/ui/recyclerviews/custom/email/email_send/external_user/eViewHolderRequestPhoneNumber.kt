/*
 * A list row that asks for a phone number for one email address, formatting the number as the user
 * types. Bind points the single text watcher at the current item, refreshes the localized labels,
 * hooks the country-code tap to a country selector screen, then loads the stored number into the
 * field. Edits flow from the watcher into the item through PhoneNumber, formatted against the
 * item's calling code when it has one. The remove button reports the row's adapter position to the
 * listener. The error text hides on any edit and is shown on bind when the item reports an error.
 */
package com.app.stealthmail.ui.recyclerviews.custom.email.email_send.external_user

import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.Slide
import androidx.transition.Transition
import androidx.transition.TransitionManager
import com.app.stealthmail.R
import com.app.stealthmail.api.controls.localization.eLczTokens
import com.app.stealthmail.api.eLog
import com.app.stealthmail.eCore
import com.app.stealthmail.ui.recyclerviews.custom.email.email_send.eRecyclerItemRemoveActionListener
import com.app.stealthmail.ui.recyclerviews.generic.eViewHolderAction
import com.google.i18n.phonenumbers.AsYouTypeFormatter

class eViewHolderRequestPhoneNumber(

            _item_view: View,
            _action_listener: eRecyclerItemRemoveActionListener

        ) : eViewHolderAction<eRecyclerItemRequestPhoneNumber, eRecyclerItemRemoveActionListener>(_item_view,
                                                                                                  null,
                                                                                                  _action_listener) {
            companion object {
                private const val TAG = "eViewHolderRequestPhoneNumber"
            }

            /**
             * Created on first use with the calling code given at that time and kept for the
             * holder's lifetime; later calls only clear it.
             */
            private var formatter: AsYouTypeFormatter? = null

            /**
             * One watcher per holder, reused as the holder is recycled; ItemUpdate swaps which
             * item receives the edits.
             */
            private val phone_number_text_watcher = object : TextWatcher {
                //region DATA
                private var self_change = false
                // Stays null until the first Bind, so edits made before then are not stored
                // anywhere.
                private var item_phone_number: eRecyclerItemRequestPhoneNumber? = null
                //endregion

                //region PUBLIC
                fun ItemUpdate(_item: eRecyclerItemRequestPhoneNumber) {
                    item_phone_number = _item
                }
                //endregion

                //region HANDLERS.TextWatcher
                override fun beforeTextChanged(_s: CharSequence?, _start: Int, _count: Int, _after: Int) {
                    // Runs before every change, including the programmatic setText in Bind, so any
                    // edit hides the error.
                    ErrorShow(false)
                }

                override fun onTextChanged(_s: CharSequence?, _start: Int, _before: Int, _count: Int) {}
                override fun afterTextChanged(_s: Editable?) {
                    // The replace below fires this handler again; the flag makes that nested call
                    // return at once instead of formatting the formatted text a second time.
                    if(self_change)
                        return

                    item_phone_number?.also {
                        it.CallingCode()?.also {code ->
                            if(_s.isNullOrEmpty())
                                // Clearing the field with a calling code selected stores null, not
                                // an empty string.
                                it.PhoneNumber(null)
                            else {
                                // Null comes back for blank input, which is stored as null and
                                // written back to the field as empty text.
                                val phone_number = FormatPhoneNumber(code, _s.toString())
                                it.PhoneNumber(phone_number)
                                // Guard against re-entering this handler while writing the formatted text back
                                self_change = true
                                // A blank input is replaced with empty text; the
                                // whole field is overwritten, so the cursor lands wherever the
                                // Editable places it after replace.
                                _s.replace(0, _s.length, phone_number ?: "")
                                self_change = false
                            }
                        } ?: run {
                            // With no calling code, the raw text is stored unformatted and the
                            // field is left untouched.
                            it.PhoneNumber(_s.toString())
                        }
                    }
                }

                //endregion
            }

            private val email_title: TextView
            private val email: TextView
            private val request_comment: TextView
            private val country_code_title: TextView
            private val phone_title: TextView
            private val phone: EditText
            private val error_layout: FrameLayout
            private val error: TextView
            private val country_code: TextView
            private val remove: ImageButton

            private val transition_slide: Slide

            init {
                email_title = itemView.findViewById(R.id.request_phone_number_email_title)
                email = itemView.findViewById(R.id.request_phone_number_email)
                request_comment = itemView.findViewById(R.id.request_phone_number_email_comment)
                country_code_title = itemView.findViewById(R.id.request_phone_number_country_title)
                phone_title = itemView.findViewById(R.id.request_phone_number_phone_title)
                phone = itemView.findViewById(R.id.request_phone_number_phone)
                error_layout = itemView.findViewById(R.id.request_phone_number_phone_error_layout)
                error = itemView.findViewById(R.id.request_phone_number_phone_error)
                country_code  =  itemView.findViewById(R.id.request_phone_number_country_code)
                remove = itemView.findViewById(R.id.request_phone_number_remove)

                transition_slide = Slide(Gravity.TOP)

                // Attached once here, so rebinding never stacks listeners.
                phone.addTextChangedListener(phone_number_text_watcher)

                remove.setOnClickListener {
                    // The position is NO_POSITION while the row is being removed or laid out;
                    // clicks then are dropped.
                    adapterPosition.let {position ->
                        if(position != RecyclerView.NO_POSITION)
                            actionListener.OnItemRemoveClick(position)
                    }
                }
            }

            override fun Bind(_item: eRecyclerItemRequestPhoneNumber) {
                super.Bind(_item)

                "[Bind] _item email/${_item.EmailAddress()}, code/${_item.CallingCode()}, pn/${_item.PhoneNumber()}".apply {
                    eLog.DEBUG(TAG, this)
                }

                // Must come before setText below: setText runs the watcher, and the new number has
                // to reach this item, not the one previously bound to the holder.
                phone_number_text_watcher.ItemUpdate(_item)

                LczUpdate()
                ConfigureCountrySelector(_item)

                email.text = _item.EmailAddress()
                country_code.text = _item.CallingCode()

                // This goes through the watcher, so a number with a calling code is reformatted
                // and stored back into the item.
                phone.setText(_item.PhoneNumber())
                // Puts the cursor after the last character.
                phone.setSelection(phone.length())

                // Done last because setText above has just hidden the error through
                // beforeTextChanged; this restores the item's own error state.
                ErrorShow(_item.IsError())
            }

            //region PRIVATE
            private fun ConfigureCountrySelector(_item: eRecyclerItemRequestPhoneNumber) {
                // Set again on every bind so the click uses the currently bound item's sender id
                // and address.
                country_code.setOnClickListener {
                    it.findNavController().navigate(R.id.nav_graph_email_send_external_user_add_country_selector,
                                                    bundleOf("operation_id" to _item.EmailSenderId(),
                                                             "email_address" to _item.EmailAddress()))
                }
            }

            private fun ErrorShow(_on: Boolean) {
                if(_on) {
                    // Only showing is animated; hiding takes effect immediately.
                    TransitionManager.beginDelayedTransition(error_layout, transition_slide)
                }

                error.visibility = if(_on) View.VISIBLE
                else View.GONE
            }

            private fun LczUpdate() {
                email_title.text = eLczTokens.General.EMAIL_ADDRESS.Get()
                country_code_title.text = eLczTokens.Email.EMAIL_SEND_COUNTRY_CODE_TITLE.Get()
                phone_title.text = eLczTokens.Email.EMAIL_SEND_PHONE_NUMBER.Get()
                phone.hint = eLczTokens.Email.EMAIL_SEND_PHONE_NUMBER.Get()
                error.text = eLczTokens.Email.EMAIL_SEND_PHONE_NUMBER_REQUEST_ERROR.Get()
                request_comment.text = eLczTokens.Email.EMAIL_SEND_PHONE_NUMBER_ADD_EXPLANATION.Get()
            }

            // Formats the number together with the calling code, then strips the formatted calling code prefix
            private fun FormatPhoneNumber(_code: String, _phone_number: String): String? {
                // An empty or whitespace-only input returns null without touching the formatter.
                if(_phone_number.isBlank())
                    return null

                var formatted = ""
                // Keeps only digits and dots, so "(555) 12-3" becomes "555123".
                val phone_number = _phone_number.replace("[^\\d.]".toRegex(), "")

                if(formatter == null)
                    formatter = eCore.Get().PhoneNumberCtrl().CreateFormatter(_code)

                // Resets the formatter's state so the whole number is fed in again from scratch on
                // each call.
                formatter!!.clear()

                // The calling code digits go in first so the formatter applies that code's
                // pattern; the trimmed output at that point is taken as the prefix.
                for(c in _code)
                    formatted = formatter!!.inputDigitAndRememberPosition(c)

                val country_code = formatted.trim()

                for(c in phone_number)
                    formatted = formatter!!.inputDigitAndRememberPosition(c)

                // Cuts off as many leading characters as the trimmed prefix had; the trim then
                // removes the separator that followed it.
                val phone = formatted.substring(country_code.length)
                return phone.trim()
            }
            //endregion
}
