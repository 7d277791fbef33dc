/*
 * Pairs an integer id with an eOperationEmailAccountCreateExchange state, carried as an ePayload.
 */
package com.app.stealthmail.api.controls.accounts.operations

import com.app.stealthmail.events.ui.ePayload

class
eEmailAccountCreateEWSStateUpdate(
    val id : Int,
    val state: eOperationEmailAccountCreateExchange.eState
    ) : ePayload {
        ;
}
