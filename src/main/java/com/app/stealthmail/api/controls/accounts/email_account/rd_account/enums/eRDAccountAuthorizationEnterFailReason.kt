/*
 * Describes the outcome of entering an account authorization. FromValue decodes an integer code
 * into one of 21 enum values, and Lcz turns a value into user-facing text through eLczTokens.
 * Codes are contiguous, with 0 for success and -1 to -20 for failures. Conversion runs one way,
 * from code to enum, since the constants are private and no method here returns them. Lcz takes an
 * email address and a service name, and forwards them only to the tokens that are called with
 * arguments.
 */
package com.app.stealthmail.api.controls.accounts.email_account.rd_account.enums

import androidx.annotation.IntDef
import com.app.stealthmail.api.controls.localization.eLczTokens

/**
 * Entry order differs from the code order below (SUCCESS is declared last yet has code 0), so
 * neither ordinal nor position may stand in for the integer code.
 */
enum class eRDAccountAuthorizationEnterFailReason {
    FAIL_BY_SERVICE_READ_ONLY_MODE,
    FAIL_BY_LICENSE_LIMIT_REACHED,
    FAIL_BY_SERVICE_OBSOLETE,
    FAIL_BY_SERVICE_BLOCKED,
    FAIL_BY_SERVICE_NOT_FOUND,
    FAIL_BY_SERVICE_TEMPORARY_UNAVAILABLE,
    FAIL_BY_SERVICE_NAME_INVALID,
    FAIL_BY_VERSION_NOT_SUPPORTED,
    FAIL_BY_USER_DEVICE_BLOCKED,
    FAIL_BY_USER_DEVICES_LIMIT_REACHED,
    FAIL_BY_USER_ANTI_BRUTE_FORCE_CHECK_NOT_ALLOWED,
    FAIL_BY_USER_GENERATE_KEY_CLIENT,
    FAIL_BY_USER_NOT_FOUND,
    FAIL_BY_USER_PHONE_NUMBER_INVALID,
    FAIL_BY_USER_COUNTRY_CODE_NOT_SUPPORTED,
    FAIL_BY_USER_PHONE_NUMBER_FIXED_LINE,
    FAIL_BY_USER_NOT_REGISTERED,
    FAIL_BY_USER_BLOCKED,
    FAIL_BY_USER_DEVICE_INVALID,
    FAIL_BY_USER_CANCELED,
    SUCCESS,;

    /**
     * Lint-only constraint on FromValue's argument. With RUNTIME retention it is also visible by
     * reflection, but nothing here checks it when the method runs.
     */
    @IntDef(value = [VALUE_SUCCESS, VALUE_FAIL_BY_USER_CANCELED, VALUE_FAIL_BY_USER_BLOCKED, VALUE_FAIL_BY_USER_DEVICE_INVALID,
    VALUE_FAIL_BY_USER_PHONE_NUMBER_FIXED_LINE, VALUE_FAIL_BY_USER_COUNTRY_CODE_NOT_SUPPORTED,
    VALUE_FAIL_BY_USER_PHONE_NUMBER_INVALID, VALUE_FAIL_BY_USER_NOT_FOUND, VALUE_FAIL_BY_USER_GENERATE_KEY_CLIENT,
    VALUE_FAIL_BY_USER_ANTI_BRUTE_FORCE_CHECK_NOT_ALLOWED, VALUE_FAIL_BY_USER_DEVICES_LIMIT_REACHED,
    VALUE_FAIL_BY_USER_DEVICE_BLOCKED, VALUE_FAIL_BY_VERSION_NOT_SUPPORTED,
    VALUE_FAIL_BY_SERVICE_NAME_INVALID, VALUE_FAIL_BY_SERVICE_TEMPORARY_UNAVAILABLE,
    VALUE_FAIL_BY_SERVICE_NOT_FOUND, VALUE_FAIL_BY_SERVICE_BLOCKED,
    VALUE_FAIL_BY_SERVICE_OBSOLETE, VALUE_FAIL_BY_LICENSE_LIMIT_REACHED,
    VALUE_FAIL_BY_SERVICE_READ_ONLY_MODE]
    )
    @Retention(AnnotationRetention.RUNTIME)
    annotation class eRDAccountAuthorizationEnterFailReasonValue()

