/*
 * Failure event with ID 502 that splits its cause into two codes, clientReason and rdReason,
 * alongside email and service name.
 */
package com.app.stealthmail.events.jni.rd_accounts;

import com.app.stealthmail.events.jni.eJNIEvent;

public class eJNIEventRDAccountAuthorizationStartFailed extends eJNIEvent {

    // Output
    public String email;
    public String serviceName;
    public int clientReason;
    public int rdReason;

    public eJNIEventRDAccountAuthorizationStartFailed() {
        super(ID);
    }

    final static public short ID = 502;
}
