/*
 * Tests the service account flows: registration with an approve code and a password, sign-in by
 * password, restoring a forgotten password, the settings screen, removal, password change, and
 * unlocking a locked account by password or fingerprint while composing. Seed puts an email
 * account and one service account into eCoreStandIn before launch. sm keeps that account, so a
 * test can change it (LogOut) and read back what the app did to it (password, state, locked).
 * screen follows the app: Next replaces it with the activity last started, so the helpers act on
 * the current screen. Core events are pushed with eCoreStandIn.Reply, and the events the app sent
 * are read from eCoreStandIn.received.
 */
package com.app.stealthmail

import android.Manifest
import android.app.Activity
import android.app.KeyguardManager
import android.content.pm.PackageManager
import android.hardware.fingerprint.FingerprintManager
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import com.app.stealthmail.api.controls.localization.eLczTokens
import com.app.stealthmail.events.jni.client.eJNIEventClientSettingsUpdate
import com.app.stealthmail.events.jni.email_accounts.types.eJNIObjectEmailAccount
import com.app.stealthmail.events.jni.sm_account.eJNIEventSMAccountAuthorizationStart
import com.app.stealthmail.events.jni.sm_account.eJNIEventSMAccountAuthorizationStateUpdate
import com.app.stealthmail.events.jni.sm_account.eJNIEventSMAccountAuthorizationStop
import com.app.stealthmail.events.jni.sm_account.eJNIEventSMAccountPasswordObsolete
import com.app.stealthmail.ui.custom_views.edit_text.eTextInputLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowFingerprintManager
import org.robolectric.shadows.ShadowLog
import java.time.Duration

/** A tall screen: the password forms show their errors without scrolling. */
@Config(qualifiers = "h1000dp")
class eSMAccountsTest : eAppTest() {
    private val me = "ann@mail.com"
    /**
     * me and service name the account; Seed also adds service as its single domain.
     */
    private val service = "example.com"
    /**
     * The same object that eCoreStandIn keeps. Changes the app makes through the core show up
     * here, and the core sees LogOut's change of state.
     */
    private lateinit var sm: eCoreStandIn.eSMAccount
    /**
     * Replaced by Next as the flow moves from one activity to the next.
     */
    private lateinit var screen: Activity

    /** The device knows an email account and its service account (state, mode) with _password. */
    private fun Seed(_password: String?, _state: Int, _mode: Int) {
        eCoreStandIn.emailAccounts.add(eJNIObjectEmailAccount().apply { email = me; accountType = 0; isValid = true })
        // State and mode are raw numbers. These tests use 3 for a logged-out account and 5 for an
        // authorized one, as LogOut and Authorized show.
        sm = eCoreStandIn.eSMAccount(me, service, 0, _state).apply { password = _password; mode = _mode; domains.add(service) }
        eCoreStandIn.smAccounts.add(sm)
        // Launch comes after the seeding, because JNIInit builds its start-up replies from the
        // stored email and service accounts.
        screen = eAppStart.Launch()
    }

    /** The settings page, the email account, its service account: the service account's settings screen. */
    private fun OpenSettings(_password: String?, _state: Int = 5, _mode: Int = 1) {
        Seed(_password, _state, _mode)
        // Choosing the settings item on the bottom navigation switches the main screen to the
        // settings page.
        screen.findViewById<BottomNavigationView>(R.id.v_bottom_nav_view).selectedItemId = R.id.mi_settings
        ClickItem(R.id.settings_email_accounts)
        // Each list click starts a new activity, and Next moves screen onto it.
        Next()
        ClickItem(R.id.activity_settings_email_account_rd_accounts_list)
        Next()
    }

