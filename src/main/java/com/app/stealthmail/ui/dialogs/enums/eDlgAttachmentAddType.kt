/*
 * Lists the attachment sources the add-attachment sheet reports.
 */
package com.app.stealthmail.ui.dialogs.enums

enum class eDlgAttachmentAddType
{
    PHOTO,
    IMAGE,
    FILE
}
