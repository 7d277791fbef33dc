/*
 * Packages an email, service name and approval code into a request event whose fields are final,
 * so they are fixed once the constructor returns.
 */
package com.app.stealthmail.events.jni.rd_accounts;

import com.app.stealthmail.events.jni.eJNIEvent;

public class eJNIEventRDAccountAuthorizationApproveCode extends eJNIEvent {

    // Input
    public final String email;
    public final String serviceName;
    public final String approveCode;

    public eJNIEventRDAccountAuthorizationApproveCode(String email, String serviceName, String approveCode) {
        super(ID);

        this.email = email;
        this.serviceName = serviceName;
        this.approveCode = approveCode;
    }

    /**
     * A compile-time constant, so super(ID) can read it before any instance field is set.
     */
    final static public short ID = 506;
}
