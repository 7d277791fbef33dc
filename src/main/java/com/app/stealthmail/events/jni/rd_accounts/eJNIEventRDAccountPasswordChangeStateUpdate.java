/*
 * Output event with ID 520 carrying a single int state for an email and service name.
 */
package com.app.stealthmail.events.jni.rd_accounts;

import com.app.stealthmail.events.jni.eJNIEvent;

public class eJNIEventRDAccountPasswordChangeStateUpdate extends eJNIEvent {

    // Output
    public String email;
    public String serviceName;
    public int state;

    public eJNIEventRDAccountPasswordChangeStateUpdate() {
        super(ID);
    }

    final static public short ID = 520;
}
