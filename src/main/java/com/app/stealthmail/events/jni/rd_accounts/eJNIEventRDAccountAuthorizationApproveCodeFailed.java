/*
 * Describes a failed approve-code attempt under ID 512; fields are public and mutable, so they
 * hold null or 0 until something assigns them.
 */
package com.app.stealthmail.events.jni.rd_accounts;

import com.app.stealthmail.events.jni.eJNIEvent;

public class eJNIEventRDAccountAuthorizationApproveCodeFailed extends eJNIEvent {

    // Output
    public String email;
    public String serviceName;
    public int stateCurrent;
    public int statePrev;
    public int reason;

    public int antiBFReason;
    public long nextTryAvailableDateTime;

    public eJNIEventRDAccountAuthorizationApproveCodeFailed() {
        super(ID);
    }

    final static public short ID = 512;
}
