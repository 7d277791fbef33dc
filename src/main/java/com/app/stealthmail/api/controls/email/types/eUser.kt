/*
 * Holds an email address and a display name that may be null.
 */
package com.app.stealthmail.api.controls.email.types

data class eUser(val name:String?, val emailAddress:String)
