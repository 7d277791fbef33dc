/*
 * Payload routed to UI listeners to report an authorization operation's progress: the operation
 * id, the email address, an optional service name and the current eState.
 */
package com.app.stealthmail.api.controls.accounts.email_account.operations

import com.app.stealthmail.api.controls.accounts.email_account.operations.sm_account_authorize.eOperationStealthMailAccountAuthorize
import com.app.stealthmail.events.ui.ePayload

class eSMAccountAuthorizationStateUpdate(
    val operationId: Int,
    val emailAddress: String,
    val serviceName: String?,
    val state: eOperationStealthMailAccountAuthorize.eState
) : ePayload
