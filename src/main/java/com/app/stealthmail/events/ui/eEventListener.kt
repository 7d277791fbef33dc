/*
 * Callback that receives one event type with an optional payload.
 */
package com.app.stealthmail.events.ui

interface eEventListener
{
	fun OnEvent(
		_event: eEventType,
		_payload: ePayload?
	);
}
