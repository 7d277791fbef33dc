/*
 * STAND-IN, not the product's code: the native core that eCore loads over JNI (mail protocols,
 * cryptography, the service's servers) can't be had here. This Robolectric shadow takes the place of
 * eCore's three native methods. It keeps what the app hands it (settings, email accounts, service
 * accounts, mails) and computes every reply from that; replies are queued and delivered later through
 * eCore.OnEventsRecv -> JNIEventsGet -> eCore.EventRecv, as the native side does.
 */
package com.app.stealthmail

import android.util.Log
import com.app.stealthmail.events.jni.eJNIEvent
import com.app.stealthmail.events.jni.client.eJNIEventClientSettingsUpdate
import com.app.stealthmail.events.jni.client.eJNIEventClientStateChanged
import com.app.stealthmail.events.jni.crash.eJNIEventCrashReportSend
import com.app.stealthmail.events.jni.crash.eJNIEventCrashReportSettingsUpdate
import com.app.stealthmail.events.jni.email_accounts.eJNIEventEmailAccountCreate
import com.app.stealthmail.events.jni.email_accounts.types.eJNIObjectEmailAccount
import com.app.stealthmail.events.jni.rd_accounts.eJNIEventRDAccountCreate
import com.app.stealthmail.events.jni.sm_account.eJNIEventSMAccountModeUpdate
import com.app.stealthmail.events.jni.sm_account.eJNIEventSMAccountServiceDomainAdd
import com.app.stealthmail.events.jni.sm_account.eJNIEventSMAccountStateUpdate
import com.app.stealthmail.events.jni.sm_account.eJNIEventSMAccountSupportedCountryAdd
import com.app.stealthmail.events.ui.eEventRouter
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(value = eCore::class, isInAndroidSdk = false)
class eCoreStandIn {

    /** A service account as the service knows it. */
    class eSMAccount(val email: String, val serviceId: String, var type: Int, var state: Int) {
        var password: String? = null
        var mode = 0
        var locked = false
        val domains = arrayListOf<String>()
        val countries = arrayListOf<Pair<String, String>>()  // calling code, country code
    }

    /** A protected mail as the service keeps it, from what the sender handed over. */
    class eMail(val senderId: Int, val sender: String, val serviceId: String) {
        var link = ""
        val recipients = arrayListOf<Pair<String, Int>>()  // address, eEmailSenderAddressType value
        val phones = hashMapOf<String, String>()           // external recipient -> phone number
        var subject = ""
        var body = ""
        val attachments = arrayListOf<Pair<String, ByteArray>>()  // name, bytes
        var restrictions = 0
        var recallTime = 0L
        var recalledTime = 0L
        var sent = false
        var sentTime = 0L  // seconds
        /** What happened to it: address, status, time (seconds). */
        val deliveries = arrayListOf<Triple<String, Int, Long>>()
        /** The same for each attachment (by index): its downloads. */
        val attachmentDeliveries = hashMapOf<Int, ArrayList<Triple<String, Int, Long>>>()
    }