    /** Home's "create secure email", the account chosen, a touch; the drop timeout (15 min) passes: the lock screen. */
    private fun ComposeUntilLocked(_useBio: Boolean) {
        // Set before Seed launches the app, because JNIInit reports these settings at start.
        // _useBio is true only in the fingerprint test.
        eCoreStandIn.settings = eJNIEventClientSettingsUpdate(_useBio, 1)
        Seed("Secret123", 5, 1)
        Click(R.id.fragment_home_create_email_button)
        Next()
        ClickItem(R.id.fragment_email_send_account_choose_emails)
        ClickItem(R.id.fragment_email_send_sm_account_choose_sm_accounts)
        assertTrue(Shows(R.id.fragment_email_send_compose_send_button))
        // A touch is dispatched before the wait; eStartTest shows a touch reaching the core as a
        // user interaction event.
        screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        // Fifteen minutes of main looper time pass. After that, the lock screen's request button
        // must be shown and the core must have marked sm as locked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15))
        assertTrue(Shows(R.id.fragment_email_load_extra_lock_auth_request))
        assertTrue(sm.locked)
    }

    /** The service finds the password changed elsewhere: the account is logged out. */
    private fun LogOut() {
        // The state changes before the event is delivered, so anything the core later builds from
        // sm (SMAccountEvents, for one) carries state 3.
        sm.state = 3
        eCoreStandIn.Reply(eJNIEventSMAccountPasswordObsolete().apply { emailAddress = me; serviceName = service })
    }

    private fun ClickItem(_list: Int) = eAppStart.Item(screen, _list).performClick()

    private fun Next() {
        screen = eAppStart.Start(shadowOf(screen).nextStartedActivity)
    }

    /**
     * Shows waits for the view to be attached and visible; Sees waits for the text among
     * eAppStart.Screen's texts. Both return whether the condition came true.
     */
    private fun Shows(_id: Int) = eAppStart.Idle({ screen.findViewById<View>(_id)?.isShown == true })
    private fun Sees(_text: String) = eAppStart.Idle({ _text in eAppStart.Screen(screen) })
    private fun Find(_id: Int): View {
        assertTrue(Shows(_id))
        return screen.findViewById(_id)
    }
    private fun Click(_id: Int) = Find(_id).performClick()
    private fun Type(_id: Int, _text: String) = (Find(_id) as eTextInputLayout).Text(_text)
    /**
     * The code the app must accept is read from the log: the last line under eCoreStandIn.TAG that
     * contains "approve code", taking its word after the last space. If no such line exists, last
     * throws and the test fails.
     */
    private fun Code() = ShadowLog.getLogsForTag(eCoreStandIn.TAG).last { "approve code" in it.msg }.msg.substringAfterLast(' ')

    private fun ApproveCode(_code: String) {
        Type(R.id.fragment_sm_account_authorize_approve_code_approve_code, _code)
        Click(R.id.fragment_sm_account_authorize_approve_code_proceed)
    }

    private fun PasswordSet(_password: String, _confirm: String = _password) {
        Type(R.id.fragment_sm_account_authorize_password_set_password, _password)
        Type(R.id.fragment_sm_account_authorize_password_set_password_confirm, _confirm)
        Click(R.id.fragment_sm_account_authorize_password_set_proceed)
    }

    private fun PasswordCheck(_password: String) {
        Type(R.id.fragment_sm_account_authorize_password_check_password, _password)
        Click(R.id.fragment_sm_account_authorize_password_check_proceed)
    }

    /**
     * The looper runs, then two more seconds pass, before checking whether screen is finishing.
     */
    private fun Finishes(): Boolean {
        eAppStart.Idle()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        return screen.isFinishing
    }

    /** A logged-out account's settings start its sign-in; the core then reports _state (after _prev) for it. Returns the sign-in's id. */
    private fun SignInReports(_state: Int, _prev: Int): Int {
        OpenSettings("Secret123", 3)
        // OpenSettings with state 3 makes the app start a sign-in, which arrives as an
        // authorization start event. The last one received gives the operation id that the state
        // update below names, so the update concerns that sign-in.
        val id = eCoreStandIn.received.filterIsInstance<eJNIEventSMAccountAuthorizationStart>().last().operationId
        eCoreStandIn.Reply(eJNIEventSMAccountAuthorizationStateUpdate().apply { operationId = id; emailAddress = me; state = _state; statePrev = _prev })
        eAppStart.Idle()
        return id
    }

    /**
     * Requires both the settings screen's password change button to be shown and sm.state to equal
     * 5.
     */
    private fun Authorized() = Shows(R.id.fragment_sm_account_settings_password_change) && sm.state == 5

