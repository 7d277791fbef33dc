/*
 * Lists the reasons an email send failed, gives them the integer codes 0 to 6, and decodes a
 * received Int with FromValue, using UNDEFINED as the catch-all.
 */
package com.app.stealthmail.api.controls.email.email_send.enums

import androidx.annotation.IntDef
import kotlin.jvm.JvmStatic

enum class eEmailSenderStateFailReason
{
    // UNDEFINED has no code of its own. It is what FromValue returns for any code outside 0..6.
    UNDEFINED,
    FAIL_BY_SERVICE,
    FAIL_BY_SET_DELAY_RECALL,
    FAIL_BY_SENDER,
    FAIL_BY_SENDER_TIMEOUT,
    FAIL_BY_SENDER_UNAUTHORIZED,
    FAIL_BY_SENDER_INSUFFICIENT_PERMISSION,
    FAIL_BY_ATTACHMENTS;

    // Value constants
    companion object
    {
        // The codes are one less than the ordinals because UNDEFINED is declared first.
        // FAIL_BY_SERVICE has ordinal 1 but code 0, and FAIL_BY_ATTACHMENTS has ordinal 7 but code
        // 6.
        const val VALUE_FAIL_BY_SERVICE: Int = 0
        const val VALUE_FAIL_BY_SET_DELAY_RECALL: Int = 1
        const val VALUE_FAIL_BY_SENDER: Int = 2
        const val VALUE_FAIL_BY_SENDER_TIMEOUT: Int = 3
        const val VALUE_FAIL_BY_SENDER_UNAUTHORIZED: Int = 4
        const val VALUE_FAIL_BY_SENDER_INSUFFICIENT_PERMISSION: Int = 5
        const val VALUE_FAIL_BY_ATTACHMENTS: Int = 6

        @JvmStatic
        fun FromValue(
            @eEmailSenderStateFailReasonValue _value: Int
        ) : eEmailSenderStateFailReason
        {
            // For example, 3 decodes to FAIL_BY_SENDER_TIMEOUT, while 7 or -1 decodes to
            // UNDEFINED. Unlike the service-reason decoder, this one never throws.
            return when (_value)
            {
                VALUE_FAIL_BY_SENDER -> FAIL_BY_SENDER
                VALUE_FAIL_BY_SENDER_INSUFFICIENT_PERMISSION -> FAIL_BY_SENDER_INSUFFICIENT_PERMISSION
                VALUE_FAIL_BY_SENDER_TIMEOUT -> FAIL_BY_SENDER_TIMEOUT
                VALUE_FAIL_BY_SENDER_UNAUTHORIZED -> FAIL_BY_SENDER_UNAUTHORIZED
                VALUE_FAIL_BY_SERVICE -> FAIL_BY_SERVICE
                VALUE_FAIL_BY_SET_DELAY_RECALL -> FAIL_BY_SET_DELAY_RECALL
                VALUE_FAIL_BY_ATTACHMENTS -> FAIL_BY_ATTACHMENTS
                else -> UNDEFINED
            }
        }
    }

    // Annotation for the accepted values
    @Retention(AnnotationRetention.RUNTIME)
    @IntDef(
        VALUE_FAIL_BY_SERVICE,
        VALUE_FAIL_BY_SET_DELAY_RECALL,
        VALUE_FAIL_BY_SENDER,
        VALUE_FAIL_BY_SENDER_TIMEOUT,
        VALUE_FAIL_BY_SENDER_UNAUTHORIZED,
        VALUE_FAIL_BY_SENDER_INSUFFICIENT_PERMISSION,
        VALUE_FAIL_BY_ATTACHMENTS
    )
    annotation class eEmailSenderStateFailReasonValue
}
