/*
 * Represents how an attachment to an outgoing message progresses, decoding the integer codes 0 to
 * 7 and supplying display text. The entries follow the upload path: starting, caching, uploading,
 * then uploaded or failed, with cancelling and cancelled as the other way it ends.
 */
package com.app.stealthmail.api.controls.email.email_send.enums

import androidx.annotation.IntDef
import com.app.stealthmail.api.controls.localization.eLczTokens

enum class eEmailSenderAttachmentState {
    UNKNOWN,
    STARTING,
    CACHING,
    UPLOADING,
    UPLOADED,
    FAIL,
    CANCELLING,
    CANCELLED
    ;

    @IntDef(
        VALUE_UNKNOWN,
        VALUE_STARTING,
        VALUE_CACHING,
        VALUE_UPLOADING,
        VALUE_UPLOADED,
        VALUE_FAIL,
        VALUE_CANCELLING,
        VALUE_CANCELLED
    )
    @Retention(AnnotationRetention.RUNTIME)
    annotation class eEmailSenderAttachmentStateValue

    companion object {
        private const val VALUE_UNKNOWN = 0
        private const val VALUE_STARTING = 1
        private const val VALUE_CACHING = 2
        private const val VALUE_UPLOADING = 3
        private const val VALUE_UPLOADED = 4
        private const val VALUE_FAIL = 5
        private const val VALUE_CANCELLING = 6
        private const val VALUE_CANCELLED = 7

        @JvmStatic
        fun FromValue(@eEmailSenderAttachmentStateValue _value: Int) : eEmailSenderAttachmentState {
            // An unknown code, for example 8, becomes UNKNOWN instead of throwing.
            return when (_value) {
                VALUE_UNKNOWN -> UNKNOWN
                VALUE_STARTING -> STARTING
                VALUE_CACHING -> CACHING
                VALUE_UPLOADING -> UPLOADING
                VALUE_UPLOADED -> UPLOADED
                VALUE_FAIL -> FAIL
                VALUE_CANCELLING -> CANCELLING
                VALUE_CANCELLED -> CANCELLED

                else -> UNKNOWN
            }
        }
    }

    fun Lcz() : String? {
        // This when has no else, so the compiler requires a branch for every entry and a new entry
        // fails to compile until one is added. Only CACHING, UPLOADING, UPLOADED and FAIL return
        // text; the other states return null.
        return when (this) {
            UNKNOWN -> null

            STARTING -> null

            CACHING -> eLczTokens.Email.EMAIL_SEND_ATTACHMENT_STATE_CACHING.Get()

            UPLOADING -> eLczTokens.Email.EMAIL_SEND_ATTACHMENT_STATE_UPLOADING.Get()

            UPLOADED -> eLczTokens.Email.EMAIL_SEND_ATTACHMENT_STATE_UPLOADED.Get()

            FAIL -> eLczTokens.Email.EMAIL_SEND_ATTACHMENT_STATE_FAIL.Get()

            CANCELLING -> null

            CANCELLED -> null
        }
    }
}
