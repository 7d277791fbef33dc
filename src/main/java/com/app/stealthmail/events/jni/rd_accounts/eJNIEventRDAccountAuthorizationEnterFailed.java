/*
 * Failure event with ID 516 reporting email, service name, previous and current state and a reason
 * code, without antiBFReason or a next-try time.
 */
package com.app.stealthmail.events.jni.rd_accounts;

import com.app.stealthmail.events.jni.eJNIEvent;

public class eJNIEventRDAccountAuthorizationEnterFailed extends eJNIEvent {

    // Output
    public String email;
    public String serviceName;
    public int stateCurrent;
    public int statePrev;
    public int reason;

    public eJNIEventRDAccountAuthorizationEnterFailed() {
        super(ID);
    }

    final static public short ID = 516;
}
