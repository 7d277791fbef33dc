package com.app.stealthmail

import android.Manifest
import android.app.Activity
import android.app.KeyguardManager
import android.content.pm.PackageManager
import android.hardware.fingerprint.FingerprintManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.stealthmail.events.jni.client.eJNIEventClientSettingsUpdate
import com.app.stealthmail.events.jni.crash.eJNIEventCrashReportSettingsUpdate
import com.app.stealthmail.events.jni.email_accounts.types.eJNIObjectEmailAccount
import com.app.stealthmail.ui.activities.aMainActivity
import com.app.stealthmail.ui.dialogs.eDialogCrashReport
import com.app.stealthmail.utils.eUtilsEnvironment
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowFingerprintManager
import java.io.File
import java.nio.file.Paths
import java.util.zip.ZipFile

class eSettingsTest : eAppTest() {

    /**
     * Getters, so each use reads the current application and the current PATH_FOLDER_CRASH.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val crash get() = File(eUtilsEnvironment.PATH_FOLDER_CRASH)

    /** The app keeps the folders of its first start (eUtilsEnvironment); the device keeps them too, and no dumps. */
    @Before
    fun SameStorageNoDumps() {
        // Three parent steps up from PATH_STORAGE_EXTERNAL give the shadowed public external
        // directory, so the device reports the storage root that the stored folders already sit
        // under.
        ShadowEnvironment.setExternalStoragePublicDirectory(Paths.get(eUtilsEnvironment.PATH_STORAGE_EXTERNAL).parent.parent.parent)
        // Every test starts with no dump files; a test that needs one calls Dump.
        crash.deleteRecursively()
    }

    /**
     * Runs every task queued on the main looper, so work posted by a click is done before the
     * asserts.
     */
    private fun Idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The app's process starts again on the same device: a new core; what the core stored stays. */
    private fun NewProcess() { eCoreStandIn.Restart(); eCore.Get().Init() }

    /**
     * Returns the screen of a fresh launch on a new core; tests use it to check that a choice
     * persisted.
     */
    private fun Restart(): Activity { NewProcess(); return eAppStart.Launch() }

    /**
     * nextStartedActivity takes the most recent started intent off the shadow's queue, so each
     * intent is handed to eAppStart.Start only once.
     */
    private fun Next(_a: Activity) = eAppStart.Start(shadowOf(_a).nextStartedActivity)

    /**
     * Depth-first search in child order: it returns the first TextView whose whole text equals
     * _text, or null if none matches.
     */
    private fun Find(_v: View, _text: String): View? = if (_v is TextView && _v.text.toString() == _text) _v
        else (_v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { Find(g.getChildAt(it), _text) } }

    /** The row showing _text (its clickable ancestor). */
    private fun Row(_a: Activity, _text: String): View { var v = Find(_a.window.decorView, _text)!!; while (!v.isClickable) v = v.parent as View; return v }

    /**
     * Reads the settings_toggle CompoundButton inside the given row.
     */
    private fun Checked(_toggle: View) = _toggle.findViewById<CompoundButton>(R.id.settings_toggle).isChecked

    private fun Subtitle(_a: Activity, _item: Int) = _a.findViewById<View>(_item).findViewById<TextView>(R.id.settings_item_subtitle).text.toString()

    private fun SentSettings() = eCoreStandIn.received.filterIsInstance<eJNIEventClientSettingsUpdate>().map { it.useBio to it.dropAuthTimeout }

    /**
     * Null when no crash report dialog is attached, and also when more than one is.
     */
    private fun Dialog(_a: Activity) = (_a as aMainActivity).supportFragmentManager.fragments.filterIsInstance<eDialogCrashReport>().singleOrNull()

    /**
     * Creates the crash folder first; apply hands back that folder as the parent of a.dmp.
     */
    private fun Dump() = File(crash.apply { mkdirs() }, "a.dmp").writeText("trace")

