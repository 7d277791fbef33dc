/*
 * Pairs an integer id with an eOperationEmailAccountUpdateExchange state, carried as an ePayload.
 */
package com.app.stealthmail.api.controls.accounts.operations

import com.app.stealthmail.events.ui.ePayload

class
eEmailAccountUpdateExchangeStateUpdate(
    val id : Int,
    val state: eOperationEmailAccountUpdateExchange.eState
    ) : ePayload {
        ;
}
