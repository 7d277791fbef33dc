/*
 * Gives the connection form SMTP wording for the server and port labels and the encryption title.
 */
package com.app.stealthmail.ui.custom_views.settings

import android.content.Context
import android.util.AttributeSet

import com.app.stealthmail.api.controls.localization.eLczTokens

class eSettingsEmailAccountConnectionSMTP @JvmOverloads constructor(
    _context: Context,
    _attrs: AttributeSet? = null,
    _defStyleAttr: Int = 0,
) : eSettingsEmailAccountConnection(_context, _attrs, _defStyleAttr) {

    /**
     * The base call labels the encryption tabs first, then the SMTP tokens fill the fields the
     * base class leaves unlabeled.
     */
    override fun OnLczUpdate() {
        super.OnLczUpdate()
        serverName.LabelUpdate(eLczTokens.SettingsSMTP.SMTP_SERVER.Get())
        serverPort.LabelUpdate(eLczTokens.SettingsSMTP.SMTP_PORT.Get()	)
        useEncryptionTitle.text = eLczTokens.SettingsSMTP.SMTP_ENCRYPTION.Get()	
    }
}
