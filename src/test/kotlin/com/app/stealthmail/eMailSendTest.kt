/*
 * Drives the compose-and-send screen under Robolectric and checks what reaches eCoreStandIn, whose
 * mails list holds each mail the sender hands over. Each test first calls Compose, which seeds the
 * accounts, launches the app and walks to the compose screen, storing that activity in sender. The
 * private helpers then act on sender and let the main looper run through eAppStart.Idle after each
 * step. Send feeds the body through the editor's script callback. Sent waits for a mail flagged
 * sent and returns it, so the assertions read recipients, phones, attachments, restrictions and
 * recall time as the core received them.
 */
package com.app.stealthmail

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.app.stealthmail.events.jni.email_accounts.types.eJNIObjectEmailAccount
import com.app.stealthmail.events.jni.sm_account.eJNIEventSMAccountModeUpdate
import com.app.stealthmail.ui.custom_views.eWebViewEditable
import com.app.stealthmail.ui.dialogs.eDialogAttachmentAddFailExtension
import com.app.stealthmail.ui.dialogs.eDialogAttachmentAddFailSize
import com.app.stealthmail.ui.dialogs.eDialogAttachmentAddFailZeroSize
import com.app.stealthmail.ui.dialogs.eDialogEmailSendRecallWrongDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.io.RandomAccessFile
import java.time.Duration
import java.util.Calendar

class eMailSendTest : eAppTest() {
    /**
     * The sending address. Compose seeds it as an email account and as the owner of the
     * example.com service account, and the sent mail's sender must equal it.
     */
    private val me = "alice@mail.com"
    /**
     * Set by Compose to the activity that the home screen's create button started. The view
     * lookups below go through it, so those helpers work only after Compose.
     */
    private lateinit var sender: Activity

    /** Home's "create secure email", then the email account and the service account: the compose screen. */
    private fun Compose() {
        // Two valid email accounts of type 0 are seeded: the sender, and bob, whom the tests also
        // use as a recipient.
        listOf(me, "bob@mail.com").forEach { a -> eCoreStandIn.emailAccounts.add(eJNIObjectEmailAccount().apply { email = a; accountType = 0; isValid = true }) }
        // The sender's service account at example.com has type 0, state 5 and mode 1. Its one
        // supported country (+44, GB) is what the phone-number test picks for the external
        // recipient.
        eCoreStandIn.smAccounts.add(eCoreStandIn.eSMAccount(me, "example.com", 0, 5).apply { mode = 1; countries.add("+44" to "GB") })
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        val main = eAppStart.Launch()
        main.findViewById<View>(R.id.fragment_home_create_email_button).performClick()
        // The activity that the create button started becomes sender; eAppStart.Start brings it up
        // from the recorded intent.
        sender = eAppStart.Start(shadowOf(main).nextStartedActivity)
        // The email account is chosen first, then the service account. The assertion below waits
        // for the send button, which confirms that the compose screen appeared.
        ClickItem(R.id.fragment_email_send_account_choose_emails)
        ClickItem(R.id.fragment_email_send_sm_account_choose_sm_accounts)
        assertTrue(eAppStart.Idle({ Find(R.id.fragment_email_send_compose_send_button) != null }))
    }

    /**
     * Returns null while the view is not in sender's hierarchy; Click and the Idle conditions rely
     * on this to wait for a screen.
     */
    private fun Find(_id: Int): View? = sender.findViewById(_id)

    /**
     * Waits until the view exists and fails the test if it never does, then clicks it and lets the
     * looper settle.
     */
    private fun Click(_id: Int) {
        assertTrue(eAppStart.Idle({ Find(_id) != null }))
        Find(_id)!!.performClick()
        eAppStart.Idle()
    }

    /**
     * Clicks the entry that eAppStart.Item picks from the list with that id, without idling
     * afterwards.
     */
    private fun ClickItem(_list: Int) = Item(_list).performClick()

    private fun Item(_list: Int) = eAppStart.Item(sender, _list)

    /**
     * A recipient field is a group wrapping an EditText with id
     * fragment_email_send_compose_recipients, so for a view that is not an EditText, that inner
     * field is used. setText replaces any earlier text.
     */
    private fun Type(_field: Int, _text: String) {
        val v = Find(_field)!!
        (v as? EditText ?: v.findViewById(R.id.fragment_email_send_compose_recipients)).setText(_text)
    }

    /**
     * Looks one level down: dialog fragments held by the child fragment managers of the activity's
     * fragments, matched by class. A dialog added straight to the activity's own manager is not
     * counted.
     */
    private fun Shown(_dialog: Class<*>) = (sender as FragmentActivity).supportFragmentManager.fragments
        .flatMap { it.childFragmentManager.fragments }.any { _dialog.isInstance(it) }

    /**
     * Waits for the latest dialog, opened by the previous click, to hold the item, then clicks it.
     * The wait's result is not asserted, so a missing item shows up at the click.
     */
    private fun Sheet(_item: Int) {
        eAppStart.Idle({ ShadowDialog.getLatestDialog()?.findViewById<View>(_item) != null })
        ShadowDialog.getLatestDialog().findViewById<View>(_item).performClick()
        eAppStart.Idle()
    }

