/*
 * Adapts the generic account-choose screen for the email loader. It hides the label, makes the add
 * button tell the view model before opening account creation, and copies the view model's enabled
 * flag onto the add button and the account items.
 */
package com.app.stealthmail.ui.activities.email.email_loader.fragments

import android.view.View

import com.app.stealthmail.ui.activities.email.email_loader.view_models.eViewModelFragmentEmailLoadAccountChoose
import com.app.stealthmail.ui.activities.email.generic.eFragmentEmailAccountChoose
import com.app.stealthmail.ui.activities.setup.aEmailAccountCreate

class eFragmentEmailLoadAccountChoose : eFragmentEmailAccountChoose<eViewModelFragmentEmailLoadAccountChoose>(eViewModelFragmentEmailLoadAccountChoose::class.java)
{
    // OVERRIDE VIEW CONTROLS
    override fun ConfigureViewControls(_rootView: View)
    {
        super.ConfigureViewControls(_rootView)

        label?.visibility = View.INVISIBLE
        // The view model is told that account creation is starting before the activity is launched
        // with -1.
        addButton?.setOnClickListener { ViewModel().AccountCreateStart() ; aEmailAccountCreate.Start(requireContext(), -1) }
    }

    override fun ConfigureViewModelObservers()
    {
        super.ConfigureViewModelObservers()
        ViewModel().ObserveIsEnabled(viewLifecycleOwner) { OnEnabled(it) }
    }

    // ON ENABLED
    private fun OnEnabled(_on: Boolean)
    {
        addButton?.isEnabled = _on
        // Each item's enabled state is changed in place, and UpdateAll then rebinds the list so
        // the new state shows.
        emailAccounts?.ItemsForEach { _, item -> item.Enable(_on); false }
        emailAccounts?.UpdateAll()
    }
}
