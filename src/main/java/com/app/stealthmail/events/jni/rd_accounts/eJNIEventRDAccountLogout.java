/*
 * Request event with ID 524 whose email and service name are final and set once by the
 * constructor.
 */
package com.app.stealthmail.events.jni.rd_accounts;

import com.app.stealthmail.events.jni.eJNIEvent;

public class eJNIEventRDAccountLogout extends eJNIEvent {

    // Input
    public final String email;
    public final String serviceName;

    public eJNIEventRDAccountLogout(String email, String serviceName) {
        super(ID);

        this.email = email;
        this.serviceName = serviceName;
    }

    final static public short ID = 524;
}
