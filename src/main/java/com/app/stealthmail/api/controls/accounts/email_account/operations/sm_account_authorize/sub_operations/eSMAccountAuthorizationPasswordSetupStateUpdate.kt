/*
 * Carries one state change of the password setup step as an ePayload.
 * eOperationSMAccountAuthorizePasswordSetup builds it in State() on every transition, always
 * passing a non-null service name; the values are fixed at construction.
 */
package com.app.stealthmail.api.controls.accounts.email_account.operations.sm_account_authorize.sub_operations

import com.app.stealthmail.events.ui.ePayload

class eSMAccountAuthorizationPasswordSetupStateUpdate(operationId: Int,
                                                       emailAddress: String,
                                                       serviceName: String?,
                                                       state: eOperationSMAccountAuthorizePasswordSetup.eState): ePayload {
    //** Data ********************************************************************//
    val operationId = operationId
    val emailAddress = emailAddress
    val serviceName = serviceName
    val state = state
}
