/*
 * Event payload pairing a connection-check operation id with the state it just entered.
 */
package com.app.stealthmail.api.controls.email.email_loader.operation.sub_operations

import com.app.stealthmail.events.ui.ePayload

class eEmailLoadConnectionCheckStateUpdate(val id: Int, val state: eOperationEmailLoadConnectionCheck.eState)
    : ePayload {
}
