/*
 * Event payload carrying only an email loader id.
 */
package com.app.stealthmail.api.controls.email.email_loader.types

import com.app.stealthmail.events.ui.ePayload

class eEmailLoaderIdPayload(
    val emailLoaderId: Int
): ePayload
