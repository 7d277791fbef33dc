/*
 * Event payload pairing an id with the state an eOperationEmailLoadSMAccountPrepare just entered.
 */
package com.app.stealthmail.api.controls.email.email_loader.operation.sub_operations

import com.app.stealthmail.events.ui.ePayload

class eEmailLoadSMAccountPrepareStateUpdate (val id: Int, val state: eOperationEmailLoadSMAccountPrepare.eState)
    : ePayload {
}
