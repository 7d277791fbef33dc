/*
 * Holds one email's header, body text, attachments and restriction mask, and tracks whether its
 * embedded content has finished loading. The header is built from the subject and time at
 * construction. The body is filled in afterwards through Content, and attachments through the
 * returned attachment list. AllEmbeddedLoaded sets the loading flag, which never goes back to
 * false.
 */
package com.app.stealthmail.api.controls.email.types

import com.app.stealthmail.events.ui.ePayload
import com.app.stealthmail.utils.eUtilsConst

open class eEmailGeneric(
    _subject : String?,
    _dateTime : Long,
    private val hasEmbedded : Boolean,
    _restrictions : Int
) : ePayload
{
    //region Fields
    private val header : eEmailHeader = eEmailHeader(_subject, _dateTime)

    private var content : String? = null
    private val attachments : MutableList<eEmailAttachment> = mutableListOf()

    private val restrictions : eEmailRestrictions = eEmailRestrictions(_restrictions)
    // Starts true when the email has nothing embedded, so IsAllEmbeddedLoaded needs no later call
    // in that case.
    private var isAllEmbeddedLoaded = !hasEmbedded
    //endregion

    //region Getters
    fun FindAttachment(_id : Int) = if (eUtilsConst.IsValidId(_id)) attachments.firstOrNull { it.id == _id } else null
    //endregion

    fun Header() = header

    fun Content(_content : String?)
    {
        content = _content
    }
    fun AllEmbeddedLoaded()
    {
        isAllEmbeddedLoaded = true
    }

    fun Content() : String? = content
    // Returns the live list, so attachments added by callers are what FindAttachment searches.
    fun Attachments() : MutableList<eEmailAttachment> = attachments
    fun HasEmbedded() : Boolean = hasEmbedded
    fun IsAllEmbeddedLoaded() : Boolean = isAllEmbeddedLoaded
    fun Restrictions() : eEmailRestrictions = restrictions
}
