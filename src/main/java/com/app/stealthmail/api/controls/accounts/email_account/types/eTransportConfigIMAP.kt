/*
 * Extends eTransportConfig for IMAP by passing email, server, port and encryption straight through
 * and adding an optional user name; the inherited PortAsString turns port 0 into null and port 143
 * into "143".
 */
package com.app.stealthmail.api.controls.accounts.email_account.types

import com.app.stealthmail.api.controls.accounts.email_account.enums.eConnectionSettingsEncryptionType

// IMAP specific transport configuration
class
eTransportConfigIMAP(
    _email : String,
    _server : String?,
    _port : Int,
    _encryption : eConnectionSettingsEncryptionType,
    val userName : String?
) : eTransportConfig(_email, _server, _port, _encryption)