    companion object {
        /**
         * Zero is the only non-failure code in this enum.
         */
        private const val VALUE_SUCCESS = 0

        /**
         * Failure codes start at -1 and descend by one to -20. A new reason needs a fresh
         * constant, an enum entry, a FromValue branch and a Lcz branch.
         */
        private const val VALUE_FAIL_BY_USER_CANCELED = -1
        private const val VALUE_FAIL_BY_USER_DEVICE_INVALID = -2
        private const val VALUE_FAIL_BY_USER_BLOCKED = -3
        private const val VALUE_FAIL_BY_USER_NOT_REGISTERED = -4
        private const val VALUE_FAIL_BY_USER_PHONE_NUMBER_FIXED_LINE = -5
        private const val VALUE_FAIL_BY_USER_COUNTRY_CODE_NOT_SUPPORTED = -6
        private const val VALUE_FAIL_BY_USER_PHONE_NUMBER_INVALID = -7
        private const val VALUE_FAIL_BY_USER_NOT_FOUND = -8
        private const val VALUE_FAIL_BY_USER_GENERATE_KEY_CLIENT = -9
        private const val VALUE_FAIL_BY_USER_ANTI_BRUTE_FORCE_CHECK_NOT_ALLOWED = -10
        private const val VALUE_FAIL_BY_USER_DEVICES_LIMIT_REACHED = -11
        private const val VALUE_FAIL_BY_USER_DEVICE_BLOCKED = -12
        private const val VALUE_FAIL_BY_VERSION_NOT_SUPPORTED = -13
        private const val VALUE_FAIL_BY_SERVICE_NAME_INVALID = -14
        private const val VALUE_FAIL_BY_SERVICE_TEMPORARY_UNAVAILABLE = -15
        private const val VALUE_FAIL_BY_SERVICE_NOT_FOUND = -16
        private const val VALUE_FAIL_BY_SERVICE_BLOCKED = -17
        private const val VALUE_FAIL_BY_SERVICE_OBSOLETE = -18
        private const val VALUE_FAIL_BY_LICENSE_LIMIT_REACHED = -19
        private const val VALUE_FAIL_BY_SERVICE_READ_ONLY_MODE = -20

        /**
         * Branch order in the when does not matter because every constant is distinct.
         * FromValue(-2) reaches FAIL_BY_USER_DEVICE_INVALID at the final branch, and
         * FromValue(-21) or FromValue(1) throws IllegalArgumentException.
         */
        @JvmStatic
        fun FromValue(@eRDAccountAuthorizationEnterFailReasonValue _value:Int) = when(_value)
        {
            VALUE_SUCCESS -> SUCCESS
            VALUE_FAIL_BY_USER_CANCELED -> FAIL_BY_USER_CANCELED
            VALUE_FAIL_BY_USER_BLOCKED -> FAIL_BY_USER_BLOCKED
            VALUE_FAIL_BY_USER_NOT_REGISTERED -> FAIL_BY_USER_NOT_REGISTERED
            VALUE_FAIL_BY_USER_PHONE_NUMBER_FIXED_LINE -> FAIL_BY_USER_PHONE_NUMBER_FIXED_LINE
            VALUE_FAIL_BY_USER_COUNTRY_CODE_NOT_SUPPORTED -> FAIL_BY_USER_COUNTRY_CODE_NOT_SUPPORTED
            VALUE_FAIL_BY_USER_PHONE_NUMBER_INVALID -> FAIL_BY_USER_PHONE_NUMBER_INVALID
            VALUE_FAIL_BY_USER_NOT_FOUND -> FAIL_BY_USER_NOT_FOUND
            VALUE_FAIL_BY_USER_GENERATE_KEY_CLIENT -> FAIL_BY_USER_GENERATE_KEY_CLIENT
            VALUE_FAIL_BY_USER_ANTI_BRUTE_FORCE_CHECK_NOT_ALLOWED -> FAIL_BY_USER_ANTI_BRUTE_FORCE_CHECK_NOT_ALLOWED
            VALUE_FAIL_BY_USER_DEVICES_LIMIT_REACHED -> FAIL_BY_USER_DEVICES_LIMIT_REACHED
            VALUE_FAIL_BY_USER_DEVICE_BLOCKED -> FAIL_BY_USER_DEVICE_BLOCKED
            VALUE_FAIL_BY_VERSION_NOT_SUPPORTED -> FAIL_BY_VERSION_NOT_SUPPORTED
            VALUE_FAIL_BY_SERVICE_NAME_INVALID -> FAIL_BY_SERVICE_NAME_INVALID
            VALUE_FAIL_BY_SERVICE_TEMPORARY_UNAVAILABLE -> FAIL_BY_SERVICE_TEMPORARY_UNAVAILABLE
            VALUE_FAIL_BY_SERVICE_NOT_FOUND -> FAIL_BY_SERVICE_NOT_FOUND
            VALUE_FAIL_BY_SERVICE_BLOCKED -> FAIL_BY_SERVICE_BLOCKED
            VALUE_FAIL_BY_SERVICE_OBSOLETE -> FAIL_BY_SERVICE_OBSOLETE
            VALUE_FAIL_BY_LICENSE_LIMIT_REACHED -> FAIL_BY_LICENSE_LIMIT_REACHED
            VALUE_FAIL_BY_SERVICE_READ_ONLY_MODE -> FAIL_BY_SERVICE_READ_ONLY_MODE
            VALUE_FAIL_BY_USER_DEVICE_INVALID -> FAIL_BY_USER_DEVICE_INVALID
            else -> throw IllegalArgumentException("Can't convert $_value to eRDAccountAuthorizationEnterFailReason")
        }
    }

