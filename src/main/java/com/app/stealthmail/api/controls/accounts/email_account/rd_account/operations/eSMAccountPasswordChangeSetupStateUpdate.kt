/*
 * Event payload broadcast by the password setup operation, pairing its id with its current eState.
 */
package com.app.stealthmail.api.controls.accounts.email_account.rd_account.operations

import com.app.stealthmail.events.ui.ePayload

class eSMAccountPasswordChangeSetupStateUpdate(val id: Int,
                                               val state: eOperationSMAccountPasswordChangePasswordSetup.eState) : ePayload {
}
