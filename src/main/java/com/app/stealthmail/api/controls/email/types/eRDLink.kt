package com.app.stealthmail.api.controls.email.types

import com.app.stealthmail.utils.eUtilsHex

/**
 * Represents a parsed RD link. The format is as follows:
 * scheme:vProtocolVersion_BinaryData
 *
 * The binary data must be UTF8 and is hex encoded. It is comprised of the following fields:
 * ServiceName
 * Owner ID
 * Resource ID
 * CRC value
 *
 * All fields are seperated by a single '/'
 */
class eRDLink
{
    // Every field is set once in a constructor; an instance is either the shared invalid one or a
    // fully parsed link.
    private val m_Raw:String?
    private val m_Scheme:String?
    private val m_ProtocolVersion:Int
    private val m_ServiceName:String?
    private val m_OwnerId:Int
    private val m_ResourceId:Int
    private val m_CRC:String?
    private val m_IsValid:Boolean

    // Builds the shared invalid instance: ids and version are -1, strings are null, so Raw() and
    // ServiceName() would throw on it.
    private constructor()
    {
        m_Raw = null
        m_Scheme = null
        m_ProtocolVersion = -1
        m_ServiceName = null
        m_OwnerId = -1
        m_ResourceId = -1
        m_CRC = null
        m_IsValid = false
    }

    // Only Parse calls this, and only after every field has been read, so IsValid is true here.
    private constructor(_raw:String?, _scheme:String?, _protocolVersion:Int, _serviceName:String?, _ownerId:Int, _resourceId:Int, _crc:String?)
    {
        m_Raw = _raw
        m_Scheme = _scheme
        m_ProtocolVersion = _protocolVersion
        m_ServiceName = _serviceName
        m_OwnerId = _ownerId
        m_ResourceId = _resourceId
        m_CRC = _crc
        m_IsValid = true
    }

    // Throws on the invalid instance; check IsValid() first.
    fun Raw():String { return m_Raw!! }

    fun Scheme():String? { return m_Scheme }

    fun ProtocolVersion():Int { return m_ProtocolVersion }

    // Throws on the invalid instance, like Raw().
    fun ServiceName():String { return m_ServiceName!! }

    fun OwnerId():Int { return m_OwnerId }

    fun ResourceId():Int { return m_ResourceId }

    fun Crc():String? { return m_CRC }

    fun IsValid():Boolean { return m_IsValid }

    companion object
    {
        /**
         * Scheme prefixes for different protocols. Should be in ascending order:
         * v0 = swc
         * v1 = swc
         * v2 = swc
         */
        private val PROTOCOL_NAMES = arrayOf("swc", "swc", "swc")

        // An instance of an invalid protocol
        private val INVALID = eRDLink()

        /**
         * Generate a parsed RD link from the specified string.
         * Will return Invalid if the string is unparsable
         */
        fun Parse(_rdLink:String?):eRDLink
        {
            // Sanity
            if(_rdLink.isNullOrEmpty())
                return INVALID

            // scheme:
            var temp = _rdLink.indexOf(':')
            // A colon with nothing after it cannot hold a version, so it falls through to INVALID.
            if(temp != -1 && temp + 1 < _rdLink.length)
            {
                // The scheme is everything before the first colon and is checked against
                // PROTOCOL_NAMES only once the version is known.
                val szScheme = _rdLink.substring(0, temp)

                // v%d_
                val iProtocolStart = _rdLink.indexOf('v', temp + 1) + 1
                // indexOf returning -1 becomes 0 after the +1, so 0 means no 'v' was found.
                if(iProtocolStart == 0 || iProtocolStart >= _rdLink.length)
                    return INVALID

                val iBinaryStart = _rdLink.indexOf('_', iProtocolStart) + 1
                if(iBinaryStart == 0 || iBinaryStart >= _rdLink.length)
                    return INVALID

                // Parse the protocol version
                var iProtocolVersion:Int = 0
                try
                {
                    // The version sits between 'v' and '_'; for "swc:v2_..." this gives 2. An
                    // empty or non-numeric value throws and returns INVALID.
                    iProtocolVersion = _rdLink.substring(iProtocolStart, iBinaryStart - 1).toInt()
                }
                catch(_ex:NumberFormatException)
                {
                    return INVALID
                }
                // Verify in range and the correct scheme string
                if(iProtocolVersion < 0 || iProtocolVersion > PROTOCOL_NAMES.count() - 1 || szScheme != PROTOCOL_NAMES[iProtocolVersion])
                    // The version indexes PROTOCOL_NAMES, so it must lie in 0..2 and the scheme
                    // must match that entry.
                    return INVALID

                val szPortion = _rdLink.substring(iBinaryStart)
                if(szPortion.isEmpty())
                    return INVALID

                // Hex decode the next portion
                val bBinary = szPortion.toByteArray(charset("UTF-8"))
                // Hex text becomes bytes and is decoded into "ServiceName/Owner/Resource/CRC".
                val szContent = eUtilsHex.FromHex(bBinary)

                // Split up the content
                temp = szContent.indexOf('/') + 1
                // Needs a slash with text after it; an empty service name before the slash is
                // still accepted.
                if(temp == 0 || temp >= szContent.length)
                    return INVALID

                val szServiceName = szContent.substring(0, temp - 1)

                // Get the owner ID
                var iOwnerId = 0
                var iResourceId = 0
                var szCRC:String
                try
                {
                    // Owner id and resource id must each end in a slash followed by more text, so
                    // the CRC is never empty.
                    var iNextTemp = szContent.indexOf('/', temp) + 1
                    if(iNextTemp == 0 || iNextTemp >= szContent.length)
                        return INVALID

                    // Non-numeric or out-of-Int-range ids throw NumberFormatException, which is
                    // caught below.
                    iOwnerId = szContent.substring(temp, iNextTemp - 1).toInt()
                    temp = iNextTemp

                    // Get the resource ID
                    iNextTemp = szContent.indexOf('/', temp) + 1
                    if(iNextTemp == 0 || iNextTemp >= szContent.length)
                        return INVALID
                    iResourceId = szContent.substring(temp, iNextTemp - 1).toInt()
                    temp = iNextTemp

                    // Store the CRC value
                    szCRC = szContent.substring(temp)
                }
                catch(_ex: NumberFormatException)
                {
                    _ex.printStackTrace()
                    return INVALID
                }

                // Create the structure
                return eRDLink(_rdLink, szScheme, iProtocolVersion, szServiceName, iOwnerId, iResourceId, szCRC)
            }

            return INVALID
        }
    }
}
