/*
 * Carries one state change of the approve-code authorization step as an ePayload. It holds the
 * operation id, the account address, an optional service name and the new
 * eOperationSMAccountAuthorizeApproveCode state, all fixed at construction.
 */
package com.app.stealthmail.api.controls.accounts.email_account.operations.sm_account_authorize.sub_operations

import com.app.stealthmail.events.ui.ePayload

class eSMAccountAuthorizationApproveCodeStateUpdate(operationId: Int,
                                                    emailAddress: String,
                                                    serviceName: String?,
                                                    state: eOperationSMAccountAuthorizeApproveCode.eState): ePayload {

    //** Data ****************************************************************//
    val operationId = operationId
    val emailAddress = emailAddress
    val serviceName = serviceName
    val state = state
}
