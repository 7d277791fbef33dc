/*
 * Mutable event built with code 3000; every string field starts null and isPreferred starts false
 * until assigned.
 */
package com.app.stealthmail.events.jni.sm_account

import com.app.stealthmail.events.jni.eJNIEvent

class eJNIEventSMAccountServiceDomainAdd : eJNIEvent(3000) {
    var emailAddress: String? = null
    var serviceId: String? = null
    var domainName: String? = null
    var domainDesc: String? = null
    var isPreferred = false
}
