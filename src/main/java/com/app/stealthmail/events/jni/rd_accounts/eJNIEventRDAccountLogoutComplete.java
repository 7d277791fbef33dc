/*
 * Output event with ID 526 holding only an email and service name, both null until assigned.
 */
package com.app.stealthmail.events.jni.rd_accounts;

import com.app.stealthmail.events.jni.eJNIEvent;

public class eJNIEventRDAccountLogoutComplete extends eJNIEvent {

    // Output
    public String email;
    public String serviceName;

    public eJNIEventRDAccountLogoutComplete() {
        super(ID);
    }

    final static public short ID = 526;
}
