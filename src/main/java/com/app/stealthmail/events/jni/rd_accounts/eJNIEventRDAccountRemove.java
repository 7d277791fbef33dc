/*
 * Request event with ID 522 whose final email and service name are fixed by the constructor.
 */
package com.app.stealthmail.events.jni.rd_accounts;

import com.app.stealthmail.events.jni.eJNIEvent;

public class eJNIEventRDAccountRemove extends eJNIEvent {

    // Input
    public final String email;
    public final String serviceName;

    public eJNIEventRDAccountRemove(String email, String serviceName) {
        super(ID);

        this.email = email;
        this.serviceName = serviceName;
    }

    final static public short ID = 522;
}
