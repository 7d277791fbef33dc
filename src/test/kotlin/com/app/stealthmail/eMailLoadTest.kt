/*
 * Checks the secure mail screens that a tapped link opens. Each test stores one mail in
 * eCoreStandIn with Mail and opens its link as Alice or Bob through Open. It then follows the
 * loader activity through preview, attachment download, tracking, recall, reply and forward.
 * loader always holds the activity being acted on. Click, DialogClick and ClickItem idle the main
 * looper after each tap, so the result is in place before the next check. OtherDevice lets one
 * test switch from the recipient's steps to the sender's.
 */
package com.app.stealthmail

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.MimeTypeMap
import android.webkit.WebView
import androidx.core.content.FileProvider
import com.app.stealthmail.api.controls.email.email_send.enums.eEmailSenderEmailAddressType
import com.app.stealthmail.events.jni.email_accounts.types.eJNIObjectEmailAccount
import com.app.stealthmail.ui.activities.aMainActivity
import com.app.stealthmail.ui.activities.email.email_loader.aEmailLoader
import com.app.stealthmail.ui.activities.email.email_sender.aEmailSender
import com.app.stealthmail.ui.custom_views.eWebView
import com.app.stealthmail.ui.custom_views.eWebViewEditable
import com.app.stealthmail.utils.eUtilsEnvironment
import com.app.stealthmail.utils.eUtilsFormatting
import com.app.stealthmail.utils.eUtilsHex
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.io.File

@Config(qualifiers = "w411dp-h891dp")  // a phone's screen
class eMailLoadTest : eAppTest() {
    private val alice = "alice@mail.com"
    private val bob = "bob@mail.com"
    /**
     * The service domain shared by the mail, its link and each device's service account.
     */
    private val service = "example.com"
    /**
     * A getter, so each access reads the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Set by Open, or by a test that starts a screen; every helper looks up views only here.
     */
    private lateinit var loader: android.app.Activity

    /** Alice's mail to Bob as the service holds it once sent. */
    private fun Mail(_restrictions: Int = 7) = eCoreStandIn.eMail(1, alice, service).apply {
        // The link is built from the service with 0 and 1; UnknownLinkShowsNotFound uses 2 in
        // place of 1 to get a link that no mail has.
        link = eStandInMailLoad.Link(service, 0, 1); recipients.add(bob to 0); subject = "Quarterly report"; body = "<p>See the figures</p>"
        // The default restrictions value 7 lets the download succeed, unlike the 6 used in
        // CopyRestrictionRefusesTheDownload.
        attachments.add("report.txt" to "figures".toByteArray()); restrictions = _restrictions; sent = true; sentTime = 1_700_000_000
        // Added to eCoreStandIn.mails so that opening its link finds it.
        eCoreStandIn.mails.add(this)
    }

    /** _me's device (its email account, authorized service account) opens _uri as a tapped link does. */
    private fun Open(_me: String, _uri: String) {
        // Gives _me a valid email account to open the mail as.
        eCoreStandIn.emailAccounts.add(eJNIObjectEmailAccount().apply { email = _me; accountType = 0; isValid = true })
        eCoreStandIn.smAccounts.add(eCoreStandIn.eSMAccount(_me, service, 0, 5).apply { mode = 1 })
        val view = Intent(Intent.ACTION_VIEW, Uri.parse(_uri))
        // The VIEW intent is resolved through the package manager to whichever activity claims the
        // URI, as a tapped link is routed. Launch then follows every screen that activity starts.
        view.component = app.packageManager.resolveActivity(view, 0)!!.activityInfo.run { ComponentName(packageName, name) }
        loader = eAppStart.Launch(view)
    }

    /** Another device: the app starts anew with no accounts; the service keeps its mails. */
    private fun OtherDevice() {
        // The order matters: the core is reset, both account lists are emptied, and only then is
        // the core initialised again, so it starts with no accounts.
        eCoreStandIn.Restart(); eCoreStandIn.emailAccounts.clear(); eCoreStandIn.smAccounts.clear(); eCore.Get().Init()
    }

