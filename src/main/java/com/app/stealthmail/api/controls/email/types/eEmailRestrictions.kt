/*
 * Stores an email's copy, forward and reply permissions as a bit mask and lets callers switch
 * single fields on or off and test them.
 */
package com.app.stealthmail.api.controls.email.types

import com.app.stealthmail.api.controls.email.enums.eEmailRestrictionField

class eEmailRestrictions(
    private var restrictions : Int = eEmailRestrictionField.RESTRICTION_ALL.IntMask()
)
{
    //region Enable / Disable
    fun Enable(_field : eEmailRestrictionField, _on : Boolean)
    {
        // Turning a field on ORs its bits in, and turning it off ANDs with their inverse: from 7,
        // disabling forward gives 7 and not 2, which is 5.
        restrictions = if (_on) restrictions or _field.IntMask() else restrictions and _field.IntMask().inv()
    }
    //endregion

    //region Getters
    fun Restrictions() : Int = restrictions

    /**
     * A set bit means allowed, so the default mask 7 allows copy, reply and forward.
     */
    fun IsCopyAllowed() : Boolean = restrictions and eEmailRestrictionField.RESTRICTION_COPY.IntMask() != 0
    fun IsReplyAllowed() : Boolean = restrictions and eEmailRestrictionField.RESTRICTION_REPLY.IntMask() != 0
    fun IsForwardAllowed() : Boolean = restrictions and eEmailRestrictionField.RESTRICTION_FORWARD.IntMask() != 0
    //endregion

    companion object
    {
        private const val TAG = "eEmailRestrictions"
    }
}
