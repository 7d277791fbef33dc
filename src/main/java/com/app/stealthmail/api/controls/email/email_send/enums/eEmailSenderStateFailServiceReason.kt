/*
 * Lists the service-side and local reasons a send failed, using the same twelve codes as
 * eEmailSenderResourceUploadStartFailReason: 0 for SUCCESS and -1 to -11 for failures. FromValue
 * decodes a received code and throws on anything else. The constants here are public, so other
 * code can compare raw codes directly. Lcz reduces the reasons to three user-facing messages: a
 * generic internal error, a temporary service outage, or an invalid addressee.
 */
package com.app.stealthmail.api.controls.email.email_send.enums

import androidx.annotation.IntDef
import com.app.stealthmail.api.controls.localization.eLczTokens
import kotlin.jvm.JvmStatic

enum class eEmailSenderStateFailServiceReason
{
    /**
     * Invalid addressee - reject to send
     */
    FAIL_BY_UNKNOWN_INTERNAL_USER_IN_ADDRESSEE,
    FAIL_BY_UNKNOWN_EXTERNAL_USER_IN_ADDRESSEE,

    /**
     * This reason signals server is unavailable.
     */
    FAIL_BY_SERVICE_TEMPORARY_INVALID,

    /**
     * It means internal (service or local client) error.
     */
    FAIL_BY_SERVICE_RESOURCE_NOT_FOUND,
    FAIL_BY_SERVICE_SENDER_MISMATCH,
    FAIL_BY_SERVICE_HAS_NO_RIGHTS,
    FAIL_SRC_FILE_INACCESSIBLE,

    FAIL_BY_READ_ONLY_MODE,

    /**
     * Invalid addressee - reject to send
     */
    FAIL_BY_INVALID_ADDRESSEE,

    /**
     * It means error on server side when the server is incapable to create new server-side resource based
     * on uploaded details.
     */
    FAIL_TO_CREATE_SERVER_RESOURCE,
    FAIL_TO_CREATE_LOCAL_RESOURCE,

    /**
     * Success
     */
    SUCCESS;

    // Value constants
    companion object
    {
        // These values match eEmailSenderResourceUploadStartFailReason entry for entry, so a code
        // from one enum decodes to the same-named entry in the other. The two lists are separate
        // definitions, though, and editing one does not change the other. As in that enum, SUCCESS
        // is declared last but has code 0.
        const val VALUE_SUCCESS: Int = 0
        const val VALUE_FAIL_TO_CREATE_LOCAL_RESOURCE: Int = -1
        const val VALUE_FAIL_TO_CREATE_SERVER_RESOURCE: Int = -2
        const val VALUE_FAIL_BY_INVALID_ADDRESSEE: Int = -3
        const val VALUE_FAIL_BY_READ_ONLY_MODE: Int = -4
        const val VALUE_FAIL_SRC_FILE_INACCESSIBLE: Int = -5
        const val VALUE_FAIL_BY_SERVICE_HAS_NO_RIGHTS: Int = -6
        const val VALUE_FAIL_BY_SERVICE_SENDER_MISMATCH: Int = -7
        const val VALUE_FAIL_BY_SERVICE_RESOURCE_NOT_FOUND: Int = -8
        const val VALUE_FAIL_BY_SERVICE_TEMPORARY_INVALID: Int = -9
        const val VALUE_FAIL_BY_UNKNOWN_EXTERNAL_USER_IN_ADDRESSEE: Int = -10
        const val VALUE_FAIL_BY_UNKNOWN_INTERNAL_USER_IN_ADDRESSEE: Int = -11

        @JvmStatic
        fun FromValue(
            @eEmailSenderStateFailServiceReasonValue _value: Int
        ) : eEmailSenderStateFailServiceReason
        {
            // A code outside 0..-11, for example 1 or -12, throws IllegalArgumentException with
            // the bad value in its message. Callers that decode codes from elsewhere get this
            // exception instead of a default entry.
            return when (_value)
            {
                VALUE_SUCCESS -> SUCCESS
                VALUE_FAIL_BY_READ_ONLY_MODE -> FAIL_BY_READ_ONLY_MODE
                VALUE_FAIL_TO_CREATE_LOCAL_RESOURCE -> FAIL_TO_CREATE_LOCAL_RESOURCE
                VALUE_FAIL_TO_CREATE_SERVER_RESOURCE -> FAIL_TO_CREATE_SERVER_RESOURCE
                VALUE_FAIL_BY_INVALID_ADDRESSEE -> FAIL_BY_INVALID_ADDRESSEE
                VALUE_FAIL_SRC_FILE_INACCESSIBLE -> FAIL_SRC_FILE_INACCESSIBLE
                VALUE_FAIL_BY_SERVICE_HAS_NO_RIGHTS -> FAIL_BY_SERVICE_HAS_NO_RIGHTS
                VALUE_FAIL_BY_SERVICE_SENDER_MISMATCH -> FAIL_BY_SERVICE_SENDER_MISMATCH
                VALUE_FAIL_BY_SERVICE_RESOURCE_NOT_FOUND -> FAIL_BY_SERVICE_RESOURCE_NOT_FOUND
                VALUE_FAIL_BY_SERVICE_TEMPORARY_INVALID -> FAIL_BY_SERVICE_TEMPORARY_INVALID
                VALUE_FAIL_BY_UNKNOWN_EXTERNAL_USER_IN_ADDRESSEE -> FAIL_BY_UNKNOWN_EXTERNAL_USER_IN_ADDRESSEE
                VALUE_FAIL_BY_UNKNOWN_INTERNAL_USER_IN_ADDRESSEE -> FAIL_BY_UNKNOWN_INTERNAL_USER_IN_ADDRESSEE
                else -> throw IllegalArgumentException("Can't convert _value/$_value to eEmailSenderStateFailServiceReason")
            }
        }
    }

