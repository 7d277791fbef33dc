/*
 * Carries an email and service name under ID 509 in non-final fields, so callers may change them
 * after construction.
 */
package com.app.stealthmail.events.jni.rd_accounts;

import com.app.stealthmail.events.jni.eJNIEvent;

public class eJNIEventRDAccountAuthorizationRestore extends eJNIEvent {

    // Input
    public String email;
    public String serviceName;

    public eJNIEventRDAccountAuthorizationRestore(String email, String serviceName) {
        super(ID);

        this.email = email;
        this.serviceName = serviceName;
    }

    final static public short ID = 509;
}
