/*
 * Pairs an integer id with an eOperationEmailAccountCreateIMAP state, carried as an ePayload.
 */
package com.app.stealthmail.api.controls.accounts.operations

import com.app.stealthmail.events.ui.ePayload

class eEmailAccountCreateIMAPStateUpdate(
    val id : Int,
    val state: eOperationEmailAccountCreateIMAP.eState
    ) : ePayload {
        ;
}
