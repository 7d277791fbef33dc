/*
 * Names the copy, forward and reply restrictions and gives each its bit in an integer mask, with
 * combined values for none and all.
 */
package com.app.stealthmail.api.controls.email.enums

enum class eEmailRestrictionField
{
    RESTRICTION_COPY,
    RESTRICTION_FORWARD,
    RESTRICTION_REPLY,
    RESTRICTION_NONE,
    RESTRICTION_ALL;

    //region Enums
    fun IntMask() = when(this)
    {
        RESTRICTION_COPY -> VALUE_RESTRICTION_COPY
        RESTRICTION_FORWARD -> VALUE_RESTRICTION_FORWARD
        RESTRICTION_REPLY -> VALUE_RESTRICTION_REPLY
        // Zero mask, so enabling or disabling this field leaves a mask unchanged.
        RESTRICTION_NONE -> 0
        // Combines all three bits: 1 or 2 or 4 gives 7, the default mask used by
        // eEmailRestrictions.
        RESTRICTION_ALL -> VALUE_RESTRICTION_COPY or VALUE_RESTRICTION_FORWARD or VALUE_RESTRICTION_REPLY
    }
    //endregion

    companion object
    {
        //region [Restrictions]
        private const val VALUE_RESTRICTION_COPY    : Int = 1
        private const val VALUE_RESTRICTION_FORWARD : Int = 2
        private const val VALUE_RESTRICTION_REPLY   : Int = 4
        //endregion
    }
}
