/*
 * Output event with ID 505 reporting accountType and state for an email and service name, both
 * ints defaulting to 0.
 */
package com.app.stealthmail.events.jni.rd_accounts;

import com.app.stealthmail.events.jni.eJNIEvent;

public class eJNIEventRDAccountStateUpdate extends eJNIEvent {

    // Output
    public String email = null;
    public String serviceName = null;
    public int accountType;
    public int state;

    public eJNIEventRDAccountStateUpdate() {
        super(ID);
    }

    final static public short ID = 505;
}
