/*
 * Request event with ID 518 carrying email, service name and both the old and new password in
 * final fields set once by the constructor.
 */
package com.app.stealthmail.events.jni.rd_accounts;

import com.app.stealthmail.events.jni.eJNIEvent;

public class eJNIEventRDAccountPasswordChange extends eJNIEvent {

    // Input
    public final String email;
    public final String serviceName;
    public final String passwordOld;
    public final String passwordNew;

    /**
     * Both passwords are plain Strings, so swapping the two arguments still compiles.
     */
    public eJNIEventRDAccountPasswordChange(String email, String serviceName, String passwordOld, String passwordNew) {
        super(ID);
        this.email = email;
        this.serviceName = serviceName;
        this.passwordOld = passwordOld;
        this.passwordNew = passwordNew;
    }

    final static public short ID = 518;
}