    // Annotation for the accepted values
    @Retention(AnnotationRetention.RUNTIME)
    @IntDef(
        VALUE_SUCCESS,
        VALUE_FAIL_TO_CREATE_LOCAL_RESOURCE,
        VALUE_FAIL_TO_CREATE_SERVER_RESOURCE,
        VALUE_FAIL_BY_INVALID_ADDRESSEE,
        VALUE_FAIL_BY_READ_ONLY_MODE,
        VALUE_FAIL_SRC_FILE_INACCESSIBLE,
        VALUE_FAIL_BY_SERVICE_HAS_NO_RIGHTS,
        VALUE_FAIL_BY_SERVICE_SENDER_MISMATCH,
        VALUE_FAIL_BY_SERVICE_RESOURCE_NOT_FOUND,
        VALUE_FAIL_BY_SERVICE_TEMPORARY_INVALID,
        VALUE_FAIL_BY_UNKNOWN_EXTERNAL_USER_IN_ADDRESSEE,
        VALUE_FAIL_BY_UNKNOWN_INTERNAL_USER_IN_ADDRESSEE
    )
    annotation class eEmailSenderStateFailServiceReasonValue

    // GUI methods
    fun Lcz() : String?
    {
        var _lczText: String? = null

        when (this)
        {
            // Nine reasons share the generic internal-error text. This includes both unknown-user
            // addressee reasons, which therefore do not show the invalid-addressee message given
            // to FAIL_BY_INVALID_ADDRESSEE.
            FAIL_BY_UNKNOWN_INTERNAL_USER_IN_ADDRESSEE,
            FAIL_BY_UNKNOWN_EXTERNAL_USER_IN_ADDRESSEE,
            FAIL_BY_SERVICE_RESOURCE_NOT_FOUND,
            FAIL_BY_SERVICE_SENDER_MISMATCH,
            FAIL_BY_SERVICE_HAS_NO_RIGHTS,
            FAIL_SRC_FILE_INACCESSIBLE,
            FAIL_BY_READ_ONLY_MODE,
            FAIL_TO_CREATE_SERVER_RESOURCE,
            FAIL_TO_CREATE_LOCAL_RESOURCE ->
            {
                _lczText = eLczTokens.Error.ERROR_EMAIL_SENDING_INTERNAL_ERROR.Get()
            }
            // FAIL_BY_SERVICE_TEMPORARY_INVALID is the only reason that gets the
            // service-temporarily-unavailable text.
            FAIL_BY_SERVICE_TEMPORARY_INVALID ->
            {
                _lczText = eLczTokens.Error.ERROR_EMAIL_SENDING_SERVICE_TEMPORARY_UNAVAILABLE.Get()
            }
            FAIL_BY_INVALID_ADDRESSEE ->
            {
                _lczText = eLczTokens.Error.ERROR_EMAIL_SENDING_INVALID_ADDRESSEE.Get()
            }
            else ->
            {
            }
        }
        // SUCCESS is the only entry that reaches the empty else branch, so it returns null.
        // Callers that display this text must handle null.
        return _lczText
    }
}
