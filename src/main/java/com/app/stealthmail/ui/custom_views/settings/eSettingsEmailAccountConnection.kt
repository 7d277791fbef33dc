/*
 * Provides a shared form for an account's mail server connection, with host and port inputs, a
 * three-tab encryption selector and an animated error line. SettingsUpdate fills the form from an
 * eTransportConfig, and the getters read the user's input back. Field errors show on the input and
 * raise the keyboard, and disabling or hiding the form drops the keyboard. Subclasses supply
 * protocol-specific labels by overriding OnLczUpdate, which also runs from init.
 */
package com.app.stealthmail.ui.custom_views.settings

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.transition.Slide
import androidx.transition.TransitionManager

import com.app.stealthmail.R
import com.app.stealthmail.api.controls.accounts.email_account.enums.eConnectionSettingsEncryptionType
import com.app.stealthmail.api.controls.accounts.email_account.types.eTransportConfig
import com.app.stealthmail.api.controls.localization.eLczTokens
import com.app.stealthmail.ui.custom_views.edit_text.eTextInputLayout
import com.app.stealthmail.utils.eUtilsKeyboard
import com.app.stealthmail.utils.eUtilsView
import com.google.android.material.tabs.TabLayout

/**
 * The class is abstract, so only a protocol subclass is ever inflated.
 */
abstract class eSettingsEmailAccountConnection @JvmOverloads constructor(
    _context: Context,
    _attrs: AttributeSet? = null,
    _defStyleAttr: Int = 0,
) : ConstraintLayout(_context, _attrs, _defStyleAttr) {

    companion object {
        private const val TAG = "eSettingsEmailAccountConnection"
        /**
         * Tab positions are the shared key between the tab labels, the enum ordinal used in
         * SettingsUpdate and FromValue in ServerEncryption.
         */
        private const val POSITION_ENCRIPTION_DISABLED = 0
        private const val POSITION_ENCRIPTION_TLS = 1
        private const val POSITION_ENCRIPTION_START_TLS = 2
    }



    protected val serverName: eTextInputLayout
    protected val serverPort: eTextInputLayout
    private val encryptionLayout: TabLayout
    private val errorLayout: FrameLayout
    private val error: TextView
    /**
     * One Slide instance from the top is reused for every error change.
     */
    private val transitionSlide = Slide(Gravity.TOP)

    protected val useEncryptionTitle: TextView

    init {
        val layoutInflater = LayoutInflater.from(_context)
        val view = layoutInflater.inflate(R.layout.email_account_connection_settings, this, true)

        serverName = view.findViewById(R.id.email_account_connection_settings_server)
        serverPort = view.findViewById(R.id.email_account_connection_settings_port)
        useEncryptionTitle = view.findViewById(R.id.email_account_connection_settings_security_protocol_title)
        encryptionLayout = view.findViewById(R.id.email_account_connection_settings_ssl)
        errorLayout = view.findViewById(R.id.email_account_connection_settings_error_layout)
        error = view.findViewById(R.id.email_account_connection_settings_error)

        // Exactly three tabs are added, matching the three POSITION constants. They must exist
        // before OnLczUpdate, or getTabAt returns null and the labels are skipped.
        encryptionLayout.addTab(encryptionLayout.newTab())
        encryptionLayout.addTab(encryptionLayout.newTab())
        encryptionLayout.addTab(encryptionLayout.newTab())

        // This open call runs inside the base constructor. Overrides may therefore use only fields
        // assigned above, as both subclasses do.
        OnLczUpdate()
    }

    /**
     * A null config leaves the fields untouched. The encryption ordinal selects the tab directly,
     * so ordinal 2 selects the third tab, and an ordinal of 3 or more would make the !! throw.
     */
    fun SettingsUpdate(_config: eTransportConfig?) {
        if (_config != null) {
            serverName.TextUpdate(_config.server)
            serverPort.TextUpdate(_config.port.toString())
            encryptionLayout.getTabAt(_config.encryption.ordinal)!!.select()
        }
    }

    fun ServerName(): String? {
        // The trimmed text is written back and then read from the field. For example, " mail.x "
        // becomes "mail.x" both on screen and in the return value.
        val trimmed = serverName.Text()?.trim().toString()
        serverName.TextUpdate(trimmed) // Show the user trimmed text
        return serverName.Text()
    }

    fun ServerPort(): String? {
        return serverPort.Text()
    }

    fun ServerEncryption(): eConnectionSettingsEncryptionType {
        // The selected tab position is turned back into the enum, the inverse of the ordinal
        // lookup in SettingsUpdate.
        return eConnectionSettingsEncryptionType.FromValue(encryptionLayout.selectedTabPosition)
    }

    fun ErrorUpdate(_errorText: String?) {
        // The transition is begun before the text and visibility change, so those changes animate
        // as a slide.
        TransitionManager.beginDelayedTransition(errorLayout, transitionSlide)
        error.text = _errorText
        // A null error hides the line, and any non-null text, even an empty one, shows it.
        eUtilsView.Visibility(error, _errorText != null)
    }

    /**
     * A non-null message marks the field and opens the keyboard on it, while null clears the
     * error. ErrorServerPort follows the same rule.
     */
    fun ErrorServerName(_errorText: String?) {
        if (_errorText != null) {
            serverName.ErrorShow(_errorText)
            eUtilsKeyboard.Show(serverName)
        } else {
            serverName.ErrorHide()
        }
    }

    fun ErrorServerPort(_errorText: String?) {
        if (_errorText != null) {
            serverPort.ErrorShow(_errorText)
            eUtilsKeyboard.Show(serverPort)
        } else {
            serverPort.ErrorHide()
        }
    }

    /**
     * The enabled state is forwarded to each input and the tab row. Disabling also closes the
     * keyboard so no disabled field keeps it open.
     */
    override fun setEnabled(_on: Boolean){
        serverName.setEnabled(_on)
        serverPort.setEnabled(_on)
        useEncryptionTitle.setEnabled(_on)
        encryptionLayout.setEnabled(_on)

        if(!_on) {
            KeyboardHide()
        }
    }

    /**
     * Becoming INVISIBLE or GONE hides the keyboard, as would otherwise leave it over an unseen
     * form.
     */
    override fun setVisibility(_visibility : Int) {
        super.setVisibility(_visibility)
        if(_visibility != View.VISIBLE) {
            KeyboardHide()
        }
    }

    fun KeyboardHide() {
        serverName.KeyboardHide()
        serverPort.KeyboardHide()
    }

    fun KeyboardShow(){
        serverName.KeyboardShow()
    }

    /**
     * Sets the three encryption tab labels from localized tokens. The ?. skips any tab that does
     * not exist yet.
     */
    open fun OnLczUpdate() {
        encryptionLayout.getTabAt(POSITION_ENCRIPTION_DISABLED)?.text = eLczTokens.EmailAccountSettings.ENCRYPTION_DISABLED.Get()
        encryptionLayout.getTabAt(POSITION_ENCRIPTION_TLS)?.text = eLczTokens.EmailAccountSettings.ENCRYPTION_TLS.Get()
        encryptionLayout.getTabAt(POSITION_ENCRIPTION_START_TLS)?.text = eLczTokens.EmailAccountSettings.ENCRYPTION_START_TLS.Get()
    }
}
