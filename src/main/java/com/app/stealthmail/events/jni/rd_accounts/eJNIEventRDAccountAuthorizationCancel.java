/*
 * Carries an email and service name under ID 510; unlike the final-field request events, its
 * fields can be reassigned after construction.
 */
package com.app.stealthmail.events.jni.rd_accounts;

import com.app.stealthmail.events.jni.eJNIEvent;

public class eJNIEventRDAccountAuthorizationCancel extends eJNIEvent {

    // Input
    public String email;
    public String serviceName;

    public eJNIEventRDAccountAuthorizationCancel(String email, String serviceName) {
        super(ID);

        this.email = email;
        this.serviceName = serviceName;
    }

    final static public short ID = 510;
}
