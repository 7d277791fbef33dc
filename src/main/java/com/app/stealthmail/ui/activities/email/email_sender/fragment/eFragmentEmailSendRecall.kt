/*
 * Lets the user switch a recall time on or off for an outgoing email, pick its date and time, and
 * store the resulting timestamp in the view model. The toggle shows or hides the date controls.
 * The set button chains a date picker into a time picker, and the picked time goes through
 * UpdateRecallTime, which compares it with the current time and writes it to the view model only
 * when it lies in the future and the toggle is on. Stored timestamps come back through
 * OnRecallTimestampUpdate, which loads the toggle and fields from them. calendar, selectedDateTime
 * and isSelectedDateTimeValid are shared by every handler, and Back reads the validity flag to
 * either leave or open a dialog whose answer clears the recall and leaves.
 */
package com.app.stealthmail.ui.activities.email.email_sender.fragment

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.text.format.DateFormat
import android.view.Gravity
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.navigation.fragment.findNavController
import androidx.transition.Fade
import androidx.transition.Slide
import androidx.transition.TransitionManager

import com.app.stealthmail.R
import com.app.stealthmail.api.controls.localization.eLczTokens
import com.app.stealthmail.ui.activities.email.email_sender.view_model.eViewModelFragmentEmailSendRecall
import com.app.stealthmail.ui.custom_views.buttons.eButton
import com.app.stealthmail.ui.custom_views.settings.eSettingsToggle
import com.app.stealthmail.ui.dialogs.eDialogEmailSendRecallWrongDate
import com.app.stealthmail.ui.fragments.generic.eFragment
import com.app.stealthmail.utils.eUtilsFormatting

import java.util.Calendar
import java.util.Date

/**
 * Implements the wrong-date dialog's listener so that dialog, opened with this fragment as its
 * target, can report the user's choice back here.
 */