    /**
     * The when has no else, so it must name every entry, and adding an enum value without a branch
     * here fails to compile. Each branch calls Get on a token with zero, one or two arguments.
     */
    fun Lcz(_emailAddress: String?, _serviceName: String?) = when(this)
    {
        FAIL_BY_SERVICE_READ_ONLY_MODE -> eLczTokens.Error.RD_ACCOUNT_ENTER_FAIL_BY_SERVICE_READ_ONLY_MODE.Get()
        FAIL_BY_LICENSE_LIMIT_REACHED -> eLczTokens.Error.RD_ACCOUNT_ENTER_FAIL_BY_LICENSE_LIMIT_REACHED.Get()
        FAIL_BY_SERVICE_OBSOLETE -> eLczTokens.Error.RD_ACCOUNT_ENTER_FAIL_BY_SERVICE_OBSOLETE.Get()
        FAIL_BY_SERVICE_BLOCKED -> eLczTokens.Error.RD_ACCOUNT_ENTER_FAIL_BY_SERVICE_BLOCKED.Get()
        FAIL_BY_SERVICE_NOT_FOUND -> eLczTokens.Error.RD_ACCOUNT_ENTER_FAIL_BY_SERVICE_NOT_FOUND.Get()
        // From this branch down, the token names drop the BY_ that the enum names carry, so token
        // names and entry names do not match one to one.
        FAIL_BY_SERVICE_TEMPORARY_UNAVAILABLE -> eLczTokens.Error.RD_ACCOUNT_ENTER_FAIL_SERVICE_TEMPORARY_UNAVAILABLE.Get()
        FAIL_BY_SERVICE_NAME_INVALID -> eLczTokens.Error.RD_ACCOUNT_ENTER_FAIL_SERVICE_NAME_INVALID.Get()
        FAIL_BY_VERSION_NOT_SUPPORTED -> eLczTokens.Error.RD_ACCOUNT_ENTER_FAIL_VERSION_NOT_SUPPORTED.Get()
        FAIL_BY_USER_DEVICE_BLOCKED -> eLczTokens.Error.RD_ACCOUNT_ENTER_FAIL_USER_DEVICE_BLOCKED.Get()
        // Only this token receives just the email address; the service name is not passed.
        FAIL_BY_USER_DEVICES_LIMIT_REACHED -> eLczTokens.Error.RD_ACCOUNT_ENTER_FAIL_USER_DEVICES_LIMIT_REACHED.Get(_emailAddress)
        FAIL_BY_USER_ANTI_BRUTE_FORCE_CHECK_NOT_ALLOWED -> eLczTokens.Error.RD_ACCOUNT_ENTER_FAIL_USER_ANTI_BRUTE_FORCE_CHECK_NOT_ALLOWED.Get()
        FAIL_BY_USER_GENERATE_KEY_CLIENT -> eLczTokens.Error.RD_ACCOUNT_ENTER_FAIL_USER_GENERATE_KEY_CLIENT.Get()
        // These user-level tokens take both values, email address first and service name second.
        FAIL_BY_USER_NOT_FOUND -> eLczTokens.Error.RD_ACCOUNT_ENTER_FAIL_USER_NOT_FOUND.Get(_emailAddress, _serviceName)
        FAIL_BY_USER_PHONE_NUMBER_INVALID -> eLczTokens.Error.RD_ACCOUNT_ENTER_FAIL_USER_PHONE_NUMBER_INVALID.Get(_emailAddress, _serviceName)
        FAIL_BY_USER_COUNTRY_CODE_NOT_SUPPORTED -> eLczTokens.Error.RD_ACCOUNT_ENTER_FAIL_USER_COUNTRY_CODE_NOT_SUPPORTED.Get(_emailAddress, _serviceName)
        FAIL_BY_USER_PHONE_NUMBER_FIXED_LINE -> eLczTokens.Error.RD_ACCOUNT_ENTER_FAIL_USER_COUNTRY_CODE_NOT_SUPPORTED.Get(_emailAddress, _serviceName)
        // This reason and FAIL_BY_USER_CANCELED yield an empty string instead of any token text.
        FAIL_BY_USER_NOT_REGISTERED -> ""
        FAIL_BY_USER_BLOCKED -> eLczTokens.Error.RD_ACCOUNT_ENTER_FAIL_USER_BLOCKED.Get(_emailAddress, _serviceName)
        FAIL_BY_USER_DEVICE_INVALID -> eLczTokens.Error.RD_ACCOUNT_ENTER_FAIL_USER_DEVICE_INVALID.Get()
        FAIL_BY_USER_CANCELED -> ""
        // SUCCESS reads from the General token group, not from Error like every other lookup here.
        SUCCESS -> eLczTokens.General.SUCCESS.Get()
    }
}