    @Test
    fun NewUserRegistersWithApproveCodeAndPassword() {
        // With no password and state 3, the flow starts at the approve code screen.
        OpenSettings(null, 3)
        // "000000" is expected to be refused as a wrong verification code.
        ApproveCode("000000")
        assertTrue(Sees(eLczTokens.Error.WRONG_VERIFICATION_CODE.Get()))
        ApproveCode(Code())
        // The confirmation differs in its last character, so the mismatch error must show.
        PasswordSet("Secret123", "Secret124")
        assertTrue(Sees(eLczTokens.Error.WRONG_PASSWORD_CONFIRMATION_MISMATCH.Get()))
        PasswordSet("Secret123")
        assertTrue(Authorized())
        // The password set in the app reached the core's record of the account.
        assertEquals("Secret123", sm.password)
    }

    @Test
    fun KnownUserLogsInWithPassword() {
        OpenSettings("Secret123", 3)
        PasswordCheck("Secret321")
        assertTrue(Sees(eLczTokens.Error.WRONG_PASSWORD.Get()))
        PasswordCheck("Secret123")
        assertTrue(Authorized())
    }

    @Test
    fun SignInThatFailsIsStoppedAndForgotten() {
        val id = SignInReports(2, 1)  // INITIALIZING_FAIL
        // The app is expected to send an authorization stop with the same id, and the email
        // account no longer finds that operation.
        assertTrue(eCoreStandIn.received.any { it is eJNIEventSMAccountAuthorizationStop && it.operationId == id })
        assertNull(eCore.Get().AccountsControl().EmailAccountFind(me)!!.OperationAuthorizationFind(id))
    }

    @Test
    fun SignInRefusedByTheServiceIsTriedAgain() {
        SignInReports(16, 12)  // ENTER_FAIL after WAIT_AUTH_CHECK
        PasswordCheck("Secret123")
        // 200 ms of main looper time pass between the refused attempt and the second try with the
        // same password.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        PasswordCheck("Secret123")
        assertTrue(Authorized())
    }

    @Test
    fun ForgottenPasswordIsRestoredWithApproveCode() {
        OpenSettings("Secret123", 3)
        // The forgot link leads to an approve code, then to a new password.
        Click(R.id.fragment_sm_account_authorize_password_check_forgot)
        ApproveCode(Code())
        PasswordSet("Renewed99")
        assertTrue(Authorized())
        assertEquals("Renewed99", sm.password)
    }

    @Test
    fun SettingsShowTheAccountAndOfferAuthorizationWhenLoggedOut() {
        // With mode 2 and state 5, the settings show the read-only description and no
        // authorization request.
        OpenSettings("Secret123", _mode = 2)
        assertTrue(Shows(R.id.fragment_sm_account_settings_password_change))
        val texts = eAppStart.Screen(screen)
        listOf(me, service, eLczTokens.RDAccount.INTERNAL.Get(), eLczTokens.Settings.RD_ACCOUNT_READ_ONLY_MODE_DESCRIPTION.Get()).forEach { assertTrue(it, it in texts) }
        assertTrue(eLczTokens.RDAccount.SETTINGS_AUTHORIZATION_REQUEST_DESCRIPTION.Get() !in texts)
        // After the logout, the authorization request description must appear on the same screen
        // without reopening it.
        LogOut()
        assertTrue(Sees(eLczTokens.RDAccount.SETTINGS_AUTHORIZATION_REQUEST_DESCRIPTION.Get()))
        Click(R.id.fragment_sm_account_settings_sm_authorize)
        PasswordCheck("Secret123")
        assertTrue(Authorized())
    }

