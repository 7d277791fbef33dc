/*
 * Holds one country's code, its calling code and an optional display name.
 */
package com.app.stealthmail.api.controls.accounts.email_account.rd_account.types

data class
eSupportedCountry(
    val countryCode : String,
    val callingCode : String,
    val countryDisplayName : String?
)
