/*
 * Result event with ID 501 reporting an account's email, service name, rdAccountType and
 * rdAccountState, all null or 0 until assigned.
 */
package com.app.stealthmail.events.jni.rd_accounts;

import com.app.stealthmail.events.jni.eJNIEvent;

public class eJNIEventRDAccountCreateResult extends eJNIEvent {

    public eJNIEventRDAccountCreateResult() {
        super(ID);
    }

    // Output
    public String email;
    public String serviceName;
    public int rdAccountType;
    public int rdAccountState;

    final static public short ID = 501;
}
