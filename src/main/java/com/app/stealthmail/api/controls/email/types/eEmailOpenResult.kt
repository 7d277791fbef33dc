/*
 * Reports the outcome of opening an email link as the link plus one of the integer result codes
 * below.
 */
package com.app.stealthmail.api.controls.email.types

import com.app.stealthmail.events.ui.ePayload

class eEmailOpenResult(
    val link : String,
    @eResult val result : Int
) : ePayload
{
    //region Constants
    companion object
    {
        // Zero means success. The other codes are either positive, 1 to 3, or negative, -1 to -5.
        // eResult only marks the result field as holding one of them.
        const val SUCCESS = 0
        const val FAIL_CONNECT = 1
        const val FAIL_BY_SERVICE = 2
        const val FAIL_PASSWORD_OR_LOGIN = 3
        const val FAIL_ALREADY_LOADING : Int = -4
        const val FAIL_RD_ACCOUNT_NOT_LOGGED_IN : Int = -3
        const val FAIL_EMAIL_ACCOUNT_NOT_LOGGED_IN : Int = -2
        const val FAIL_PARAMETERS : Int = -1
        const val FAIL_BIO_AUTHORIZATION_ABSENT : Int = -5
    }
    //endregion

    //region Enums
    @Retention(AnnotationRetention.RUNTIME)
    annotation class eResult
    //endregion
}
