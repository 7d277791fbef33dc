/*
 * Failure event with ID 513 reporting email, service name, current and previous state and a
 * reason; fields stay null or 0 until assigned.
 */
package com.app.stealthmail.events.jni.rd_accounts;

import com.app.stealthmail.events.jni.eJNIEvent;

public class eJNIEventRDAccountAuthorizationSetFailed extends eJNIEvent {

    // Output
    public String email;
    public String serviceName;
    public int stateCurrent;
    public int statePrev;
    public int reason;

    public eJNIEventRDAccountAuthorizationSetFailed() {
        super(ID);
    }

    final static public short ID = 513;
}
