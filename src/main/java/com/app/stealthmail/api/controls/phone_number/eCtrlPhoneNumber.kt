/*
 * Gives as-you-type phone number formatters for a region through libphonenumber. Init creates the
 * utility on a background task and sets the ready flag only after that. Callers must check
 * IsInitialized before CreateFormatter, because the lateinit field is unset until then.
 */
package com.app.stealthmail.api.controls.phone_number

import android.os.AsyncTask

import com.app.stealthmail.api.controls.eControl
import com.app.stealthmail.events.jni.eJNIEvent
import com.google.i18n.phonenumbers.AsYouTypeFormatter
import com.google.i18n.phonenumbers.PhoneNumberUtil

import java.util.concurrent.atomic.AtomicBoolean

class eCtrlPhoneNumber : eControl
{
    private lateinit var phoneNumberUtil: PhoneNumberUtil
    // Atomic so that the flag written by the background task is seen by the thread that calls
    // IsInitialized.
    private val isInitialized = AtomicBoolean(false)

    override fun OnHandleJNIEvent(event: eJNIEvent): Boolean
    {
        return super.OnHandleJNIEvent(event)
    }

    override fun Init()
    {
        // PhoneNumberUtil loads its metadata lazily, so it is created off the main thread
        AsyncTask.execute {
            phoneNumberUtil = PhoneNumberUtil.getInstance()
            isInitialized.set(true)
        }
    }

    fun CreateFormatter(_sountryISOCode: String): AsYouTypeFormatter
        = phoneNumberUtil.getAsYouTypeFormatter(_sountryISOCode)

    fun IsInitialized(): Boolean = isInitialized.get()
}
