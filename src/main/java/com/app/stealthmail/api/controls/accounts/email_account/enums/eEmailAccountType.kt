/*
 * Names the kinds of email account and decodes integer codes 0 to 3 into IMAP, GSUITE, MS_GRAPH
 * and EWS.
 */
package com.app.stealthmail.api.controls.accounts.email_account.enums

public enum class eEmailAccountType {
    IMAP,
    GSUITE,
    MS_GRAPH,
    EWS,

    UNDEFINED;

    @Retention(AnnotationRetention.RUNTIME)
    public annotation class eEmailAccountTypeValue

    public companion object
    {
        private const val VALUE_IMAP = 0
        private const val VALUE_GSUITE = 1
        private const val VALUE_MS_GRAPH = 2
        private const val VALUE_EWS = 3

        // Never throws: any code without a constant, such as 4 or -1, becomes UNDEFINED, which has
        // no code of its own.
        @JvmStatic
        public fun FromValue(@eEmailAccountTypeValue _state : Int) : eEmailAccountType
        {
            return when(_state)
            {
                VALUE_IMAP -> IMAP
                VALUE_GSUITE -> GSUITE
                VALUE_MS_GRAPH -> MS_GRAPH
                VALUE_EWS -> EWS

                else -> UNDEFINED
            }
        }
    }
}
