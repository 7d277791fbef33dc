/*
 * Pairs an integer id with an eOperationEmailAccountCreate state, carried as an ePayload.
 */
package com.app.stealthmail.api.controls.accounts.operations

import com.app.stealthmail.events.ui.ePayload

class
eEmailAccountCreateStateUpdate(
    val id : Int,
    val state: eOperationEmailAccountCreate.eState
    ) : ePayload {
        ;
}
