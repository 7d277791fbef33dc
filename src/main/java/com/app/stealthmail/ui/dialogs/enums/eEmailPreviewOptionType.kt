/*
 * Lists the choices the email preview options sheet reports.
 */
package com.app.stealthmail.ui.dialogs.enums

enum class eEmailPreviewOptionType
{
    OPTIONS,
    RECALL,
    TRACKING
}
