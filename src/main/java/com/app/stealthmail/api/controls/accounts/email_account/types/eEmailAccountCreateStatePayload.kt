/*
 * Carries an account-creation state change as an ePayload: the current state, the previous state,
 * and a fail reason that every instance must supply because it is non-null.
 */
package com.app.stealthmail.api.controls.accounts.email_account.types

import com.app.stealthmail.api.controls.accounts.email_account.enums.eEmailAccountConnectionFailReason
import com.app.stealthmail.api.controls.accounts.email_account.enums.eEmailAccountCreateState
import com.app.stealthmail.events.ui.ePayload

class eEmailAccountCreateStatePayload(
    val stateCurrent : eEmailAccountCreateState,
    val statePrev : eEmailAccountCreateState,
    val failReason : eEmailAccountConnectionFailReason
    ) : ePayload