    @Test
    fun RemovedAccountIsGone() {
        OpenSettings("Secret123")
        // Deleting asks for confirmation in a dialog; its positive button is clicked once it
        // appears.
        Click(R.id.fragment_sm_account_settings_delete)
        assertTrue(eAppStart.Idle({ ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.positive) != null }))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.positive).performClick()
        assertTrue(Finishes())
        // The account is gone from the core's list, and the app's email account no longer finds it
        // by service name.
        assertTrue(eCoreStandIn.smAccounts.isEmpty())
        assertEquals(null, eCore.Get().AccountsControl().EmailAccountFind(me)!!.SMAccountFind(service))
    }

    @Test
    fun PasswordChangeChecksTheCurrentOneThenSetsTheNew() {
        OpenSettings("Secret123")
        Click(R.id.fragment_sm_account_settings_password_change)
        Next()
        // A wrong current password keeps the flow at the check step with the wrong-password error.
        Type(R.id.fragment_sm_account_password_change_password_check_password_current, "Secret321")
        Click(R.id.fragment_sm_account_password_change_password_check_proceed)
        assertTrue(Sees(eLczTokens.Error.WRONG_PASSWORD.Get()))
        assertFalse(screen.findViewById<View>(R.id.fragment_sm_account_password_change_password_check_authorize_button).isShown)  // authorized: no sign-in offered
        Type(R.id.fragment_sm_account_password_change_password_check_password_current, "Secret123")
        Click(R.id.fragment_sm_account_password_change_password_check_proceed)
        // The right current password leads to the setup step for the new password.
        Type(R.id.fragment_sm_account_password_change_password_setup_password_new, "Changed77")
        Type(R.id.fragment_sm_account_password_change_password_setup_password_new_confirm, "Changed77")
        Click(R.id.fragment_sm_account_password_change_password_setup_proceed)
        assertTrue(Finishes())
        assertEquals("Changed77", sm.password)
    }

    @Test
    fun PasswordChangeOfLoggedOutAccountAuthorizesFirst() {
        OpenSettings("Secret123")
        Click(R.id.fragment_sm_account_settings_password_change)
        Next()
        // The check screen's proceed button is shown before the logout; after it, the authorize
        // button is used.
        assertTrue(Shows(R.id.fragment_sm_account_password_change_password_check_proceed))
        LogOut()
        Click(R.id.fragment_sm_account_password_change_password_check_authorize_button)
        PasswordCheck("Secret123")
        // Authorization returns to the password check step instead of finishing, with the state
        // back at 5.
        assertTrue(Shows(R.id.fragment_sm_account_password_change_password_check_proceed))
        assertEquals(5, sm.state)
    }

    @Test
    fun LockedAccountUnlocksByPasswordWhileComposing() {
        ComposeUntilLocked(false)
        // The request button is clicked once before the password is typed, then again to submit
        // each attempt.
        Click(R.id.fragment_email_load_extra_lock_auth_request)
        Type(R.id.fragment_email_load_extra_lock_password, "Secret321")
        Click(R.id.fragment_email_load_extra_lock_auth_request)
        assertTrue(Sees(eLczTokens.Error.WRONG_PASSWORD.Get()))
        // A wrong password leaves the account locked.
        assertTrue(sm.locked)
        Type(R.id.fragment_email_load_extra_lock_password, "Secret123")
        Click(R.id.fragment_email_load_extra_lock_auth_request)
        assertTrue(Shows(R.id.fragment_email_send_compose_send_button))
        assertTrue(!sm.locked)
    }

    @Test
    fun LockedAccountUnlocksByFingerprint() {
        val app = RuntimeEnvironment.getApplication()
        // Fingerprint setup for the device: a secure keyguard, USE_BIOMETRIC granted, the
        // fingerprint feature present, hardware detected and one enrolled fingerprint. All of it
        // happens before ComposeUntilLocked launches the app.
        shadowOf(app.getSystemService(KeyguardManager::class.java)).setIsKeyguardSecure(true)
        shadowOf(app).grantPermissions(Manifest.permission.USE_BIOMETRIC)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true)
        val fingerprints = Shadow.extract<ShadowFingerprintManager>(app.getSystemService(FingerprintManager::class.java))
        fingerprints.setIsHardwareDetected(true)
        fingerprints.setDefaultFingerprints(1)
        ComposeUntilLocked(true)
        // The shadow reports a successful authentication to the app's callback, after which the
        // compose screen must return with the account unlocked.
        fingerprints.authenticationSucceeds()
        assertTrue(Shows(R.id.fragment_email_send_compose_send_button))
        assertTrue(!sm.locked)
    }
}
