/*
 * Payload that carries only an operation id through the UI event system.
 */
package com.app.stealthmail.api.controls.accounts.operations

import com.app.stealthmail.events.ui.ePayload

class eRestartEmailAccountAddForOperation(

    val id : Int

) : ePayload
{
}
