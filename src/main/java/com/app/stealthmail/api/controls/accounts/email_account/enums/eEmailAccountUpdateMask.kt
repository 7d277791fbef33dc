/*
 * Records which parts of the setup settings changed, as single-bit flags that can be combined into
 * one Int. The two Get overloads convert between entries and flag values, and Has tests whether a
 * combined mask contains an entry's bits.
 */
package com.app.stealthmail.api.controls.accounts.email_account.enums

public enum class eEmailAccountUpdateMask {
    NOTHING_CHANGED,

    SETUP_SETTINGS__PASSWORD,
    SETUP_SETTINGS__IMAP,
    SETUP_SETTINGS__SMTP,

    SETUP_SETTINGS__ALL;

    @Retention(AnnotationRetention.RUNTIME)
    public annotation class eValue

    public companion object
    {
        public const val VALUE_NOTHING_CHANGED = 0x0000000000000000

        public const val VALUE_SETUP_SETTINGS__PASSWORD = 0x0000000000000001
        public const val VALUE_SETUP_SETTINGS__IMAP = 0x0000000000000002
        public const val VALUE_SETUP_SETTINGS__SMTP = 0x0000000000000004

        // ALL is 1 or 2 or 4, which gives 7.
        public const val VALUE_SETUP_SETTINGS__ALL = VALUE_SETUP_SETTINGS__PASSWORD or VALUE_SETUP_SETTINGS__IMAP or VALUE_SETUP_SETTINGS__SMTP

        @JvmStatic
        public fun Get(_mask : eEmailAccountUpdateMask) : Int
        {
            return when(_mask)
            {
                NOTHING_CHANGED -> VALUE_NOTHING_CHANGED

                SETUP_SETTINGS__PASSWORD -> VALUE_SETUP_SETTINGS__PASSWORD
                SETUP_SETTINGS__IMAP -> VALUE_SETUP_SETTINGS__IMAP
                SETUP_SETTINGS__SMTP -> VALUE_SETUP_SETTINGS__SMTP

                SETUP_SETTINGS__ALL -> VALUE_SETUP_SETTINGS__ALL
            }
        }

        // Matches exact values only, so a combination such as 3 (password and IMAP) has no entry
        // and returns NOTHING_CHANGED. Use Has to test combined masks.
        @JvmStatic
        public fun Get(@eValue _mask : Int) : eEmailAccountUpdateMask
        {
            return when(_mask)
            {
                VALUE_NOTHING_CHANGED -> NOTHING_CHANGED

                VALUE_SETUP_SETTINGS__PASSWORD -> SETUP_SETTINGS__PASSWORD
                VALUE_SETUP_SETTINGS__IMAP -> SETUP_SETTINGS__IMAP
                VALUE_SETUP_SETTINGS__SMTP -> SETUP_SETTINGS__SMTP

                VALUE_SETUP_SETTINGS__ALL -> SETUP_SETTINGS__ALL

                else -> NOTHING_CHANGED
            }
        }

        // A nonzero AND means the mask shares at least one bit with the entry. For example, Has(3,
        // SETUP_SETTINGS__IMAP) gives 3 and 2 = 2, which is true, and Has(1, SETUP_SETTINGS__ALL)
        // is also true. NOTHING_CHANGED always gives false.
        @JvmStatic
        public fun Has(_mask: Int, _value : eEmailAccountUpdateMask): Boolean
        {
            val _this_mask = Get(_value)

            return ((_mask and _this_mask) != VALUE_NOTHING_CHANGED)
        }
    }
}
