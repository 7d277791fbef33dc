/*
 * Collects an IMAP server name, port and encryption choice for a new email account, sends them to
 * the view model on proceed, and shows the view model's verdict. A click disables the form and
 * passes the three values on. The view model answers through the observed state, whose handler
 * re-enables the form and routes any error either to a field or to a general message. An observed
 * settings stream refills the form.
 */
package com.app.stealthmail.ui.fragments.email_account

import android.view.View

import com.app.stealthmail.R
import com.app.stealthmail.api.controls.accounts.email_account.types.eTransportConfigIMAP
import com.app.stealthmail.api.controls.localization.eLczTokens
import com.app.stealthmail.api.eLog
import com.app.stealthmail.ui.custom_views.buttons.eButton
import com.app.stealthmail.ui.custom_views.settings.eSettingsEmailAccountConnectionIMAP
import com.app.stealthmail.ui.fragments.email_account.view_models.eViewModelFragmentEmailAccountCreateIMAPCredentialsIMAP
import com.app.stealthmail.ui.fragments.generic.eFragment

class eFragmentEmailAccountCreateIMAPCredentialsIMAP: eFragment<eViewModelFragmentEmailAccountCreateIMAPCredentialsIMAP>(
  eViewModelFragmentEmailAccountCreateIMAPCredentialsIMAP::class.java,
  R.layout.fragment_email_account_create_imap_credentials_imap
) {

  /**
   * Both stay null until ConfigureViewControls looks them up, so every use goes through a
   * null-safe call and is skipped when the view is missing.
   */
  private var proceedButton: eButton? = null
  private var settings: eSettingsEmailAccountConnectionIMAP? = null

  override fun ConfigureViewControls(rootView: View) {
    super.ConfigureViewControls(rootView)
    settings = rootView.findViewById(R.id.fragment_email_account_create_imap_credentials_imap_settings)
    proceedButton = rootView.findViewById(R.id.fragment_email_account_create_imap_credentials_imap_settings_proceed)
    settings?.KeyboardShow()
    // The form is disabled before the request so it can't be sent twice; it is enabled again only
    // when OnStateUpdate receives the next state.
    proceedButton?.setOnClickListener {
      settings?.apply {
        Enabled(false)
        ViewModel().SettingsIMAPUpdate(ServerName(), ServerPort(), ServerEncryption())
      }
    }
    // Starts enabled so the first submit is possible.
    Enabled(true)
  }

  override fun ConfigureViewModelObservers() {
    super.ConfigureViewModelObservers()
    ViewModel().apply {
      // Bound to viewLifecycleOwner, so callbacks stop once the fragment's view is destroyed.
      ObserveState(viewLifecycleOwner) { state -> OnStateUpdate(state) }
      ObserveSettingsIMAP(viewLifecycleOwner) { transport -> OnSettingsUpdate(transport) }
    }
  }

  private fun OnStateUpdate(state: eViewModelFragmentEmailAccountCreateIMAPCredentialsIMAP.eState) {
    eLog.DEBUG(TAG, "[OnStateUpdate] _state/$state")

    // Every state, success or failure, re-enables the form, undoing the disable from the click
    // handler.
    Enabled(true)

    // Validation states mark the server name or port field, connection and service failures go to
    // the general error, and any other state only re-enables.
    when(state) {
      eViewModelFragmentEmailAccountCreateIMAPCredentialsIMAP.eState.UI_FAIL_SERVER_NAME_EMPTY -> settings?.ErrorServerName(eLczTokens.EmailAccountSettingsError.SERVER_NAME_EMPTY.Get())
      eViewModelFragmentEmailAccountCreateIMAPCredentialsIMAP.eState.UI_FAIL_SERVER_PORT_EMPTY -> settings?.ErrorServerPort(eLczTokens.EmailAccountSettingsError.SERVER_PORT_EMPTY.Get())
      eViewModelFragmentEmailAccountCreateIMAPCredentialsIMAP.eState.UI_FAIL_SERVER_PORT_INVALID -> settings?.ErrorServerPort(eLczTokens.EmailAccountSettingsError.SERVER_PORT_INVALID.Get())

      eViewModelFragmentEmailAccountCreateIMAPCredentialsIMAP.eState.FAIL_CONNECTION_PROBLEM -> settings?.ErrorUpdate(eLczTokens.Error.WRONG_CREDENTIALS_CONFIG.Get())
      eViewModelFragmentEmailAccountCreateIMAPCredentialsIMAP.eState.FAIL_SERVICE_PROBLEM -> settings?.ErrorUpdate(eLczTokens.EmailAccountSettingsError.IMAP_SETTINGS_FAIL_BY_SERVICE.Get())
      else -> {}
    }
  }

  private fun OnSettingsUpdate(transport: eTransportConfigIMAP?) {
    eLog.DEBUG(TAG, "[OnSettingsUpdate]")
    settings?.SettingsUpdate(transport)
  }

  private fun Enabled(on: Boolean) {
    settings?.isEnabled = on
    proceedButton?.isEnabled = on
  }

  override fun OnLczUpdate() {
    super.OnLczUpdate()
    proceedButton?.text = eLczTokens.General.PROCEED.Get()
  }

  companion object {
    private const val TAG = "eFragmentEmailAccountCreateIMAPCredentialsIMAP"
  }

}