class eFragmentEmailSendRecall : eFragment<eViewModelFragmentEmailSendRecall>(
    eViewModelFragmentEmailSendRecall::class.java, R.layout.fragment_email_send_recall
),
    eDialogEmailSendRecallWrongDate.eActionListener
{
    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Controls
    private var titleView        : TextView?             = null
    private var useRecallSwitch  : eSettingsToggle?      = null
    private var settingsView     : ConstraintLayout?     = null
    private var recallDateLayout : ConstraintLayout?     = null
    private var recallDateHint   : TextView?             = null
    private var recallDateTitle  : TextView?             = null
    private var recallDate       : TextView?             = null
    private var dateSetButton    : eButton?              = null
    private var errorView        : TextView?             = null
    private var backButton       : eButton?              = null

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Data
    private var calendar             = Calendar.getInstance()
    // A timestamp of 0 means no date has been chosen yet; UiDateSetupShow relies on that to show
    // the hint with a slide instead of the date text with a fade.
    private var selectedDateTime     = Date(0)
    // False while the toggle is on without an accepted future time; the Back button reads it to
    // decide between leaving and asking through the dialog.
    private var isSelectedDateTimeValid = true

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Animations
    private val transitionSlide = Slide(Gravity.TOP)
    // Both transitions are created once and reused: the slide when the hint or the past-time error
    // appears, the fade when the date text appears or the error hides.
    private val transitionFade = Fade(Fade.IN)

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //  Controls  ->  eFragment
    override fun ConfigureViewControls(_rootView : View)
    {
        super.ConfigureViewControls(_rootView)

        this.titleView        = _rootView.findViewById(R.id.fragment_email_send_recall_title)
        this.useRecallSwitch  = _rootView.findViewById(R.id.fragment_email_send_recall_use_recall_toggle)
        this.settingsView     = _rootView.findViewById(R.id.fragment_email_send_recall_settings)
        this.recallDateLayout = _rootView.findViewById(R.id.fragment_email_send_recall_recall_date_layout)
        this.recallDateHint   = _rootView.findViewById(R.id.fragment_email_send_recall_recall_date_hint)
        this.recallDateTitle  = _rootView.findViewById(R.id.fragment_email_send_recall_recall_date_title)
        this.recallDate       = _rootView.findViewById(R.id.fragment_email_send_recall_recall_date)
        this.dateSetButton    = _rootView.findViewById(R.id.fragment_email_send_recall_date_set)
        this.errorView        = _rootView.findViewById(R.id.fragment_email_send_recall_error)
        this.backButton       = _rootView.findViewById(R.id.fragment_email_send_recall_back)

        ConfigureSwitch()
        ConfigureButtonSetRecallDate()
        ConfigureButtonBack()
    }

    private fun ConfigureSwitch()
    {
        // Turning the toggle on starts with no date and marks the state invalid, so Back asks for
        // confirmation until a future time is picked; turning it off is valid at once.
        val onSwitched = CompoundButton.OnCheckedChangeListener { _, _isChecked ->

            UiDateSetupShow(_isChecked)

            // A fresh calendar set to now makes both pickers open on the current date and time.
            calendar = Calendar.getInstance()
            // UiDateSetupShow above runs before this reset, so on that call it still sees the
            // previous selection when choosing which controls to show.
            selectedDateTime.time = 0
            isSelectedDateTimeValid = !_isChecked
            // Clear date if it was removed
            if (!_isChecked)
                ViewModel().UpdateRecallTimestamp(false, 0)
        }
        useRecallSwitch?.SetOnCheckChangedListener(onSwitched)
    }

    private fun ConfigureButtonSetRecallDate()
    {
        // Runs second, after the date listener below has filled year, month and day into calendar;
        // replacing selectedDateTime with a nonzero value makes UiDateSetupShow show the date text
        // instead of the hint.
        val onTimePickerListener = TimePickerDialog.OnTimeSetListener { _, _hourOfDay, _minute ->

            calendar.set(Calendar.HOUR_OF_DAY, _hourOfDay)
            calendar.set(Calendar.MINUTE, _minute)
            selectedDateTime = Date(calendar.timeInMillis)

            UiDateSetupShow(true)

            UpdateRecallTime()
        }
        // The date is chosen first, then a time dialog opens preset to calendar's hour and minute,
        // with 12- or 24-hour display following the device setting.
        val onDatePickerListener = DatePickerDialog.OnDateSetListener { _, _year, _month, _dayOfMonth ->

            calendar.set(Calendar.YEAR, _year)
            calendar.set(Calendar.MONTH, _month)
            calendar.set(Calendar.DAY_OF_MONTH, _dayOfMonth)

            TimePickerDialog(
                requireContext(),
                onTimePickerListener,
                calendar[Calendar.HOUR_OF_DAY],
                calendar[Calendar.MINUTE],
                DateFormat.is24HourFormat(requireContext())
            ).show()
        }
        dateSetButton?.setOnClickListener {
            val dialog = DatePickerDialog(
                requireContext(),
                onDatePickerListener,
                calendar[Calendar.YEAR],
                calendar[Calendar.MONTH],
                calendar[Calendar.DAY_OF_MONTH],
            )
            // minDate blocks only earlier days, so an earlier time today can still be chosen; for
            // example, at 15:00 picking today at 14:30 gives a negative difference in
            // UpdateRecallTime and shows the error.
            dialog.datePicker.minDate = System.currentTimeMillis()
            dialog.show()
        }
    }

    private fun ConfigureButtonBack()
    {
        backButton?.setOnClickListener {
            // With the toggle on and no accepted future time, the dialog is shown instead of
            // leaving; its answer arrives in OnEmailRecallDropConfirmed.
            if (isSelectedDateTimeValid)
                findNavController().popBackStack()
            else
                eDialogEmailSendRecallWrongDate
                    .NewInstance(0)
                    .apply { setTargetFragment(this@eFragmentEmailSendRecall, 0) }
                    .show(parentFragmentManager, null)
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //  View Model  ->  eFragment
    override fun ConfigureViewModelObservers()
    {
        super.ConfigureViewModelObservers()

        // Bound to the view lifecycle, so updates stop arriving once the view is destroyed.
        ViewModel().ObserveRecallTimestamp(viewLifecycleOwner) {
            OnRecallTimestampUpdate(it)
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //  eFragmentEmailSendRecall
    private fun OnRecallTimestampUpdate(
        _timestamp : Long
    )
    {
        // A nonzero timestamp means a recall is stored: the toggle, calendar and selectedDateTime
        // are all loaded from it before the controls are redrawn.
        if (_timestamp != 0L) {
            useRecallSwitch?.SetChecked(true)
            calendar.timeInMillis = _timestamp
            selectedDateTime.time = calendar.timeInMillis
            isSelectedDateTimeValid = true
            UiDateSetupShow(true)
            // With the toggle on, this writes the same timestamp back to the view model, or shows
            // the error if that time has already passed.
            UpdateRecallTime()
        }
        else
        {
            // Zero means no recall: the date controls are hidden, while selectedDateTime keeps
            // whatever value it had.
            useRecallSwitch?.SetChecked(false)
            UiDateSetupShow(false)
        }
    }

    // On with no date shows the hint and set button; on with a date shows the date title, value
    // and set button; off hides all of them.
    private fun UiDateSetupShow(_on : Boolean)
    {
        if (_on)
        {
            // beginDelayedTransition is called before the visibility changes so that those changes
            // animate inside settingsView.
            if (selectedDateTime.time == 0L)
            {
                // Animate slide from the top
                settingsView?.let { TransitionManager.beginDelayedTransition(it, transitionSlide) }

                recallDateHint?.visibility = View.VISIBLE
            }
            else
            {
                // Animate fade in
                settingsView?.let { TransitionManager.beginDelayedTransition(it, transitionFade) }

                recallDateHint?.visibility = View.GONE
                recallDateTitle?.visibility = View.VISIBLE
                recallDate?.visibility = View.VISIBLE
            }
            dateSetButton?.visibility = View.VISIBLE
        }
        else
        {
            recallDateHint?.visibility = View.GONE
            recallDateTitle?.visibility = View.GONE
            recallDate?.visibility = View.GONE
            dateSetButton?.visibility = View.GONE
        }

        // The error is always hidden here, so UpdateRecallTime must run after this call to show it
        // again when the time is in the past.
        errorView?.visibility = View.GONE
    }

    private fun UpdateRecallTime()
    {
        // The text is set even for a past time, so the rejected value stays visible next to the
        // error.
        recallDate?.text = eUtilsFormatting.TimestampToStringRecallSend(selectedDateTime.time)
        // Have we set time in the past?
        if (selectedDateTime.time != 0L && (selectedDateTime.time - Calendar.getInstance().timeInMillis) < 0)
        {
            settingsView?.let { TransitionManager.beginDelayedTransition(it, transitionSlide) }
            errorView?.visibility = View.VISIBLE

            // A past time is never written to the view model, and Back will ask before leaving.
            isSelectedDateTimeValid = false
        }
        else
            // If the toggle needs to be removed, remove it accordingly
            if (useRecallSwitch?.IsChecked() == false)
            {
                // Toggle off: only the error is cleared and nothing is stored.
                settingsView?.let { TransitionManager.beginDelayedTransition(it, transitionFade) }
                errorView?.visibility = View.GONE

                isSelectedDateTimeValid = true
            }
            else
            {
                isSelectedDateTimeValid = true
                // The only place in this class that stores a nonzero timestamp; IsChecked is true
                // on this path.
                useRecallSwitch?.let { ViewModel().UpdateRecallTimestamp(it.IsChecked(), selectedDateTime.time) }
            }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //  eDialogEmailSendRecallWrongDate.eActionListener
    override fun OnEmailRecallDropConfirmed(
        @eDialogEmailSendRecallWrongDate.Companion.eRecallDropConfirmedType _type : Int
    )
    {
        // Both answer types clear the stored recall and leave the screen, so a rejected time is
        // never kept.
        when (_type)
        {
            0    ->
            {
                ViewModel().UpdateRecallTimestamp(false, 0)
                findNavController().popBackStack()
            }
            1    ->
            {
                ViewModel().UpdateRecallTimestamp(false, 0)
                findNavController().popBackStack()
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //  eFragment
    override fun OnLczUpdate()
    {
        super.OnLczUpdate()

        titleView?.text         = eLczTokens.Email.EMAIL_SEND_SECURITY_OPTIONS_RECALL_TITLE.Get()
        recallDateHint?.text    = eLczTokens.Email.EMAIL_SEND_SECURITY_OPTIONS_RECALL_DATE_HINT.Get()
        recallDateTitle?.text   = eLczTokens.Email.EMAIL_SEND_SECURITY_OPTIONS_RECALL_DATE_TITLE.Get()
        dateSetButton?.text     = eLczTokens.Email.EMAIL_SEND_SECURITY_OPTIONS_RECALL_DATE_SET.Get()
        backButton?.text        = eLczTokens.Email.EMAIL_SEND_SECURITY_OPTIONS_BACK.Get()
        // The past-time error text is set here even though the view stays hidden until
        // UpdateRecallTime shows it.
        errorView?.text         = eLczTokens.Email.EMAIL_SEND_SECURITY_OPTIONS_RECALL_ERROR_PAST_TIME.Get()

        useRecallSwitch?.SetTitle(eLczTokens.Email.EMAIL_SEND_SECURITY_OPTIONS_RECALL_USE_RECALL.Get())
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //  Companion
    companion object
    {
        private const val TAG : String = "eFragmentEmailSendRecall"
    }
}
