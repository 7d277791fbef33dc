/*
 * Event payload pairing a link-check operation id with the state it just entered.
 */
package com.app.stealthmail.api.controls.email.email_loader.operation.sub_operations

import com.app.stealthmail.events.ui.ePayload

class eEmailLoadLinkCheckStateUpdate(val id: Int, val state: eOperationEmailLoadLinkCheck.eState)
    : ePayload {
}
