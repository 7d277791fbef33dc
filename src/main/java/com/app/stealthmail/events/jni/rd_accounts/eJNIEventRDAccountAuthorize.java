/*
 * Request event with ID 503 carrying an email and service name; the fields are not final, unlike
 * those of the password request events.
 */
package com.app.stealthmail.events.jni.rd_accounts;

import com.app.stealthmail.events.jni.eJNIEvent;

public class eJNIEventRDAccountAuthorize extends eJNIEvent {

    // Input
    public String email;
    public String serviceName;

    public eJNIEventRDAccountAuthorize(String email, String serviceName) {
        super(ID);

        this.email = email;
        this.serviceName = serviceName;
    }

    final static public short ID = 503;
}
