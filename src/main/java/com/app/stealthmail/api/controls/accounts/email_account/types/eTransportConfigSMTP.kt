/*
 * Extends eTransportConfig for SMTP by passing the four shared settings through unchanged and
 * adding an isAnonymous flag; the inherited PortAsString turns port 587 into "587" and port 0 into
 * null.
 */
package com.app.stealthmail.api.controls.accounts.email_account.types

import com.app.stealthmail.api.controls.accounts.email_account.enums.eConnectionSettingsEncryptionType

// SMTP specific transport configuration
class
eTransportConfigSMTP(
    _email : String,
    _server : String?,
    _port : Int,
    _encryption : eConnectionSettingsEncryptionType,
    val isAnonymous : Boolean) : eTransportConfig(_email, _server, _port, _encryption)
