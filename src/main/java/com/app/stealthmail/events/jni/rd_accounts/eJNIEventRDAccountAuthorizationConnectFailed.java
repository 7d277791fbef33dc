/*
 * Failure event with ID 515 carrying two states, an antiBFReason code and a next-try time, but no
 * reason field, unlike CheckFailed; fields default to null or 0.
 */
package com.app.stealthmail.events.jni.rd_accounts;

import com.app.stealthmail.events.jni.eJNIEvent;

public class eJNIEventRDAccountAuthorizationConnectFailed extends eJNIEvent {

    // Output
    public String email;
    public String serviceName;
    public int stateCurrent;
    public int statePrev;

    public int antiBFReason;
    public long nextTryAvailableDateTime;

    public eJNIEventRDAccountAuthorizationConnectFailed() {
        super(ID);
    }

    final static public short ID = 515;
}
