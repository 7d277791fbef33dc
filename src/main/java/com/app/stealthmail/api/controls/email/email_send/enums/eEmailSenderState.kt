/*
 * Names the stages an email passes through while it is sent, from START and EDIT through the
 * uploads and delay-recall setup to EMAIL_SENT, CANCELLED or FAIL. The stages carry the integer
 * codes 0 to 9. FromValue decodes a received code, and Lcz supplies display text for the
 * uploading, sending and sent stages. The enum implements ePayload, so a state can be passed
 * wherever that type is expected.
 */
package com.app.stealthmail.api.controls.email.email_send.enums

import androidx.annotation.IntDef
import com.app.stealthmail.api.controls.localization.eLczTokens
import com.app.stealthmail.events.ui.ePayload
import kotlin.jvm.JvmStatic

enum class eEmailSenderState : ePayload
{
    START,
    EDIT,
    UPLOADING_ATTACHMENTS,
    UPLOADING_CONTENT,
    DELAY_RECALL_SETUP,
    EMAIL_SENDING,
    EMAIL_SENT,
    CANCELLING,
    CANCELLED,
    FAIL;

    // Value constants
    companion object
    {
        // Here each code equals the entry's ordinal, 0 for START up to 9 for FAIL. An entry added
        // mid-list would shift the ordinals but not these constants, so the two would no longer
        // match.
        const val VALUE_START: Int = 0
        const val VALUE_EDIT: Int = 1
        const val VALUE_UPLOADING_ATTACHMENTS: Int = 2
        const val VALUE_UPLOADING_CONTENT: Int = 3
        const val VALUE_DELAY_RECALL_SETUP: Int = 4
        const val VALUE_EMAIL_SENDING: Int = 5
        const val VALUE_EMAIL_SENT: Int = 6
        const val VALUE_CANCELLING: Int = 7
        const val VALUE_CANCELLED: Int = 8
        const val VALUE_FAIL: Int = 9

        @JvmStatic
        fun FromValue(
            @eEmailSenderStateValue _value: Int
        ) : eEmailSenderState
        {
            // Any code outside 0..9, such as 10 or -1, decodes to FAIL.
            return when (_value)
            {
                VALUE_CANCELLED -> CANCELLED
                VALUE_CANCELLING -> CANCELLING
                VALUE_DELAY_RECALL_SETUP -> DELAY_RECALL_SETUP
                VALUE_EDIT -> EDIT
                VALUE_EMAIL_SENDING -> EMAIL_SENDING
                VALUE_EMAIL_SENT -> EMAIL_SENT
                VALUE_FAIL -> FAIL
                VALUE_START -> START
                VALUE_UPLOADING_ATTACHMENTS -> UPLOADING_ATTACHMENTS
                VALUE_UPLOADING_CONTENT -> UPLOADING_CONTENT
                else -> FAIL
            }
        }
    }

    // Annotation for the accepted values
    @Retention(AnnotationRetention.RUNTIME)
    @IntDef(
        VALUE_START,
        VALUE_EDIT,
        VALUE_UPLOADING_ATTACHMENTS,
        VALUE_UPLOADING_CONTENT,
        VALUE_DELAY_RECALL_SETUP,
        VALUE_EMAIL_SENDING,
        VALUE_EMAIL_SENT,
        VALUE_CANCELLING,
        VALUE_CANCELLED,
        VALUE_FAIL
    )
    annotation class eEmailSenderStateValue

    // GUI methods
    fun Lcz() : String?
    {
        // The text starts as null and is set only for UPLOADING_ATTACHMENTS, UPLOADING_CONTENT,
        // EMAIL_SENDING and EMAIL_SENT. Every other state, for example EDIT, CANCELLED or FAIL,
        // returns null, so callers must handle a missing label.
        var _lczText: String? = null

        when (this)
        {
            UPLOADING_ATTACHMENTS ->
            {
                _lczText = eLczTokens.Email.EMAIL_SEND_SENDING_STATE_UPLOADING_ATTACHMENTS.Get()
            }
            UPLOADING_CONTENT ->
            {
                _lczText = eLczTokens.Email.EMAIL_SEND_SENDING_STATE_UPLOADING_CONTENT.Get()
            }
            EMAIL_SENDING ->
            {
                _lczText = eLczTokens.Email.EMAIL_SEND_SENDING_STATE_EMAIL_SENDING.Get()
            }
            EMAIL_SENT ->
            {
                _lczText = eLczTokens.Email.EMAIL_SEND_SENDING_STATE_EMAIL_SENT.Get()
            }
            else ->
            {
            }
        }
        return _lczText
    }
}
