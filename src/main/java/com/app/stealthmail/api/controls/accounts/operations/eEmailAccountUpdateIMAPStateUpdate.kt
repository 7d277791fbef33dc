/*
 * Pairs an integer id with an eOperationEmailAccountUpdateIMAP state, carried as an ePayload.
 */
package com.app.stealthmail.api.controls.accounts.operations

import com.app.stealthmail.events.ui.ePayload

class
eEmailAccountUpdateIMAPStateUpdate(
    val id : Int,
    val state: eOperationEmailAccountUpdateIMAP.eState
    ) : ePayload {
        ;
}
