/*
 * Declares an enum with no entries, so no value of it can exist.
 */
package com.app.stealthmail.api.controls.accounts.email_account.enums

enum class eEmailAccountCreateStartResult