    /** Fingerprint hardware and a secure lock screen, with _enrolled fingerprints, when the app starts. */
    private fun Bio(_enrolled: Int) {
        shadowOf(app.getSystemService(KeyguardManager::class.java)).setIsKeyguardSecure(true)
        shadowOf(app).grantPermissions(Manifest.permission.USE_BIOMETRIC)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true)
        // _enrolled is the enrolled fingerprint count; 0 gives working hardware with nothing
        // enrolled.
        Shadow.extract<ShadowFingerprintManager>(app.getSystemService(FingerprintManager::class.java)).apply { setIsHardwareDetected(true); setDefaultFingerprints(_enrolled) }
    }

    @Test
    fun LanguageChoiceChangesTextsAndIsKept() {
        val main = eAppStart.Launch()
        main.findViewById<View>(R.id.settings_language).performClick()
        val languages = Next(main)
        // Not clicked: the !! inside Row fails the test if the English row is missing.
        Row(languages, "English")
        Row(languages, "Русский").performClick()
        Idle()
        assertTrue(languages.isFinishing)
        // The caption already on the main screen changes without a restart; the second check shows
        // the choice is stored.
        assertEquals("Общие настройки", main.findViewById<TextView>(R.id.settings_caption).text.toString())
        assertEquals("Общие настройки", Restart().findViewById<TextView>(R.id.settings_caption).text.toString())
    }

    @Test
    fun DropAuthTimeoutMarksCurrentAndSendsChoice() {
        val main = eAppStart.Launch()
        main.findViewById<View>(R.id.settings_drop_auth_timeout).performClick()
        val list = Next(main)
        fun Mark(_text: String) = Row(list, _text).findViewById<View>(R.id.item_simple_checkable_check_icon).visibility
        // Before any choice, "Never" carries the check mark and "30 minutes" does not.
        assertEquals(View.VISIBLE to View.INVISIBLE, Mark("Never") to Mark("30 minutes"))
        Row(list, "30 minutes").performClick()
        Idle()
        // Exactly one update is sent, and the "30 minutes" row maps to dropAuthTimeout 2 while
        // useBio stays false.
        assertEquals(listOf(false to 2), SentSettings())
        assertEquals("30 minutes", Subtitle(main, R.id.settings_drop_auth_timeout))
        assertEquals("30 minutes", Subtitle(Restart(), R.id.settings_drop_auth_timeout))
    }

    @Test
    fun BioUnlockAsksToEnrolThenTurnsOn() {
        Bio(0)
        NewProcess()
        // Waits until the new core is initialized before building the activity directly, so the
        // controller can pause and resume it later.
        eAppStart.Idle({ eCore.IsInitialized() })
        val controller = Robolectric.buildActivity(aMainActivity::class.java).setup()
        val main = controller.get()
        val toggle = main.findViewById<View>(R.id.settings_bio_request)
        toggle.performClick()
        Idle()
        // With no fingerprint enrolled, the toggle stays off and the app offers the dialog that
        // leads to security settings.
        assertFalse(Checked(toggle))
        val dialog = main.supportFragmentManager.findFragmentByTag("OPEN_SETTINGS_BIO")!!
        dialog.requireView().findViewById<View>(R.id.positive).performClick()
        assertEquals(Settings.ACTION_SECURITY_SETTINGS, shadowOf(main).nextStartedActivity.action)
        Bio(1)
        // Enrolling, then pausing and resuming, mirrors a return from system settings; on resume
        // the toggle turns on and one update (true, 0) is sent.
        controller.pause().resume()
        Idle()
        assertTrue(Checked(toggle))
        assertEquals(listOf(true to 0), SentSettings())
    }

    @Test
    fun BioTurnedOffWithNeverForcesOneDay() {
        Bio(1)
        // Set before the new process, so the app starts with bio unlock on and the timeout still
        // at its "Never" default.
        eCoreStandIn.settings.useBio = true
        NewProcess()
        val main = eAppStart.Launch()
        main.findViewById<View>(R.id.settings_bio_request).performClick()
        Idle()
        // Turning bio off while the timeout is "Never" sends timeout 5, which the subtitle shows
        // as "24 hours".
        assertEquals(listOf(false to 5), SentSettings())
        assertEquals("24 hours", Subtitle(main, R.id.settings_drop_auth_timeout))
    }

    @Test
    fun CrashReportingTogglesAreSentAndShowWhatTheCoreReports() {
        eCoreStandIn.crashSettings.enabled = true
        val main = eAppStart.Launch()
        assertEquals("Enabled", Subtitle(main, R.id.settings_crash_reporting))
        main.findViewById<View>(R.id.settings_crash_reporting).performClick()
        val screen = Next(main)
        val enable = screen.findViewById<View>(R.id.settings_crash_enable)
        val auto = screen.findViewById<View>(R.id.settings_crash_send_automatically)
        // Enable follows the core's value, and sending automatically starts off.
        assertEquals(true to false, Checked(enable) to Checked(auto))
        auto.performClick(); Idle()
        enable.performClick(); Idle()
        // Turning reporting off keeps sendAutomatically true in the second update.
        assertEquals(listOf(true to true, false to true), eCoreStandIn.received.filterIsInstance<eJNIEventCrashReportSettingsUpdate>().map { it.enabled to it.sendAutomatically })
        // The auto-send row is hidden once reporting is off, and the main screen's subtitle
        // follows.
        assertEquals(View.GONE, auto.visibility)
        assertEquals("Disabled", Subtitle(main, R.id.settings_crash_reporting))
        // turned off, the app no longer catches uncaught exceptions
        assertNotEquals("eExceptionHandler", Thread.getDefaultUncaughtExceptionHandler()?.javaClass?.simpleName)
    }

    @Test
    fun CrashReportOfferedWithDetailsAndFilesThenSent() {
        eCoreStandIn.crashSettings.enabled = true
        // The dump exists before launch, so the report dialog is offered at start.
        Dump()
        val main = eAppStart.Launch()
        val dialog = Dialog(main)!!.requireView()
        // Quotes, a backslash and a newline check that the text survives both the copy to the
        // details screen and the JSON in description.txt.
        val feedback = "it \"broke\" at C:\\app\nafter a tap"
        dialog.findViewById<EditText>(R.id.dialog_crash_feedback).setText(feedback)
        dialog.findViewById<View>(R.id.dialog_crash_detail).performClick()
        val details = Next(main)
        assertEquals(feedback, details.findViewById<EditText>(R.id.crash_detail_comment).text.toString())
        details.findViewById<View>(R.id.crash_detail_files).performClick()
        val files = Next(details)
        assertEquals(1, files.findViewById<RecyclerView>(R.id.crash_report_files_list).adapter!!.itemCount)
        Row(files, "a.dmp").performClick()
        assertTrue(shadowOf(files).nextStartedActivity.data.toString().startsWith("content://com.stealthmail.client.provider/"))
        details.findViewById<View>(R.id.crash_detail_send).performClick()
        // Sending yields exactly one report, a zip holding the dump and description.txt whose msg
        // field is the typed text.
        val zip = ZipFile(eCoreStandIn.crashReports.single())
        assertEquals(setOf("a.dmp", "description.txt"), zip.entries().toList().map { it.name }.toSet())
        assertEquals(feedback, JSONObject(zip.getInputStream(zip.getEntry("description.txt")).reader().readText()).getString("msg"))
        // The crash folder is empty once the report is sent.
        assertEquals(0, crash.list()!!.size)
    }

    @Test
    fun UncaughtExceptionIsOfferedAtNextStart() {
        eCoreStandIn.crashSettings.enabled = true
        eAppStart.Launch()
        // join makes sure the uncaught exception handler has finished before the restart.
        Thread { throw IllegalStateException("boom") }.apply { start(); join() }
        val main = Restart()
        // single fails unless exactly one .dmp exists, and that dump holds the exception message.
        assertTrue(crash.listFiles()!!.single { it.name.endsWith(".dmp") }.readText().contains("boom"))
        Dialog(main)!!.requireView().findViewById<View>(R.id.dialog_crash_cancel).performClick()
        // Cancelling the dialog also clears the crash folder.
        assertEquals(0, crash.list()!!.size)
    }

    @Test
    fun AutoSendSendsDumpsAtStartWithoutAsking() {
        eCoreStandIn.crashSettings.apply { enabled = true; sendAutomatically = true }
        Dump()
        val main = eAppStart.Launch()
        // With automatic sending, one report goes out at launch, no dialog is shown and the dump
        // is removed.
        assertEquals(1, eCoreStandIn.crashReports.size)
        assertEquals(null, Dialog(main))
        assertEquals(0, crash.list()!!.size)
    }

    @Test
    fun RecommendedVersionBadgesSettingsAndOpensStore() {
        val main = MainAfterSignIn("1.5.4.0")
        val nav = main.findViewById<BottomNavigationView>(R.id.v_bottom_nav_view)
        // A recommended version above the installed one badges the settings item in the bottom
        // navigation.
        assertNotNull(nav.getBadge(R.id.mi_settings))
        nav.selectedItemId = R.id.mi_settings
        // The subtitle shows the installed version, then the recommended one.
        assertEquals("1.5.3.4 -> 1.5.4.0 Update recommended", Subtitle(main, R.id.settings_version))
        main.findViewById<View>(R.id.settings_version).performClick()
        assertEquals("market://details?id=com.app.stealthmail", shadowOf(main).nextStartedActivity.dataString)
    }

    /** The service recommends _version when the service account signs in; then a new main screen. */
    private fun MainAfterSignIn(_version: String): Activity {
        eCoreStandIn.emailAccounts.add(eJNIObjectEmailAccount().apply { email = "ann@mail.com"; accountType = 0; isValid = true })
        eCoreStandIn.smAccounts.add(eCoreStandIn.eSMAccount("ann@mail.com", "mail.com", 0, 3).apply { password = "pw" })
        eCoreStandIn.versionRecommended = _version
        eAppStart.Launch()
        eCore.Get().AccountsControl().EmailAccountFind("ann@mail.com")!!.StealthMailAccountAuthorize("mail.com")
        Idle()
        // A new main screen is built after the sign-in, so the badge reflects the recommended
        // version.
        return Robolectric.buildActivity(aMainActivity::class.java).setup().get()
    }

    @Test
    fun RecommendedVersionWithANonNumericPartIsNoUpdate() {
        val main = MainAfterSignIn("1.5.3.4b")
        // A recommended version with a non-numeric part gives no badge.
        assertNull(main.findViewById<BottomNavigationView>(R.id.v_bottom_nav_view).getBadge(R.id.mi_settings))
    }
}
