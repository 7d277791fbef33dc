/*
 * Carries an eOperationEmailLoad state change for an id as an ePayload.
 */
package com.app.stealthmail.api.controls.email.email_loader.operation

import com.app.stealthmail.events.ui.ePayload

class eEmailLoadStateUpdate(
        val id: Int,
        val state: eOperationEmailLoad.eState
) : ePayload
