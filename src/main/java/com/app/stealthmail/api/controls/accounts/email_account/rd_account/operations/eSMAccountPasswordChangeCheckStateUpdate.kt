/*
 * Event payload that tags a password-check operation's eState with the id of the operation it
 * belongs to.
 */
package com.app.stealthmail.api.controls.accounts.email_account.rd_account.operations

import com.app.stealthmail.events.ui.ePayload

class eSMAccountPasswordChangeCheckStateUpdate(val id: Int,
                                               val state: eOperationSMAccountPasswordChangePasswordCheck.eState) : ePayload {
}
