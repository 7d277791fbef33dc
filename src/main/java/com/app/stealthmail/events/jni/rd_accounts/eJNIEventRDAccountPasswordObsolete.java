/*
 * Output event with ID 511 holding just an email and service name, each null until assigned.
 */
package com.app.stealthmail.events.jni.rd_accounts;

import com.app.stealthmail.events.jni.eJNIEvent;

public class eJNIEventRDAccountPasswordObsolete extends eJNIEvent {

    // Output
    public String email;
    public String serviceName;

    public eJNIEventRDAccountPasswordObsolete() {
        super(ID);
    }

    final static public short ID = 511;
}
