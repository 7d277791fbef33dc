/*
 * Keeps an email's subject, timestamp and sender and recipient lists, and turns those lists into
 * comma-separated text for display. Each Add method appends one eUser per call to the matching
 * list without checking for duplicates. The formatting and lookup methods read those lists in
 * insertion order. The To and CC lists share FormatAddressee, which can leave out one given
 * address.
 */
package com.app.stealthmail.api.controls.email.types

import com.app.stealthmail.api.eLog
import com.app.stealthmail.events.ui.ePayload
import java.util.LinkedList

class eEmailHeader(
    private val subject : String?,
    private val dateTime : Long
) : ePayload
{
    //region Fields
    private val from :MutableCollection<eUser> = LinkedList()
    private val to :MutableCollection<eUser> = LinkedList()
    private val cc :MutableCollection<eUser> = LinkedList()
    private val bcc :MutableCollection<eUser> = LinkedList()
    //endregion

    //region Senders & Emails Adding
    fun AddFromSender(_name : String?, _email : String)
    {
        from.add(eUser(_name, _email))
    }
    fun AddToRecipient(_name : String?, _email : String)
    {
        to.add(eUser(_name, _email))
    }
    fun AddCCRecipient(_name : String?, _email : String)
    {
        cc.add(eUser(_name, _email))
    }
    fun AddBCCRecipient(_name : String?, _email : String)
    {
        bcc.add(eUser(_name, _email))
    }
    //endregion

    //region Formatted
    fun GetFormattedFrom(_expanded : Boolean = true) : String = if (_expanded) from.joinToString { it.emailAddress } else from.joinToString { it.name ?: it.emailAddress }
    fun GetFormattedTo(_exceptEmailAddress : String? = null) : String = FormatAddressee(to, _exceptEmailAddress)
    fun GetFormattedCC(_exceptEmailAddress : String? = null) : String = FormatAddressee(cc, _exceptEmailAddress)
    fun GetFormattedBCC() : String = bcc.joinToString { it.emailAddress }

    // Builds the text by concatenation: every entry but the last gets a trailing comma and space,
    // and the excluded address adds nothing. Example: to a, b, c excluding b gives 'a, ' then ''
    // then 'c', so 'a, c'.
    private fun FormatAddressee(_users : Collection<eUser>, _exceptEmailAddress : String?) : String
    {
        eLog.DEBUG(TAG, "[FormatAddressee]")

        var result = ""
        for ((i, user) in _users.withIndex())
        {
            result += when
            {
                // The exclusion match is case-sensitive, unlike HasInBCC and IsEmailOwner, which
                // ignore case.
                _exceptEmailAddress != null && user.emailAddress == _exceptEmailAddress -> ""
                i == _users.size - 1 -> "${user.emailAddress}"
                else -> "${user.emailAddress}, "
            }
            eLog.DEBUG(TAG, "[FormatAddressee] result/{$result}")
        }
        return result
    }
    //endregion

    //region Getters
    fun From() : Collection<eUser> = from
    fun Subject() : String? = subject
    fun DateTime() : Long = dateTime
    fun HasTo() : Boolean = to.isNotEmpty()
    fun HasCC() : Boolean = cc.isNotEmpty()
    fun HasBCC() : Boolean = bcc.isNotEmpty()
    fun HasInBCC(_emailAddress : String) = bcc.isNotEmpty() && bcc.any{ it.emailAddress.equals(_emailAddress, true) }
    fun IsEmailOwner(_emailAddress : String?) : Boolean
    {
        if (_emailAddress == null) return false
        // Only the first From entry counts as the owner, and an empty From list gives false.
        val sender = from.firstOrNull() ?: return false
        return sender.emailAddress.equals(_emailAddress, true)
    }
    //endregion

    companion object
    {
        private const val TAG = "eEmailHeader"
    }
}
