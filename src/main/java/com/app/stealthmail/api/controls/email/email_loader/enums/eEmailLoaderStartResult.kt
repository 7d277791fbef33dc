/*
 * Lists the outcomes of starting an email load, gives display text for failures and maps integer
 * codes back to outcomes. Failures have negative codes from -6 to -1 and success has 0, so a
 * caller holding a raw code can detect failure by its sign before converting it with FromValue.
 */
package com.app.stealthmail.api.controls.email.email_loader.enums

import androidx.annotation.IntDef
import com.app.stealthmail.api.controls.localization.eLczTokens

enum class eEmailLoaderStartResult {
    FAIL_LINK_NOT_VALID,
    FAIL_BIO_AUTHORIZATION_ABSENT,
    FAIL_ALREADY_LOADING,
    FAIL_RD_ACCOUNT_NOT_LOGGED_IN,
    FAIL_EMAIL_ACCOUNT_NOT_LOGGED_IN,
    FAIL_PARAMETERS,
    SUCCESS;

    /**
     * All failures share one generic message from eLczTokens.Email, so the specific reason does
     * not reach the text. SUCCESS returns null, so callers must handle a missing message.
     */
    fun Lcz(): String? = when (this) {
        FAIL_LINK_NOT_VALID,
        FAIL_BIO_AUTHORIZATION_ABSENT,
        FAIL_ALREADY_LOADING,
        FAIL_RD_ACCOUNT_NOT_LOGGED_IN,
        FAIL_EMAIL_ACCOUNT_NOT_LOGGED_IN,
        FAIL_PARAMETERS -> eLczTokens.Email.EMAIL_LOADER_START_FAILED.Get()

        SUCCESS -> null
    }

    @Retention(AnnotationRetention.RUNTIME)
    @IntDef(
            VALUE_FAIL_LINK_NOT_VALID,
            VALUE_FAIL_BIO_AUTHORIZATION_ABSENT,
            VALUE_FAIL_ALREADY_LOADING,
            VALUE_FAIL_RD_ACCOUNT_NOT_LOGGED_IN,
            VALUE_FAIL_EMAIL_ACCOUNT_NOT_LOGGED_IN,
            VALUE_FAIL_PARAMETERS,
            VALUE_SUCCESS,
    )
    annotation class eEmailLoaderStartResultValue

    companion object {
        /**
         * These codes are public, unlike the codes in the recall result enum, so other code can
         * compare or pass raw values. The IntDef above limits annotated parameters to these seven.
         */
        const val VALUE_FAIL_LINK_NOT_VALID = -6
        const val VALUE_FAIL_BIO_AUTHORIZATION_ABSENT = -5
        const val VALUE_FAIL_ALREADY_LOADING = -4
        const val VALUE_FAIL_RD_ACCOUNT_NOT_LOGGED_IN = -3
        const val VALUE_FAIL_EMAIL_ACCOUNT_NOT_LOGGED_IN = -2
        const val VALUE_FAIL_PARAMETERS = -1
        const val VALUE_SUCCESS = 0

        @JvmStatic
        fun FromValue(@eEmailLoaderStartResultValue _value: Int): eEmailLoaderStartResult {
            return when (_value) {
                VALUE_FAIL_LINK_NOT_VALID -> FAIL_LINK_NOT_VALID
                VALUE_FAIL_BIO_AUTHORIZATION_ABSENT -> FAIL_BIO_AUTHORIZATION_ABSENT
                VALUE_FAIL_ALREADY_LOADING -> FAIL_ALREADY_LOADING
                VALUE_FAIL_RD_ACCOUNT_NOT_LOGGED_IN -> FAIL_RD_ACCOUNT_NOT_LOGGED_IN
                VALUE_FAIL_EMAIL_ACCOUNT_NOT_LOGGED_IN -> FAIL_EMAIL_ACCOUNT_NOT_LOGGED_IN
                VALUE_FAIL_PARAMETERS -> FAIL_PARAMETERS
                VALUE_SUCCESS -> SUCCESS
                else -> throw IllegalArgumentException("Can't convert value/$_value to eEmailLoaderStartResult")
            }
        }
    }
}
