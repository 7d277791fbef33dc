/*
 * Output event with ID 523 holding an email and service name, null until assigned.
 */
package com.app.stealthmail.events.jni.rd_accounts;

import com.app.stealthmail.events.jni.eJNIEvent;

public class eJNIEventRDAccountRemoveComplete extends eJNIEvent {

    // Output
    public String email;
    public String serviceName;

    public eJNIEventRDAccountRemoveComplete() {
        super(ID);
    }

    final static public short ID = 523;
}
