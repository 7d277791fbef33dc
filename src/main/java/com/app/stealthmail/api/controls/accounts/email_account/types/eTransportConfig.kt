package com.app.stealthmail.api.controls.accounts.email_account.types

import com.app.stealthmail.api.controls.accounts.email_account.enums.eConnectionSettingsEncryptionType
import com.app.stealthmail.events.ui.ePayload

// Base for SMTP/IMAP transport configuration types
open class
/**
 * Shared SMTP/IMAP settings; server may be null and port 0 means unset.
 */
eTransportConfig(
    val email : String,
    val server : String?,
    val port: Int,
    val encryption: eConnectionSettingsEncryptionType) : ePayload
{
    /* Returns the server port as text, or null when it is not set */
    fun
    PortAsString() : String?
    {
        // A port of 0 means unset, so callers receive null rather than the text "0".
        return if (port == 0) null else port.toString()
    }
}
