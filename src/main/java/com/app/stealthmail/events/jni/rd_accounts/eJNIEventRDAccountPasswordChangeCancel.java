/*
 * Request event with ID 519 naming only the email and service name, in final fields fixed by the
 * constructor.
 */
package com.app.stealthmail.events.jni.rd_accounts;

import com.app.stealthmail.events.jni.eJNIEvent;

public class eJNIEventRDAccountPasswordChangeCancel extends eJNIEvent {

    // Input
    public final String email;
    public final String serviceName;

    public eJNIEventRDAccountPasswordChangeCancel(String email, String serviceName) {
        super(ID);
        this.email = email;
        this.serviceName = serviceName;
    }

    final static public short ID = 519;
}
