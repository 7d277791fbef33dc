/*
 * Pairs an integer id with an eOperationEmailAccountCreateOAuth state, carried as an ePayload.
 */
package com.app.stealthmail.api.controls.accounts.operations

import com.app.stealthmail.events.ui.ePayload

class eEmailAccountCreateOAuthStateUpdate(
    val id : Int,
    val state: eOperationEmailAccountCreateOAuth.eState
    ) : ePayload {
        ;
}
