/*
 * Event that carries only the user-interaction id and no other data.
 */
package com.app.stealthmail.events.jni

class eJNIEventUserInteraction : eJNIEvent(EVENT_TYPE_USER_INTERACTION)
