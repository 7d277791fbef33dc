/*
 * Lists the four ways a send can start, and Lcz maps each one to its localized label from
 * eLczTokens.General.
 */
package com.app.stealthmail.api.controls.email.email_send.enums

import com.app.stealthmail.api.controls.localization.eLczTokens

enum class eEmailSenderType {
    COMPOSE_NEW_EMAIL, REPLY, REPLY_ALL, FORWARD;

    fun Lcz(): String = when (this) {
        COMPOSE_NEW_EMAIL -> eLczTokens.General.COMPOSE.Get()
        REPLY -> eLczTokens.General.REPLY.Get()
        REPLY_ALL -> eLczTokens.General.REPLY_ALL.Get()
        FORWARD -> eLczTokens.General.FORWARD.Get()
    }
}
