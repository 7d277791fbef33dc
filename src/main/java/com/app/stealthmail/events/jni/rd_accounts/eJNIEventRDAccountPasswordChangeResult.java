/*
 * Output event with ID 521 reporting failReason and nextTryAvailableDT for an email and service;
 * both numbers default to 0.
 */
package com.app.stealthmail.events.jni.rd_accounts;

import com.app.stealthmail.events.jni.eJNIEvent;

public class eJNIEventRDAccountPasswordChangeResult extends eJNIEvent {

    // Output
    public String email;
    public String serviceName;
    public int failReason;
    public long nextTryAvailableDT;

    public eJNIEventRDAccountPasswordChangeResult() {
        super(ID);
    }

    final static public short ID = 521;
}
