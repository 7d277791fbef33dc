/*
 * Failure event with ID 514 sharing the ApproveCodeFailed field layout; its no-argument
 * constructor leaves every field at null or 0 until it is filled in.
 */
package com.app.stealthmail.events.jni.rd_accounts;

import com.app.stealthmail.events.jni.eJNIEvent;

public class eJNIEventRDAccountAuthorizationCheckFailed extends eJNIEvent {

    // Output
    public String email;
    public String serviceName;
    public int stateCurrent;
    public int statePrev;
    public int reason;

    public int antiBFReason;
    public long nextTryAvailableDateTime;

    public eJNIEventRDAccountAuthorizationCheckFailed() {
        super(ID);
    }

    final static public short ID = 514;
}
