/*
 * Lists countries in a recycler view and hands the tapped row back to the send flow. Rows arrive
 * from the view model through an observer tied to the view lifecycle. A tap passes the row index
 * to the view model, then pops this screen off the navigation stack.
 */
package com.app.stealthmail.ui.activities.email.email_sender.fragment

import android.view.View
import androidx.navigation.fragment.findNavController

import com.app.stealthmail.R
import com.app.stealthmail.ui.activities.email.email_sender.view_model.eViewModelFragmentEmailSendCountrySelector
import com.app.stealthmail.ui.fragments.generic.eFragment
import com.app.stealthmail.ui.recyclerviews.custom.email.email_send.external_user.countries.eRecyclerItemCountry
import com.app.stealthmail.ui.recyclerviews.custom.email.email_send.external_user.countries.eRecyclerViewCountry

class eFragmentEmailSendCountrySelector :
    eFragment<eViewModelFragmentEmailSendCountrySelector>(
        eViewModelFragmentEmailSendCountrySelector::class.java,
        R.layout.fragment_email_send_countries
    ), eRecyclerViewCountry.eActionListener
{
    // Set in ConfigureViewControls. The safe calls make every use a no-op until the view exists.
    private var listView: eRecyclerViewCountry? = null

    override fun ConfigureViewControls(_rootView: View) {
        listView = _rootView.findViewById(R.id.fragment_email_send_countries_list)
        listView?.SetItemClickListener(this)
    }

    override fun ConfigureViewModelObservers() {
        super.ConfigureViewModelObservers()

        val _viewModel = ViewModel()
        _viewModel.ObserveCountriesList(viewLifecycleOwner) { OnCountriesListUpdate(it) }
    }

    private fun OnCountriesListUpdate(_countries: List<eRecyclerItemCountry>) {
        listView?.ItemsSet(_countries)
    }

    // MARK: - Actions - OnEvent(s)

    override fun OnItemClick(_position: Int) {
        ViewModel().CountrySelectedCallingCode(_position)
        // Runs after the view model call, so the selection is handed over before the previous
        // screen returns.
        findNavController().popBackStack()
    }

    override fun OnLczUpdate() {
        super.OnLczUpdate()
        // Forces the rows to redraw after a localization change.
        listView?.invalidate()
    }
}
