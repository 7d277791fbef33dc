/*
 * Lists the ways an email account settings update can fail, and turns integer codes back into
 * those reasons. The companion holds one private Int code per entry, numbered 0 to 18 in
 * declaration order. FromValue is the only way from a code to an entry, and it throws rather than
 * guess when a code is unknown.
 */
package com.app.stealthmail.api.controls.accounts.email_account.enums

/**
 * Entries are grouped by stage: NONE, the password check, then the IMAP, SMTP and EWS checks, and
 * last FAIL_DB_STORING. The codes below follow this same order.
 */
public enum class eEmailAccountSettingsUpdateFailReason {
    NONE,

    FAIL_PASSWORD_INVALID,

    FAIL_IMAP_SETTINGS_INVALID,
    FAIL_IMAP_UNKNOWN,
    FAIL_IMAP_CONNECT,
    FAIL_IMAP_BY_SERVICE,
    FAIL_IMAP_PASSWORD,

    FAIL_SMTP_SETTINGS_INVALID,
    FAIL_SMTP_UNKNOWN,
    FAIL_SMTP_CONNECT,
    FAIL_SMTP_BY_SERVICE,
    FAIL_SMTP_PASSWORD,

    FAIL_EWS_URL_INVALID,
    FAIL_EWS_LOGIN_INVALID,
    FAIL_EWS_UNKNOWN,
    FAIL_EWS_CONNECT,
    FAIL_EWS_BY_SERVICE,
    FAIL_EWS_LOGIN_OR_PASSWORD,

    FAIL_DB_STORING;

    /**
     * Runtime-retained marker for Int parameters that should hold one of the codes below.
     * FromValue's parameter carries it, but the marker has no checking logic of its own.
     */
    @Retention(AnnotationRetention.RUNTIME)
    public annotation class eEmailAccountSettingsUpdateFailReasonValue

    public companion object
    {
        // Codes are private, so callers can't name them. Each value equals the entry's ordinal,
        // but FromValue compares against these constants, not against ordinal. Reordering the
        // entries therefore leaves decoding unchanged as long as these numbers stay.
        private const val VALUE_NONE = 0

        private const val VALUE_FAIL_PASSWORD_INVALID = 1
        
        private const val VALUE_FAIL_IMAP_SETTINGS_INVALID = 2
        private const val VALUE_FAIL_IMAP_UNKNOWN = 3
        private const val VALUE_FAIL_IMAP_CONNECT = 4
        private const val VALUE_FAIL_IMAP_BY_SERVICE = 5
        private const val VALUE_FAIL_IMAP_PASSWORD = 6

        private const val VALUE_FAIL_SMTP_SETTINGS_INVALID = 7
        private const val VALUE_FAIL_SMTP_UNKNOWN = 8
        private const val VALUE_FAIL_SMTP_CONNECT = 9
        private const val VALUE_FAIL_SMTP_BY_SERVICE = 10
        private const val VALUE_FAIL_SMTP_PASSWORD = 11

        private const val VALUE_FAIL_EWS_URL_INVALID = 12
        private const val VALUE_FAIL_EWS_LOGIN_INVALID = 13
        private const val VALUE_FAIL_EWS_UNKNOWN = 14
        private const val VALUE_FAIL_EWS_CONNECT = 15
        private const val VALUE_FAIL_EWS_BY_SERVICE = 16
        private const val VALUE_FAIL_EWS_LOGIN_OR_PASSWORD = 17

        private const val VALUE_FAIL_DB_STORING = 18

        // Maps a code with a when over the constants, e.g. 4 gives FAIL_IMAP_CONNECT and 18 gives
        // FAIL_DB_STORING. Any value outside 0..18, such as 19 or -1, throws
        // IllegalArgumentException naming the value and this enum. @JvmStatic lets Java call it on
        // the enum class directly.
        @JvmStatic
        public fun FromValue(@eEmailAccountSettingsUpdateFailReasonValue _value : Int) : eEmailAccountSettingsUpdateFailReason
        {
            when(_value)
            {
                VALUE_NONE -> return NONE

                VALUE_FAIL_PASSWORD_INVALID -> return FAIL_PASSWORD_INVALID

                VALUE_FAIL_IMAP_SETTINGS_INVALID -> return FAIL_IMAP_SETTINGS_INVALID
                VALUE_FAIL_IMAP_UNKNOWN -> return FAIL_IMAP_UNKNOWN
                VALUE_FAIL_IMAP_CONNECT -> return FAIL_IMAP_CONNECT
                VALUE_FAIL_IMAP_BY_SERVICE -> return FAIL_IMAP_BY_SERVICE
                VALUE_FAIL_IMAP_PASSWORD -> return FAIL_IMAP_PASSWORD

                VALUE_FAIL_SMTP_SETTINGS_INVALID -> return FAIL_SMTP_SETTINGS_INVALID
                VALUE_FAIL_SMTP_UNKNOWN -> return FAIL_SMTP_UNKNOWN
                VALUE_FAIL_SMTP_CONNECT -> return FAIL_SMTP_CONNECT
                VALUE_FAIL_SMTP_BY_SERVICE -> return FAIL_SMTP_BY_SERVICE
                VALUE_FAIL_SMTP_PASSWORD -> return FAIL_SMTP_PASSWORD

                VALUE_FAIL_EWS_URL_INVALID -> return FAIL_EWS_URL_INVALID
                VALUE_FAIL_EWS_LOGIN_INVALID -> return FAIL_EWS_LOGIN_INVALID
                VALUE_FAIL_EWS_UNKNOWN -> return FAIL_EWS_UNKNOWN
                VALUE_FAIL_EWS_CONNECT -> return FAIL_EWS_CONNECT
                VALUE_FAIL_EWS_BY_SERVICE -> return FAIL_EWS_BY_SERVICE
                VALUE_FAIL_EWS_LOGIN_OR_PASSWORD -> return FAIL_EWS_LOGIN_OR_PASSWORD

                // A new entry needs both a constant and a branch here; without the branch its code
                // reaches the throw.
                VALUE_FAIL_DB_STORING -> return FAIL_DB_STORING

                else -> throw IllegalArgumentException("Can't convert _value/$_value to ${eEmailAccountSettingsUpdateFailReason::class.simpleName}")
            }
        }
    }
}
