/*
 * Payload of SM_ACCOUNT_SETTINGS_STATE_UPDATE: the settings operation id plus its new state.
 */
package com.app.stealthmail.api.controls.accounts.email_account.rd_account.operations

import com.app.stealthmail.events.ui.ePayload

class eSMAccountSettingsStateUpdate(val id: Int, val state: eOperationSMAccountSettings.eState) : ePayload {
}
