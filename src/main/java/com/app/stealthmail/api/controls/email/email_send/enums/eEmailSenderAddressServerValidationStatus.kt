/*
 * Declares a single status value, ANY, for server validation of sender addresses.
 */
package com.app.stealthmail.api.controls.email.email_send.enums

enum class eEmailSenderAddressServerValidationStatus {
    ANY
    ;
}
