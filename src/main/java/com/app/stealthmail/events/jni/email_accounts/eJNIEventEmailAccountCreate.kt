/*
 * Holds a mutable list of eJNIObjectEmailAccount that starts empty, so entries are added after
 * construction, and the list itself can be replaced; passes 400.
 */
package com.app.stealthmail.events.jni.email_accounts

import com.app.stealthmail.events.jni.eJNIEvent
import com.app.stealthmail.events.jni.email_accounts.types.eJNIObjectEmailAccount

import java.util.ArrayList

class eJNIEventEmailAccountCreate :
    eJNIEvent( 400 ) {

    var emailAccounts: ArrayList<eJNIObjectEmailAccount> = ArrayList()
}
