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
        // Each single field owns one bit, so masks combine with or. ALL is 1 or 2 or 4, which is
        // 7. NONE sets no bit.
        RESTRICTION_COPY -> 1
        RESTRICTION_FORWARD -> 2
        RESTRICTION_REPLY -> 4
        RESTRICTION_NONE -> 0
        RESTRICTION_ALL -> 7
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
