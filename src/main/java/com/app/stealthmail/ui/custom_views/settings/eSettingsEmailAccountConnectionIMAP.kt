/*
 * Gives the connection form IMAP wording for the server and port labels and the encryption title.
 */
package com.app.stealthmail.ui.custom_views.settings

import android.content.Context
import android.util.AttributeSet

import com.app.stealthmail.api.controls.localization.eLczTokens

class eSettingsEmailAccountConnectionIMAP @JvmOverloads constructor(
    _context: Context,
    _attrs: AttributeSet? = null,
    _defStyleAttr: Int = 0,
) : eSettingsEmailAccountConnection(_context, _attrs, _defStyleAttr) {

    /**
     * The base call labels the encryption tabs first, then the IMAP tokens fill the fields the
     * base class leaves unlabeled.
     */
    override fun OnLczUpdate() {
        super.OnLczUpdate()
        serverName.LabelUpdate(eLczTokens.SettingsIMAP.IMAP_SERVER.Get())
        serverPort.LabelUpdate(eLczTokens.SettingsIMAP.IMAP_PORT.Get())
        useEncryptionTitle.text = eLczTokens.SettingsIMAP.IMAP_ENCRYPTION.Get()
    }
}
