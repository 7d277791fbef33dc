/*
 * Unchecked cast of a payload to whichever payload type the caller names.
 */
package com.app.stealthmail.events.ui

interface ePayload
{
	fun<ePayloadType: ePayload?> Cast(): ePayloadType
	{
		return this as ePayloadType;
	}
}
