/*
 * Payload for SM_ACCOUNT_CREATE_STATE_UPDATE events. serviceName is nullable, although the create
 * operation always passes its non-null serviceId.
 */
package com.app.stealthmail.api.controls.accounts.email_account.operations

import com.app.stealthmail.events.ui.ePayload

class eSMAccountCreateStateUpdate(
    val operationId: Int,
    val emailAddress: String,
    val serviceName: String?,
    val state: eOperationSMAccountCreate.eState
) : ePayload
