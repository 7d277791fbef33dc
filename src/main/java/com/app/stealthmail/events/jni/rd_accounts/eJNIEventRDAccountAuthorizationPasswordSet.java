/*
 * Request event with ID 507 whose constructor fixes email, service name and password in final
 * fields, the same layout as PasswordCheck.
 */
package com.app.stealthmail.events.jni.rd_accounts;

import com.app.stealthmail.events.jni.eJNIEvent;

public class eJNIEventRDAccountAuthorizationPasswordSet extends eJNIEvent {

    // Input
    public final String email;
    public final String serviceName;
    public final String password;

    public eJNIEventRDAccountAuthorizationPasswordSet(String email, String serviceName, String password) {
        super(ID);

        this.email = email;
        this.serviceName = serviceName;
        this.password = password;
    }

    final static public short ID = 507;
}
