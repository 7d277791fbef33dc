/*
 * Names the steps of an email account settings update and decodes integer codes into them. The
 * steps run from START and EDIT through the IMAP, SMTP and EWS checks and the settings setup, to
 * SUCCESS, FAIL and the two cancel entries. Each check and setup step has a _START entry followed
 * by a _PROCESS entry. The companion keeps private codes 0 to 13 in declaration order, which are
 * read only by FromValue; it throws on any other value.
 */
package com.app.stealthmail.api.controls.accounts.email_account.enums

public enum class eEmailAccountSettingsUpdateState {
    START,

    EDIT,

    CHECKING_CONNECTION_SETTINGS_IMAP_START,
    CHECKING_CONNECTION_SETTINGS_IMAP_PROCESS,

    CHECKING_CONNECTION_SETTINGS_SMTP_START,
    CHECKING_CONNECTION_SETTINGS_SMTP_PROCESS,

    CHECKING_EWS_URL_START,
    CHECKING_EWS_URL_PROCESS,

    SETUP_SETTINGS_START,
    SETUP_SETTINGS_PROCESS,

    SUCCESS,
    FAIL,
    
    CANCELLING,
    CANCELLED;

    /**
     * Runtime-retained marker on FromValue's parameter, flagging an Int that should be one of the
     * state codes below.
     */
    @Retention(AnnotationRetention.RUNTIME)
    public annotation class eEmailAccountSettingsUpdateStateValue

    public companion object
    {
        // Decoding relies on these numbers rather than on ordinal, even though the two are
        // currently the same.
        private const val VALUE_START = 0
        private const val VALUE_EDIT = 1

        private const val VALUE_CHECKING_CONNECTION_SETTINGS_IMAP_START = 2
        private const val VALUE_CHECKING_CONNECTION_SETTINGS_IMAP_PROCESS = 3

        private const val VALUE_CHECKING_CONNECTION_SETTINGS_SMTP_START = 4
        private const val VALUE_CHECKING_CONNECTION_SETTINGS_SMTP_PROCESS = 5

        private const val VALUE_CHECKING_EWS_URL_START = 6
        private const val VALUE_CHECKING_EWS_URL_PROCESS = 7

        private const val VALUE_SETUP_SETTINGS_START = 8
        private const val VALUE_SETUP_SETTINGS_PROCESS = 9

        private const val VALUE_SUCCESS = 10
        private const val VALUE_FAIL = 11

        private const val VALUE_CANCELLING = 12
        private const val VALUE_CANCELLED = 13

        // Decodes by matching each constant, e.g. 3 gives
        // CHECKING_CONNECTION_SETTINGS_IMAP_PROCESS and 13 gives CANCELLED. Code 14 or any
        // negative value throws IllegalArgumentException, and the message includes the value.
        @JvmStatic
        public fun FromValue(@eEmailAccountSettingsUpdateStateValue _value : Int) : eEmailAccountSettingsUpdateState
        {
            when(_value)
            {
                VALUE_START -> return START
                VALUE_EDIT -> return EDIT

                VALUE_CHECKING_CONNECTION_SETTINGS_IMAP_START -> return CHECKING_CONNECTION_SETTINGS_IMAP_START
                VALUE_CHECKING_CONNECTION_SETTINGS_IMAP_PROCESS -> return CHECKING_CONNECTION_SETTINGS_IMAP_PROCESS

                VALUE_CHECKING_CONNECTION_SETTINGS_SMTP_START -> return CHECKING_CONNECTION_SETTINGS_SMTP_START
                VALUE_CHECKING_CONNECTION_SETTINGS_SMTP_PROCESS -> return CHECKING_CONNECTION_SETTINGS_SMTP_PROCESS

                VALUE_CHECKING_EWS_URL_START -> return CHECKING_EWS_URL_START
                VALUE_CHECKING_EWS_URL_PROCESS -> return CHECKING_EWS_URL_PROCESS

                VALUE_SETUP_SETTINGS_START -> return SETUP_SETTINGS_START
                VALUE_SETUP_SETTINGS_PROCESS -> return SETUP_SETTINGS_PROCESS

                VALUE_SUCCESS -> return SUCCESS
                VALUE_FAIL -> return FAIL

                // CANCELLING and CANCELLED take the last codes, 12 and 13, after FAIL.
                VALUE_CANCELLING -> return CANCELLING
                VALUE_CANCELLED -> return CANCELLED

                else -> throw IllegalArgumentException("Can't convert value/$_value to ${eEmailAccountSettingsUpdateState::class.simpleName}")
            }
        }
    }
}
