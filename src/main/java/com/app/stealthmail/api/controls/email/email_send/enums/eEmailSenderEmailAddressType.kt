/*
 * Maps the address kinds TO, CC and BCC to the fixed integer codes 0, 1 and 2 and back again, and
 * its IntDef annotation lets lint check Int arguments against those three codes.
 */
package com.app.stealthmail.api.controls.email.email_send.enums

import androidx.annotation.IntDef
import kotlin.jvm.JvmStatic

enum class eEmailSenderEmailAddressType
{
    TO,
    CC,
    BCC;

    // Value constants
    companion object
    {
        const val VALUE_TO: Int = 0
        const val VALUE_CC: Int = 1
        const val VALUE_BCC: Int = 2

        @JvmStatic
        fun FromValue(
            @eEmailSenderEmailAddressTypeValue _value: Int
        ): eEmailSenderEmailAddressType {
            // Any code outside 0..2, for example 7, decodes to BCC instead of throwing.
            return when (_value)
            {
                VALUE_TO -> TO
                VALUE_CC -> CC
                VALUE_BCC -> BCC
                else -> BCC
            }
        }
    }

    // Annotation for the accepted values
    @Retention(AnnotationRetention.RUNTIME)
    @IntDef(
        VALUE_TO,
        VALUE_CC,
        VALUE_BCC
    )
    annotation class eEmailSenderEmailAddressTypeValue

    // Access value
    fun ToValue(): Int {
        // This is the inverse of FromValue, so FromValue(e.ToValue()) returns e for each of the
        // three entries.
        return when (this)
        {
            TO -> VALUE_TO
            CC -> VALUE_CC
            BCC -> VALUE_BCC
        }
    }
}