    /** Send; the editor page's script (no JS engine here) hands over the typed body. */
    private fun Send(_body: String) {
        // The send click comes first. The body is handed over afterwards, through the interface
        // registered under "eJSCallback" on the editor's inner WebView.
        Click(R.id.fragment_email_send_compose_send_button)
        val web = Find(R.id.fragment_email_send_compose_body)!!.findViewById<WebView>(R.id.web_view_editable_web_view)
        (shadowOf(web).getJavascriptInterface("eJSCallback") as eWebViewEditable.eJSCallbackListener).OnHTMLLoaded(_body)
        eAppStart.Idle()
    }

    /**
     * Waits until some stored mail is marked sent. single() then fails unless exactly one mail is
     * stored, so each test sends one mail.
     */
    private fun Sent() = eCoreStandIn.mails.also { assertTrue(eAppStart.Idle({ it.any { m -> m.sent } })) }.single()

    /**
     * Opens the attach options and chooses "add file". It then answers the picker the app started
     * with RESULT_OK and the file's URI, as a system picker would.
     */
    private fun Attach(_file: File) {
        Click(R.id.fragment_email_send_compose_attach_button)
        Sheet(R.id.dlg_attach_add_file)
        // Read after the sheet click, because that click starts the picker; read earlier, no such
        // activity would be recorded yet.
        val pick = shadowOf(sender).nextStartedActivityForResult
        shadowOf(sender).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(_file)))
        eAppStart.Idle()
    }

    /**
     * The file is written to the app's cache directory. The default empty text yields a
     * zero-length file, which the empty-attachment case uses.
     */
    private fun NewFile(_name: String, _bytes: String = "") = File(RuntimeEnvironment.getApplication().cacheDir, _name).apply { writeText(_bytes) }

    /**
     * Sets the recall date from _day's year, month and day, then the time to _hour:00 in the time
     * dialog that follows. Minutes are always 0 and seconds are not chosen.
     */
    private fun PickDateTime(_day: Calendar, _hour: Int) {
        Click(R.id.fragment_email_send_recall_date_set)
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(_day[Calendar.YEAR], _day[Calendar.MONTH], _day[Calendar.DAY_OF_MONTH]) }
            .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // getLatestDialog is read again after this idle and cast to TimePickerDialog, so the time
        // dialog must be open by then.
        eAppStart.Idle()
        (ShadowDialog.getLatestDialog() as TimePickerDialog).apply { updateTime(_hour, 0) }.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        eAppStart.Idle()
    }

    @Test
    fun ComposedMailReachesTheService() {
        Compose()
        Type(R.id.fragment_email_send_compose_to_group, "bob@mail.com")
        Type(R.id.fragment_email_send_compose_subject, "Quarterly report")
        Attach(NewFile("report.txt", "figures"))
        Send("<p>See attached</p>")
        val mail = Sent()
        // The To field yields address type 0 in the eMail recipient pairs. sender and serviceId
        // come from the seeded service account.
        assertEquals(Triple(me, "example.com", listOf("bob@mail.com" to 0)), Triple(mail.sender, mail.serviceId, mail.recipients))
        assertEquals("Quarterly report" to "<p>See attached</p>", mail.subject to mail.body)
        // Attachments are kept as name and bytes; the bytes are decoded to compare them with the
        // written text.
        assertEquals("report.txt" to "figures", mail.attachments.single().let { it.first to String(it.second) })
        // Two seconds of main looper time pass before the compose screen is expected to be
        // finishing after the send.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(sender.isFinishing)
    }

    @Test
    fun OnlyTheExternalRecipientGetsAPhoneNumberOfASupportedCountry() {
        Compose()
        // bob is typed, then carol pasted after him
        Type(R.id.fragment_email_send_compose_to_group, "bob@mail.com")
        Find(R.id.fragment_email_send_compose_to_group)!!.findViewById<EditText>(R.id.fragment_email_send_compose_recipients).append("; carol@other.org")
        Send("<p>Hi</p>")
        assertTrue(eAppStart.Idle({ Find(R.id.fragment_email_send_external_user_add_list) != null }))
        // One entry in the phone request list: carol is asked for a number, bob is not.
        assertEquals(1, sender.findViewById<RecyclerView>(R.id.fragment_email_send_external_user_add_list).adapter!!.itemCount)
        // The country code opens the countries list, and the entry picked there comes from the
        // seeded +44/GB country.
        Item(R.id.fragment_email_send_external_user_add_list).findViewById<View>(R.id.request_phone_number_country_code).performClick()
        ClickItem(R.id.fragment_email_send_countries_list)
        val phone = Item(R.id.fragment_email_send_external_user_add_list).findViewById<EditText>(R.id.request_phone_number_phone)
        // A blank value is entered first; the next setText replaces it with the real number.
        phone.setText(" ")
        phone.setText("7700 900123")
        Click(R.id.fragment_email_send_external_user_add_confirm)
        val mail = Sent()
        assertEquals(listOf("bob@mail.com", "carol@other.org"), mail.recipients.map { it.first })
        // The stored phone is the chosen calling code joined to the typed digits with the spaces
        // removed: "+44" and "7700 900123" give "+447700900123".
        assertEquals(mapOf("carol@other.org" to "+447700900123"), mail.phones)
    }

    @Test
    fun ServiceAccountMadeReadOnlyWhileComposingCannotSend() {
        Compose()
        Click(R.id.fragment_email_send_compose_options_button)
        Sheet(R.id.email_security_option_restriction)
        // While the restrictions screen is open, the core reports mode 2 for this account. Reply
        // queues the event and signals eCore, which pulls it through JNIEventsGet.
        eCoreStandIn.Reply(eJNIEventSMAccountModeUpdate().apply { emailAddress = me; serviceName = "example.com"; mode = 2 })
        eAppStart.Idle()
        Click(R.id.fragment_email_send_restrictions_back)
        // Back on the compose screen, the send button reflects the mode change that arrived while
        // it was hidden.
        assertFalse(Find(R.id.fragment_email_send_compose_send_button)!!.isEnabled)
    }

    @Test
    fun InvalidAddressIsFixedOnItsScreenAndSent() {
        Compose()
        // "bob@mail" has no dot in its domain, and the test expects it to be listed as invalid
        // rather than sent.
        Type(R.id.fragment_email_send_compose_to_group, "bob@mail")
        Send("<p>Hi</p>")
        // The invalid-address screen lists the entry with its text prefilled for editing.
        val input = Item(R.id.fragment_email_send_invalid_address_list).findViewById<EditText>(R.id.invalid_email_address_input)
        assertEquals("bob@mail", input.text.toString())
        input.setText("bob@mail.com")
        Click(R.id.fragment_email_send_invalid_address_confirm)
        assertEquals(listOf("bob@mail.com" to 0), Sent().recipients)
    }

    @Test
    fun AttachmentsRefusedByExtensionSizeOrEmptiness() {
        Compose()
        Attach(NewFile("setup.exe", "MZ"))
        assertTrue(Shown(eDialogAttachmentAddFailExtension::class.java))
        // setLength makes the file 100L * 1024 * 1024 + 1 = 104857601 bytes, one byte past 100
        // MiB, without writing its contents.
        Attach(NewFile("huge.bin").apply { RandomAccessFile(this, "rw").use { it.setLength(100L * 1024 * 1024 + 1) } })
        assertTrue(Shown(eDialogAttachmentAddFailSize::class.java))
        Attach(NewFile("empty.txt"))
        assertTrue(Shown(eDialogAttachmentAddFailZeroSize::class.java))
        // None of the three refused files reached the attachment list.
        assertEquals(0, sender.findViewById<RecyclerView>(R.id.fragment_email_send_compose_attachments_list).adapter!!.itemCount)
    }

    @Test
    fun RecallInThePastIsRefused() {
        Compose()
        Click(R.id.fragment_email_send_compose_options_button)
        Sheet(R.id.email_security_option_recall)
        Click(R.id.fragment_email_send_recall_use_recall_toggle)
        // Today at 00:00 is no later than the moment the test runs, so the chosen recall time lies
        // in the past.
        PickDateTime(Calendar.getInstance(), 0)
        assertEquals(View.VISIBLE, Find(R.id.fragment_email_send_recall_error)!!.visibility)
        Click(R.id.fragment_email_send_recall_back)
        // Back does not leave the screen: the wrong-date dialog is shown and the recall screen's
        // back button is still present.
        assertTrue(Shown(eDialogEmailSendRecallWrongDate::class.java) && Find(R.id.fragment_email_send_recall_back) != null)
    }

    @Test
    fun RestrictionsAndRecallReachTheSender() {
        Compose()
        Click(R.id.fragment_email_send_compose_options_button)
        Sheet(R.id.email_security_option_restriction)
        Click(R.id.fragment_email_send_restrictions_copy)  // no copying: no forwarding either
        Click(R.id.fragment_email_send_restrictions_back)
        Click(R.id.fragment_email_send_compose_options_button)
        Sheet(R.id.email_security_option_recall)
        Click(R.id.fragment_email_send_recall_use_recall_toggle)
        // Tomorrow at 9:00. The seconds and milliseconds keep the values Calendar.getInstance
        // gave, because PickDateTime sets only the date and the hour.
        val tomorrow = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 1); set(Calendar.HOUR_OF_DAY, 9); set(Calendar.MINUTE, 0) }
        PickDateTime(tomorrow, 9)
        Click(R.id.fragment_email_send_recall_back)
        Type(R.id.fragment_email_send_compose_to_group, "bob@mail.com")
        Send("<p>Hi</p>")
        val mail = Sent()
        assertEquals(4, mail.restrictions)  // only replying allowed (COPY 1 | FORWARD 2 | REPLY 4)
        // The comparison is made in whole minutes: timeInMillis / 60000 against recallTime / 60,
        // so recallTime is read as seconds. For example, 09:00:37.250 in the Calendar and 09:00:00
        // in the mail fall in the same minute, which the leftover seconds require.
        assertEquals(tomorrow.timeInMillis / 60000, mail.recallTime / 60)
    }
}
