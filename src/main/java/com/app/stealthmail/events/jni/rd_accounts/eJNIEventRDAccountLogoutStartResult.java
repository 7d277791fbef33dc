/*
 * Output event with ID 525 pairing email and service name with an int result code that defaults to
 * 0.
 */
package com.app.stealthmail.events.jni.rd_accounts;

import com.app.stealthmail.events.jni.eJNIEvent;

public class eJNIEventRDAccountLogoutStartResult extends eJNIEvent {

    // Output
    public String email;
    public String serviceName;
    public int result;

    public eJNIEventRDAccountLogoutStartResult() {
        super(ID);
    }

    final static public short ID = 525;
}
