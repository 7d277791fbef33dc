/*
 * Event payload pairing a password-change operation id with that operation's current eState.
 */
package com.app.stealthmail.api.controls.accounts.email_account.rd_account.operations

import com.app.stealthmail.events.ui.ePayload

class eSMAccountPasswordChangeStateUpdate(val id: Int,
                                          val state: eOperationSMAccountPasswordChange.eState) : ePayload {
}
