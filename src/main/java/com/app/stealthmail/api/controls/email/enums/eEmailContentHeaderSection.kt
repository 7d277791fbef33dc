/*
 * Enumerates the four address sections of an email header, and FromValue maps the stored integer
 * codes 0 to 3 back to them.
 */
package com.app.stealthmail.api.controls.email.enums

enum class eEmailContentHeaderSection
{
    FROM,
    TO,
    CC,
    BCC;

    @Retention(AnnotationRetention.RUNTIME)
    annotation class eEmailContentHeaderSectionValue

    companion object
    {
        const val VALUE_FROM : Int = 0
        const val VALUE_TO = 1
        const val VALUE_CC = 2
        const val VALUE_BCC = 3

        @JvmStatic
        fun FromValue(@eEmailContentHeaderSectionValue _value : Int) : eEmailContentHeaderSection
        {
            // Any code outside 0..3 throws IllegalArgumentException, so callers holding other ints
            // must check or catch it; the runtime-retained annotation on the parameter does not
            // check the value itself.
            when (_value)
            {
                VALUE_FROM -> return FROM
                VALUE_TO -> return TO
                VALUE_CC -> return CC
                VALUE_BCC -> return BCC
                else -> throw IllegalArgumentException("eEmailContentHeaderSection : Wrong enum int value/$_value")
            }
        }
    }
}
