/*
 * Request event with ID 508 carrying an email, service name and password in final fields fixed by
 * the constructor.
 */
package com.app.stealthmail.events.jni.rd_accounts;

import com.app.stealthmail.events.jni.eJNIEvent;

public class eJNIEventRDAccountAuthorizationPasswordCheck extends eJNIEvent {

    // Input
    public final String email;
    public final String serviceName;
    public final String password;

    public eJNIEventRDAccountAuthorizationPasswordCheck(String email, String serviceName, String password) {
        super(ID);

        this.email = email;
        this.serviceName = serviceName;
        this.password = password;
    }

    /**
     * Its fields match PasswordSet's, so the class and this value are what tell the two events
     * apart.
     */
    final static public short ID = 508;
}
