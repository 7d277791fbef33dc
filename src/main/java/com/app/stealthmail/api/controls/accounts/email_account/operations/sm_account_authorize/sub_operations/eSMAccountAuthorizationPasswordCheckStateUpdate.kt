/*
 * Carries one state change of the password check step as an ePayload. It holds the operation id,
 * the account address, an optional service name and the new
 * eOperationSMAccountAuthorizePasswordCheck state, all fixed at construction.
 */
package com.app.stealthmail.api.controls.accounts.email_account.operations.sm_account_authorize.sub_operations

import com.app.stealthmail.events.ui.ePayload

class eSMAccountAuthorizationPasswordCheckStateUpdate(operationId: Int,
                                                       emailAddress: String,
                                                       serviceName: String?,
                                                       state: eOperationSMAccountAuthorizePasswordCheck.eState): ePayload {
    //** Data ********************************************************************//
    val operationId = operationId
    val emailAddress = emailAddress
    val serviceName = serviceName
    val state = state
}