    /** The app keeps the folders of its first start (eUtilsEnvironment); so does the device's cache, which files are shared from. */
    @Before
    fun SameCache() {
        // Points the context's cache folder at the parent of the attachments folder, so saved
        // attachments fall inside the cache that FileProvider shares from.
        Class.forName("android.app.ContextImpl").getDeclaredField("mCacheDir").apply { isAccessible = true }.set(app.baseContext, File(eUtilsEnvironment.PATH_FOLDER_ATTACHMENTS).parentFile)
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    /**
     * Waits up to five seconds for all the texts at once and returns false on timeout instead of
     * failing, so callers wrap it in assertTrue.
     */
    private fun Shows(vararg _texts: String) = eAppStart.Idle({ eAppStart.Screen(loader).containsAll(_texts.toList()) }, 5000)

    private fun Click(_id: Int) {
        // Only a shown and enabled view counts, so a hidden button is never clicked.
        assertTrue(eAppStart.Idle({ loader.findViewById<View>(_id)?.run { isShown && isEnabled } == true }))
        loader.findViewById<View>(_id).performClick()
        // Idling right after the tap runs what the tap posted before the next step looks at the
        // screen.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun DialogClick(_id: Int) {
        // Always acts on the most recent dialog, which is the one the previous tap opened.
        assertTrue(eAppStart.Idle({ ShadowDialog.getLatestDialog()?.findViewById<View>(_id)?.isShown == true }))
        ShadowDialog.getLatestDialog().findViewById<View>(_id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun ClickItem(_list: Int) {
        // Taps the list's first row once it has been laid out.
        eAppStart.Item(loader, _list).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Tap the attachment and accept the security notice. */
    private fun Download() {
        ClickItem(R.id.fragment_email_preview_email_content_attachments)
        DialogClick(R.id.positive)
    }

    /**
     * The expected save path: an attachments folder in the cache, a subfolder named by the hex of
     * the link's bytes, and the file name prefixed with its index 0.
     */
    private fun Saved(_mail: eCoreStandIn.eMail) = File(app.cacheDir, "attachments/${eUtilsHex.ToHex(_mail.link.toByteArray())}/0_report.txt")

    @Test
    fun OpenByLinkShowsTheMail() {
        val mail = Mail()
        Open(bob, mail.link)
        assertTrue(Shows("Quarterly report", alice, "report.txt"))
        val body = loader.findViewById<WebView>(R.id.fragment_email_preview_email_content_body)
        // The body is handed to the WebView as data, so the check reads the last
        // loadDataWithBaseURL call.
        assertEquals("<p>See the figures</p>", shadowOf(body).lastLoadDataWithBaseURL.data)
        // a link in the body that no app on the device opens
        shadowOf(app).checkActivities(true)
        assertTrue(shadowOf(body).webViewClient.shouldOverrideUrlLoading(body, "x-none:1"))
        shadowOf(app).checkActivities(false)
        // the main screen that opened the link is created anew (say, the language changed): no second loader
        aMainActivity.Start(app, mail.link)
        val main = Robolectric.buildActivity(aMainActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        assertEquals(aEmailLoader::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        main.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(app).nextStartedActivity)
    }

    /** Bob opens Alice's mail and downloads its attachment. */
    private fun Downloaded() = Mail().also { mail ->
        Open(bob, mail.link)
        Download()
        // "Ready" appears only once the download has finished.
        assertTrue(Shows("Ready"))
    }

    @Test
    fun AttachmentDownloadsThenOpens() {
        val mail = Downloaded()
        assertEquals("figures", Saved(mail).readText())
        // a viewer for text on the device
        val viewer = ComponentName("org.viewer", "org.viewer.View")
        // Registers a text viewer for .txt files, so the open action has an app to offer.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("txt", "text/plain")
        shadowOf(app.packageManager).addActivityIfNotPresent(viewer)
        shadowOf(app.packageManager).addIntentFilterForActivity(viewer, IntentFilter(Intent.ACTION_VIEW, "text/plain").apply { addCategory(Intent.CATEGORY_DEFAULT) })
        ClickItem(R.id.fragment_email_preview_email_content_attachments)
        DialogClick(R.id.open)
        val chooser = shadowOf(app).nextStartedActivity
        // The chooser wraps the real VIEW intent, whose data must be the FileProvider URI of the
        // saved file under the app's provider authority.
        assertEquals(FileProvider.getUriForFile(app, "com.stealthmail.client.provider", Saved(mail)), chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.data)
    }

    @Test
    fun CopyRestrictionRefusesTheDownload() {
        val mail = Mail(_restrictions = 6)  // forward and reply allowed, copy not
        Open(bob, mail.link)
        Download()
        assertTrue(Shows("Download failed"))
        // No file exists at the expected path after the refusal.
        assertFalse(Saved(mail).exists())
    }

    @Test
    fun SenderSeesWhatTheRecipientDid() {
        val mail = Downloaded()
        // Bob has already downloaded the attachment; Alice now opens the same link on a freshly
        // started core.
        OtherDevice()
        Open(alice, mail.link)
        Click(R.id.fragment_email_preview_options_button)
        DialogClick(R.id.dlg_email_preview_options_tracking)
        ClickItem(R.id.fragment_email_load_delivery_info_recipients_list)
        // Alice's tracking view shows Bob's read and his download of report.txt.
        assertTrue(Shows("Email content", "Read", "report.txt", "Downloaded"))
    }

    @Test
    fun DeliveredButUnreadMailIsNotSeenOnAPhone() {
        val mail = Mail().apply { deliveries.add(Triple(bob, 2, 1_700_000_100)) }  // 2: delivered to Bob's phone, not read
        Open(alice, mail.link)
        Click(R.id.fragment_email_preview_options_button)
        DialogClick(R.id.dlg_email_preview_options_tracking)
        val row = eAppStart.Item(loader, R.id.fragment_email_load_delivery_info_recipients_list)
        // The seen on mobile mark stays hidden for a mail that was only delivered.
        assertFalse(row.findViewById<View>(R.id.list_item_delivery_info_recipient_seen_on_mobile).isShown)
    }

    @Test
    fun RecallReachesTheRecipient() {
        val mail = Mail()
        Open(alice, mail.link)
        Click(R.id.fragment_email_preview_options_button)
        DialogClick(R.id.dlg_email_preview_options_recall)
        Click(R.id.fragment_email_load_recall_recall)
        // negative cancels the confirmation.
        DialogClick(R.id.negative)
        // cancelled: the recall can be started again
        Click(R.id.fragment_email_load_recall_recall)
        DialogClick(R.id.positive)
        // The shown recall time is formatted from the recalledTime recorded on the mail.
        assertTrue(Shows("The email has been recalled", eUtilsFormatting.TimestampToStringRecall(mail.recalledTime)))
        OtherDevice()
        Open(bob, mail.link)
        // Bob, opening the same link on another device, now sees the recall notice instead of the
        // mail.
        assertTrue(Shows("The sender has recalled this email"))
    }

    @Test
    fun UnknownLinkShowsNotFound() {
        Mail()
        // The link is wrapped in a web address's resource parameter and uses 2 where the stored
        // mail uses 1, so no mail matches it.
        Open(bob, "https://example.com/open?resource=" + eStandInMailLoad.Link(service, 0, 2))
        assertTrue(Shows("The secure content was not found"))
    }

    /** Reply or forward (_button) on the open mail: the composer's start. */
    private fun Composer(_button: Int): Intent {
        // The composer starts only after the quoted body is handed over below.
        Click(_button)
        // the page's script (no JS engine here) hands over the quoted body
        (shadowOf(loader.findViewById<WebView>(R.id.fragment_email_preview_email_content_body)).getJavascriptInterface("eJSCallbackListener") as eWebView.eJSCallbackListener)
            .OnHTMLLoaded("<blockquote>See the figures</blockquote>")
        // The started intent is polled because the composer opens asynchronously after the
        // callback.
        var next: Intent? = null
        assertTrue(eAppStart.Idle({ next = shadowOf(loader).nextStartedActivity; next != null }))
        assertEquals(aEmailSender::class.java.name, next!!.component!!.className)
        return next!!
    }

    @Test
    fun ReplyAndForwardOpenTheComposer() {
        Open(bob, Mail().link)
        // The composer's intent carries an operation_id that EmailControl resolves to the message
        // being composed.
        fun Compose(_button: Int) = eCore.Get().EmailControl().EmailSenderFind(Composer(_button).getIntExtra("operation_id", -1))!!
        val reply = Compose(R.id.fragment_email_preview_reply_button)
        assertEquals("Re:Quarterly report", reply.Subject())
        // A reply addresses only the sender, written as the address followed by "; ".
        assertEquals("$alice; ", reply.AddresseeByType(eEmailSenderEmailAddressType.TO))
        assertEquals("<blockquote>See the figures</blockquote>", reply.EmailContent())
        val forward = Compose(R.id.fragment_email_preview_forward_button)
        assertEquals("Fwd:Quarterly report", forward.Subject())
        // A forward starts with no TO addressee.
        assertEquals("", forward.AddresseeByType(eEmailSenderEmailAddressType.TO))
    }

    @Test
    fun ReplyToTheSenderIsSentWithoutAPhone() {
        Open(bob, Mail().link)
        // The composer is started from the reply intent and becomes loader, so Click now acts on
        // it.
        loader = eAppStart.Start(Composer(R.id.fragment_email_preview_reply_button))
        Click(R.id.fragment_email_send_compose_send_button)
        // Sending asks the editor for its HTML; the callback, called by hand here, supplies the
        // reply body.
        val editor = loader.findViewById<View>(R.id.fragment_email_send_compose_body).findViewById<WebView>(R.id.web_view_editable_web_view)
        (shadowOf(editor).getJavascriptInterface("eJSCallback") as eWebViewEditable.eJSCallbackListener).OnHTMLLoaded("<p>Thanks</p>")
        // Alice's original mail plus Bob's reply make two sent mails.
        assertTrue(eAppStart.Idle({ eCoreStandIn.mails.count { it.sent } == 2 }, 5000))
        // The reply's only recipient is Alice, paired with 0 as Bob was in the original mail's
        // recipients.
        assertEquals(listOf(alice to 0), eCoreStandIn.mails.last().recipients)
    }
}