    companion object {
        const val TAG = "eCoreStandIn"
        const val CLIENT_INITIALIZED = 1

        private val replies = ArrayDeque<eJNIEvent>()
        /** Every event the app handed over, in order. */
        val received = arrayListOf<eJNIEvent>()
        var config: eConfig? = null
        var settings = eJNIEventClientSettingsUpdate()
        var crashSettings = eJNIEventCrashReportSettingsUpdate()
        val crashReports = arrayListOf<String>()
        /** The app version the service recommends (sent with 2009). */
        var versionRecommended: String? = null
        val emailAccounts = arrayListOf<eJNIObjectEmailAccount>()
        val smAccounts = arrayListOf<eSMAccount>()
        val mails = arrayListOf<eMail>()
        /** Handlers of the other areas; the first that takes an event answers it. */
        val parts = listOf(eStandInEmailAccounts::Handle, eStandInSMAccounts::Handle, eStandInMailSend::Handle, eStandInMailLoad::Handle)

        fun Reply(vararg _events: eJNIEvent) {
            replies.addAll(_events)
            eCore.OnEventsRecv()
        }

        fun SMAccountEvents(_sm: eSMAccount): List<eJNIEvent> {
            val events = arrayListOf<eJNIEvent>(eJNIEventRDAccountCreate().apply {
                email = _sm.email; serviceId = _sm.serviceId; rdAccountType = _sm.type; rdAccountState = _sm.state
            })
            _sm.domains.forEach { d ->
                events.add(eJNIEventSMAccountServiceDomainAdd().apply {
                    emailAddress = _sm.email; serviceId = _sm.serviceId; domainName = d; domainDesc = d; isPreferred = d == _sm.domains.first()
                })
            }
            _sm.countries.forEach { c ->
                events.add(eJNIEventSMAccountSupportedCountryAdd().apply {
                    emailAddress = _sm.email; serviceName = _sm.serviceId; callingCode = c.first; countryCode = c.second
                })
            }
            events.add(eJNIEventSMAccountStateUpdate().apply {
                emailAddress = _sm.email; serviceName = _sm.serviceId; state = _sm.state; accountType = _sm.type
            })
            if (_sm.mode != 0) events.add(eJNIEventSMAccountModeUpdate().apply { emailAddress = _sm.email; serviceName = _sm.serviceId; mode = _sm.mode })
            return events
        }

        /** The app's process ends: no core, no listeners; what the core stored stays. */
        fun Restart() {
            eCore::class.java.getDeclaredField("core").apply { isAccessible = true }.set(null, null)
            listOf("listeners", "subscriptions").forEach {
                (eEventRouter::class.java.getDeclaredField(it).apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
            }
            replies.clear(); received.clear()
        }

        /** A new device: no core, no listeners, nothing stored (tests call it after each test). */
        fun Reset() {
            Restart()
            crashReports.clear(); emailAccounts.clear(); smAccounts.clear(); mails.clear()
            eStandInEmailAccounts.passwords.clear()
            settings = eJNIEventClientSettingsUpdate()
            crashSettings = eJNIEventCrashReportSettingsUpdate()
            versionRecommended = null
            config = null
        }
    }

    @Implementation
    protected fun JNIInit(_conf: eConfig?): Boolean {
        config = _conf
        val start = arrayListOf<eJNIEvent>(
            eJNIEventClientSettingsUpdate(settings.useBio, settings.dropAuthTimeout),
            eJNIEventCrashReportSettingsUpdate().apply {
                enabled = crashSettings.enabled; wifiOnly = crashSettings.wifiOnly; sendAutomatically = crashSettings.sendAutomatically
            })
        if (emailAccounts.isNotEmpty()) {
            start.add(eJNIEventEmailAccountCreate().apply { emailAccounts.addAll(Companion.emailAccounts) })
        }
        smAccounts.forEach { start.addAll(SMAccountEvents(it)) }
        start.add(eJNIEventClientStateChanged().apply { state = CLIENT_INITIALIZED })
        Reply(*start.toTypedArray())
        return true
    }

    @Implementation
    protected fun JNIEventSend(_ev: eJNIEvent): Boolean {
        received.add(_ev)
        Log.d(TAG, "received ${_ev.id} ${_ev.javaClass.simpleName}")
        when (_ev) {
            is eJNIEventClientSettingsUpdate -> settings = _ev
            is eJNIEventCrashReportSettingsUpdate -> { crashSettings = _ev; Reply(_ev) }  // reports what it keeps
            is eJNIEventCrashReportSend -> crashReports.add(_ev.filePath)
            else -> parts.firstOrNull { it(_ev) }
        }
        return true
    }

    @Implementation
    protected fun JNIEventsGet() {
        while (replies.isNotEmpty()) {
            eCore.EventRecv(replies.removeFirst())
        }
    }
}
