/*
 * Checks a password against a required character mix.
 */
package com.app.stealthmail.utils

internal object eUtilsPassword
{
    @JvmStatic
    fun IsValidPassword(_password: String): Boolean
    {
        // Needs at least 8 characters, a letter, an uppercase letter and a digit: "Passw0rd"
        // passes, "password1" fails because it has no uppercase letter.
        return Regex(PASSWORD_PATTERN).matches(_password)
    }

    //region Fields

    private const val PASSWORD_PATTERN = "^.*(?=.{8,})(?=.*[\\p{L}])(?=.*[\\p{Lu}])(?=.*[\\p{N}]).*\$"
    // (?=.*[ !"#$%^&*+,-./:;<=>?@\[\]\\_'{}|])  - special char
    private const val PASSWORD_PATTERN_WITH_EXTRA = "^.*(?=.{8,})(?=.*[\\p{L}])(?=.*[\\p{Lu}])(?=.*[\\p{N}])(?=.*[ !\"#$%^&*+,-./:;<=>?@\\[\\]\\\\_'{}|]).*\$"

    //endregion
}
