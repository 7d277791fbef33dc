/*
 * Base type for email attachments, each identified by an integer id.
 */
package com.app.stealthmail.api.controls.email.types

abstract class eEmailAttachment(
    val id : Int
)
