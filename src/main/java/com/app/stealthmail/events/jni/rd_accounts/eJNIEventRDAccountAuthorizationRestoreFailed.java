/*
 * Failure event with ID 517 holding email, service name, two states, a reason code and a long dt,
 * all null or 0 until assigned.
 */
package com.app.stealthmail.events.jni.rd_accounts;

import com.app.stealthmail.events.jni.eJNIEvent;

public class eJNIEventRDAccountAuthorizationRestoreFailed extends eJNIEvent {

    // Output
    public String email;
    public String serviceName;
    public int stateCurrent;
    public int statePrev;
    public int reason;
    public long dt;

    public eJNIEventRDAccountAuthorizationRestoreFailed() {
        super(ID);
    }

    final static public short ID = 517;
}
