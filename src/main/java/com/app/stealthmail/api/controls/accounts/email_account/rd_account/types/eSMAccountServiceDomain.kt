package com.app.stealthmail.api.controls.accounts.email_account.rd_account.types

// StealthMail domain
data class eSMAccountServiceDomain(
    val domainName : String,
    val domainDesc : String?,
    val isPreferred : Boolean
)
