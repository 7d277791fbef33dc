/*
 * Lists the outcomes of starting a resource upload for an outgoing email, and gives each outcome a
 * fixed integer code: 0 for SUCCESS and -1 to -11 for the failures. FromValue turns a code
 * received as a plain Int back into an entry. The IntDef annotation lists the same twelve codes so
 * lint can check arguments. The code constants are private to the enum, so outside callers cannot
 * name them and pass raw integers to FromValue instead.
 */
package com.app.stealthmail.api.controls.email.email_send.enums

import androidx.annotation.IntDef
import kotlin.jvm.JvmStatic

enum class eEmailSenderResourceUploadStartFailReason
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
        // The codes do not follow the order of declaration. SUCCESS is declared last (ordinal 11)
        // but has code 0, and FAIL_BY_UNKNOWN_INTERNAL_USER_IN_ADDRESSEE is declared first
        // (ordinal 0) but has code -11. An ordinal therefore cannot stand in for one of these
        // codes.
        private const val VALUE_SUCCESS: Int = 0
        private const val VALUE_FAIL_TO_CREATE_LOCAL_RESOURCE: Int = -1
        private const val VALUE_FAIL_TO_CREATE_SERVER_RESOURCE: Int = -2
        private const val VALUE_FAIL_BY_INVALID_ADDRESSEE: Int = -3
        private const val VALUE_FAIL_BY_READ_ONLY_MODE: Int = -4
        private const val VALUE_FAIL_SRC_FILE_INACCESSIBLE: Int = -5
        private const val VALUE_FAIL_BY_SERVICE_HAS_NO_RIGHTS: Int = -6
        private const val VALUE_FAIL_BY_SERVICE_SENDER_MISMATCH: Int = -7
        private const val VALUE_FAIL_BY_SERVICE_RESOURCE_NOT_FOUND: Int = -8
        private const val VALUE_FAIL_BY_SERVICE_TEMPORARY_INVALID: Int = -9
        private const val VALUE_FAIL_BY_UNKNOWN_EXTERNAL_USER_IN_ADDRESSEE: Int = -10
        private const val VALUE_FAIL_BY_UNKNOWN_INTERNAL_USER_IN_ADDRESSEE: Int = -11

        @JvmStatic
        fun FromValue(
            @eEmailSenderResourceUploadStartFailReasonValue _value: Int
        ) : eEmailSenderResourceUploadStartFailReason {
            // Each of the twelve codes maps to exactly one entry. An unlisted code such as 1 or
            // -12 throws IllegalArgumentException, while the state and result enums in this
            // package fall back to a default.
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
                else -> throw IllegalArgumentException("Can't convert _value/$_value to eEmailSenderResourceUploadStartFailReason")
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
    // RUNTIME retention keeps the annotation visible to reflection. The IntDef check itself runs
    // at build time and cannot stop a bad Int at runtime, which is why FromValue needs its
    // throwing branch.
    annotation class eEmailSenderResourceUploadStartFailReasonValue
}
