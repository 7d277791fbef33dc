/*
 * Carries a change in an email loader's eEmailLoaderEmailState, keyed by an integer id, as an
 * ePayload.
 */
package com.app.stealthmail.api.controls.email.email_loader.operation

import com.app.stealthmail.api.controls.email.email_loader.enums.eEmailLoaderEmailState
import com.app.stealthmail.events.ui.ePayload

class eEmailLoadNativeLoaderStateUpdate(
        val id: Int,
        val state: eEmailLoaderEmailState
) : ePayload
