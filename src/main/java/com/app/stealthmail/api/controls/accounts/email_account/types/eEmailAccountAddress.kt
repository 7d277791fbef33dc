/*
 * Carries a single email address string as an ePayload value.
 */
package com.app.stealthmail.api.controls.accounts.email_account.types

import com.app.stealthmail.events.ui.ePayload

class
eEmailAccountAddress(
    val emailAddress : String) : ePayload
{
}
