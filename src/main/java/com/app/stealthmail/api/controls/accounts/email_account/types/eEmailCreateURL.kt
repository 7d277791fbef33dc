/*
 * Carries a creation URL as an ePayload, and the URL may be null.
 */
package com.app.stealthmail.api.controls.accounts.email_account.types

import com.app.stealthmail.events.ui.ePayload

class eEmailCreateURL(val url : String? ) : ePayload
{
}
