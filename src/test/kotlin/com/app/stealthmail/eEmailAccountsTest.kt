/*
 * Drives the email account screens end to end on a Robolectric device. Each test seeds
 * eCoreStandIn with accounts or service accounts. It then walks from the main screen's Settings
 * page through the add or edit screens by typing into fields and clicking buttons. Finally it
 * checks what the screen shows and what the app's AccountsControl now holds. The main screen is
 * launched once and kept in main, while screen points at whichever activity was started last.
 * Every helper waits on the looper instead of assuming a step finished at once.
 */
package com.app.stealthmail

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.CompoundButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.stealthmail.api.controls.localization.eLczTokens
import com.app.stealthmail.events.jni.eJNIEvent
import com.app.stealthmail.events.jni.email_accounts.types.eJNIObjectEmailAccount
import com.app.stealthmail.ui.activities.aBrowserListener
import com.app.stealthmail.ui.custom_views.edit_text.eTextInputLayout
import com.app.stealthmail.ui.recyclerviews.custom.email.accounts.eRecyclerViewEmailAccounts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

class eEmailAccountsTest : eAppTest() {
    /**
     * Launched on first use by Main and kept for the whole test, since every add or open flow
     * starts from its Settings page and returns to it.
     */
    private var main: Activity? = null
    /**
     * The activity the test acts on; Add and Open set it to what the main screen started, and
     * Type, Click and Shows look only here.
     */
    private lateinit var screen: Activity

    /** Runs the app, its clock included, until _cond holds. */
    private fun Until(_cond: () -> Boolean) =
        assertTrue(eAppStart.Idle({ shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); _cond() }, 5000))

    /**
     * Launch runs only on the first call and later calls return the same activity, so
     * shadowOf(main).nextStartedActivity in Add and Open sees the screens it started.
     */
    private fun Main() = main ?: eAppStart.Launch().also { main = it }

    /**
     * True only when the exact text is among the visible texts Screen collects; a partial match
     * does not count.
     */
    private fun Shows(_text: String, _activity: Activity = screen) = _text in eAppStart.Screen(_activity)

    /**
     * _in narrows the search to one container, which is needed where the same field id sits in
     * several sections, such as the IMAP and SMTP connection settings; with NO_ID no view is found
     * and the whole window is searched.
     */
    private fun Type(_field: Int, _text: String?, _in: Int = View.NO_ID) {
        val field = { (screen.findViewById<View>(_in) ?: screen.window.decorView).findViewById<eTextInputLayout>(_field) }
        // Fragments are added only as the looper runs, so the field may not exist yet when this is
        // called.
        Until { field() != null }
        field().Text(_text)
    }

    private fun Click(_id: Int) {
        // Waits until the view exists and is enabled; a disabled button would ignore the click,
        // and a missing one would make performClick throw.
        Until { screen.findViewById<View>(_id)?.isEnabled == true }
        screen.findViewById<View>(_id).performClick()
    }

    /**
     * Reads from the app's AccountsControl rather than eCoreStandIn, so assertions check what the
     * app itself learned; the result is null for an unknown address.
     */
    private fun Account(_email: String) = eCore.Get().AccountsControl().EmailAccountFind(_email)

    /**
     * Events the app sent to eCoreStandIn with this id; an empty list shows the app never asked
     * for that step.
     */
    private fun Received(_id: Int) = eCoreStandIn.received.filter { it.id == _id }

    /** An account the device already holds: IMAP (0) or Exchange (3). */
    private fun Seed(_email: String, _type: Int) = eCoreStandIn.emailAccounts.add(eJNIObjectEmailAccount().apply {
        // A valid account with complete IMAP and SMTP settings, so the settings screens open it
        // without asking for more.
        email = _email; accountType = _type; password = "pw"; isValid = true
        imapServer = "imap.mail.com"; imapPort = 993; imapUseEncryption = 1; smtpServer = "smtp.mail.com"; smtpPort = 465; smtpUseEncryption = 1
        // Only type 3 gets an EWS URL; for IMAP it stays null.
        ewsUrl = "https://mail.corp.com/EWS/Exchange.asmx".takeIf { _type == 3 }
    })

    /** Settings page "add account", then the account type. */
    private fun Add(_type: Int) {
        // Robolectric records started intents instead of launching them, so the account type
        // screen is built from the recorded intent on the next line.
        Main().findViewById<View>(R.id.settings_add_account).performClick()
        screen = eAppStart.Start(shadowOf(main).nextStartedActivity)
        // _type is the view id of the account type button, for example R.id.email_type_imap.
        Click(_type)
    }

    /** Settings page: the account's row, once laid out. */
    private fun Open(_email: String) {
        val list = Main().findViewById<eRecyclerViewEmailAccounts>(R.id.settings_email_accounts)
        // Matches rows by the item at each child's adapter position, so only rows currently
        // attached to the list are searched.
        val row = { (0 until list.childCount).map { list.getChildAt(it) }.find { list.ItemGet(list.getChildAdapterPosition(it)).emailAddress == _email } }
        Until { row() != null }
        row()!!.performClick()
        screen = eAppStart.Start(shadowOf(main).nextStartedActivity)
        // Waiting for the address to appear makes sure the account screen has loaded its data
        // before the test types into it.
        Until { Shows(_email) }
    }

    private fun ImapCredentials(_email: String, _password: String) {
        Type(R.id.fragment_email_account_create_imap_credentials_email, _email)
        Type(R.id.fragment_email_account_create_imap_credentials_password, _password)
        // Shared by every IMAP create flow, retries included; the apply click waits, through
        // Click, until the button is enabled.
        Click(R.id.fragment_email_account_create_imap_credentials_apply)
    }

    /** The Settings page's account list holds _email (its rows are laid out when the page is back on screen). */
    private fun Listed(_email: String) = main!!.findViewById<eRecyclerViewEmailAccounts>(R.id.settings_email_accounts).let { list ->
        list.visibility == View.VISIBLE && (0 until list.adapter!!.itemCount).any { list.ItemGet(it).emailAddress == _email }
    }

    private fun Created(_email: String) {
        // The create screen finishing marks the account as accepted, and only then is the Settings
        // list checked, which fills in once main is back on screen.
        Until { screen.isFinishing }
        Until { Listed(_email) }
    }

    @Test
    fun ImapAccountGetsServersFromItsDomainAndIsListed() {
        Add(R.id.email_type_imap)
        ImapCredentials("ann@mail.com", "pw")
        Created("ann@mail.com")
        // Only an address and a password were typed, so these server names can only have come from
        // the mail.com domain.
        assertEquals("imap.mail.com", Account("ann@mail.com")!!.ImapConfig()!!.server)
        assertEquals("smtp.mail.com", Account("ann@mail.com")!!.SmtpConfig()!!.server)
        // The new account is also linked to exactly one service account, named after the domain.
        assertEquals(listOf("mail.com"), Account("ann@mail.com")!!.SMAccounts().map { it.serviceId })
    }

    @Test
    fun ImapAndSmtpServersAreTakenWhenTheCoreAsks() {
        Add(R.id.email_type_imap)
        // The domain login is typed and its switch turned on before the credentials are applied,
        // so it goes along with them.
        Type(R.id.fragment_email_account_create_imap_credentials_email_imap_section_domain, "CORP\\ann")
        screen.findViewById<CompoundButton>(R.id.fragment_email_account_create_imap_credentials_email_imap_section_use_domain).isChecked = true
        ImapCredentials("ann@corp.com", "pw")
        // No servers are known for corp.com, so the IMAP settings section appears only after the
        // core asks for it.
        Until { screen.findViewById<View>(R.id.fragment_email_account_create_imap_credentials_imap_settings) != null }
        // The IMAP and SMTP sections reuse the same server and port field ids, so _in selects the
        // section.
        Type(R.id.email_account_connection_settings_server, "mx.corp.com", R.id.fragment_email_account_create_imap_credentials_imap_settings)
        Type(R.id.email_account_connection_settings_port, "143", R.id.fragment_email_account_create_imap_credentials_imap_settings)
        Click(R.id.fragment_email_account_create_imap_credentials_imap_settings_proceed)
        Until { screen.findViewById<View>(R.id.fragment_email_account_create_imap_credentials_smtp_settings) != null }
        Type(R.id.email_account_connection_settings_server, "out.corp.com", R.id.fragment_email_account_create_imap_credentials_smtp_settings)
        Type(R.id.email_account_connection_settings_port, "25", R.id.fragment_email_account_create_imap_credentials_smtp_settings)
        Click(R.id.fragment_email_account_create_imap_credentials_smtp_settings_proceed)
        Created("ann@corp.com")
        val acc = Account("ann@corp.com")!!
        // Ports are turned into strings so that a single list compares all five values at once.
        assertEquals(listOf("mx.corp.com", "143", "out.corp.com", "25", "CORP\\ann"),
            listOf(acc.ImapConfig()!!.server, "${acc.ImapConfig()!!.port}", acc.SmtpConfig()!!.server, "${acc.SmtpConfig()!!.port}", acc.DomainUserName()))
    }

    @Test
    fun WrongPasswordIsReportedAndCanBeRetried() {
        // eStandInEmailAccounts accepts only "right" for this address, so the first attempt with
        // "wrong" fails.
        eStandInEmailAccounts.passwords["ann@mail.com"] = "right"
        Add(R.id.email_type_imap)
        ImapCredentials("ann@mail.com", "wrong")
        // The expected error is looked up through eLczTokens, so the check holds in any language.
        Until { Shows(eLczTokens.Error.WRONG_CREDENTIALS_CONFIG.Get()) }
        // The same screen stays open after the failure and takes a second attempt.
        ImapCredentials("ann@mail.com", "right")
        Created("ann@mail.com")
    }

    @Test
    fun AddressThatExistsIsRefused() {
        Seed("ann@mail.com", 0)
        Add(R.id.email_type_imap)
        ImapCredentials("ann@mail.com", "pw")
        Until { Shows(eLczTokens.EmailAccountSettingsError.EMAIL_ACCOUNT_CREATE_FAIL_ALREADY_EXIST.Get()) }
        // The credential setup event was never sent, so the duplicate was refused before the core
        // was asked to set anything up.
        assertTrue(Received(eJNIEvent.EVENT_TYPE_EMAIL_ACCOUNT_CREATE_API_EXECUTOR_IMAP_CREDENTIAL_SETUP).isEmpty())
    }

    @Test
    fun ExchangeAccountAsksForTheServerUrlOfADomainLogin() {
        Add(R.id.email_type_exchange)
        // Opens the additional settings before the domain user name is typed.
        Click(R.id.fragment_email_account_create_exchange_additional_settings_toggle)
        Type(R.id.fragment_email_account_create_exchange_email, "bob@corp.com")
        Type(R.id.fragment_email_account_create_exchange_password, "pw")
        Type(R.id.fragment_email_account_create_exchange_domain_user_name, "CORP\\bob")
        Click(R.id.fragment_email_account_create_exchange_proceed)
        // A domain login without a server URL is not created yet: the screen asks for the URL, and
        // the same proceed button is used again once it is filled in.
        Until { Shows(eLczTokens.Error.EWS_ACCOUNT_CREATE_URL_REQUIRED.Get()) }
        Type(R.id.fragment_email_account_create_exchange_server_address, "https://mx.corp.com/ews")
        Click(R.id.fragment_email_account_create_exchange_proceed)
        Created("bob@corp.com")
        assertEquals("https://mx.corp.com/ews", Account("bob@corp.com")!!.EWSServerAddress())
    }

    @Test
    fun ExchangeAccountWithoutServerUrlShowsTheOneTheCoreFound() {
        Add(R.id.email_type_exchange)
        Type(R.id.fragment_email_account_create_exchange_email, "ole@firm.net")
        Type(R.id.fragment_email_account_create_exchange_password, "pw")
        Click(R.id.fragment_email_account_create_exchange_proceed)
        // No server URL was typed for this account.
        Created("ole@firm.net")
        Open("ole@firm.net")
        Until { screen.findViewById<eTextInputLayout>(R.id.fragment_settings_email_account_exchange_server_address).Text() == "https://mail.firm.net/EWS/Exchange.asmx" }
    }

    /** The sign-in page the core gave, open in the screen's WebView. */
    private fun Page(_url: String): WebView {
        val web = { screen.findViewById<WebView>(R.id.fragment_email_account_create_office_web_view) }
        // Waits until the WebView exists and has loaded a URL beginning with _url; startsWith lets
        // any path or query follow.
        Until { web()?.let { shadowOf(it).lastLoadedUrl?.startsWith(_url) } == true }
        return web()
    }

    @Test
    fun OAuthAccountsTakeTheAddressTheCoreReports() {
        Add(R.id.email_type_gmail)
        val web = Page("https://accounts.google.com/")
        // A redirect to the app's own scheme that carries a code and the account address the app
        // is expected to take.
        val redirect = object : WebResourceRequest {
            override fun getUrl() = Uri.parse("com.app.stealthmail:/oauth?code=1&email=ann@gmail.com")
            override fun isForMainFrame() = true
            override fun isRedirect() = true
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // Returning true shows the WebView client handled the redirect itself instead of loading
        // it.
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, redirect))
        Created("ann@gmail.com")
        // Microsoft: the redirect comes back from the browser
        Add(R.id.email_type_outlook)
        Page("https://login.microsoftonline.com/")
        // Delivers the msauth redirect to aBrowserListener as a VIEW intent, which is how the
        // Outlook sign-in completes here.
        eAppStart.Start(Intent(Intent.ACTION_VIEW, Uri.parse("msauth://com.app.stealthmail/auth?code=2&email=bob@outlook.com"))
            .setClass(RuntimeEnvironment.getApplication(), aBrowserListener::class.java))
        Created("bob@outlook.com")
        // One OAuth credential setup event per account: one for Gmail and one for Outlook, two in
        // all.
        assertEquals(2, Received(eJNIEvent.EVENT_TYPE_EMAIL_ACCOUNT_CREATE_API_EXECUTOR_OAUTH_CREDENTIAL_SETUP).size)
    }

    @Test
    fun EditedImapSettingsComeBackAndShowAndFailuresShowOnTheirFields() {
        Seed("ann@mail.com", 0)
        Open("ann@mail.com")
        Type(R.id.fragment_email_account_settings_imap_password, "wrong")
        Click(R.id.fragment_email_account_settings_imap_apply)
        // The rejected password is shown on the screen, and the account screen stays open for more
        // edits.
        Until { Shows(eLczTokens.EmailAccountSettingsError.PASSWORD_INVALID.Get()) }
        // Clears the rejected password so the next apply carries only the server change.
        Type(R.id.fragment_email_account_settings_imap_password, "")
        Type(R.id.email_account_connection_settings_server, "mx.mail.com", R.id.fragment_email_account_settings_imap_imap)
        Click(R.id.fragment_email_account_settings_imap_apply)
        // Waits on the account in the core rather than on the screen, since the update arrives
        // asynchronously.
        Until { Account("ann@mail.com")!!.ImapConfig()!!.server == "mx.mail.com" }
        // Opening the account again builds a new account screen, whose server field must show the
        // stored value.
        Open("ann@mail.com")
        Until { screen.findViewById<View>(R.id.fragment_email_account_settings_imap_imap).findViewById<eTextInputLayout>(R.id.email_account_connection_settings_server).Text() == "mx.mail.com" }
    }

    @Test
    fun UnchangedExchangeSettingsSayNothingChangedAndNewOnesShow() {
        Seed("bob@corp.com", 3)
        Open("bob@corp.com")
        Click(R.id.fragment_settings_email_account_exchange_proceed)
        // Proceeding with no edits is caught by the app: it shows a NOTHING_CHANGED toast and
        // sends no update event.
        Until { ShadowToast.getTextOfLatestToast() == eLczTokens.EmailAccountSettings.NOTHING_CHANGED.Get() }
        assertTrue(Received(eJNIEvent.EVENT_TYPE_EMAIL_ACCOUNT_UPDATE_API_EXECUTOR_EXCHANGE_SETTINGS_UPDATE).isEmpty())
        Type(R.id.fragment_settings_email_account_exchange_server_address, "https://mx.corp.com/ews")
        Click(R.id.fragment_settings_email_account_exchange_proceed)
        Until { Account("bob@corp.com")!!.EWSServerAddress() == "https://mx.corp.com/ews" }
        Open("bob@corp.com")
        Until { screen.findViewById<eTextInputLayout>(R.id.fragment_settings_email_account_exchange_server_address).Text() == "https://mx.corp.com/ews" }
    }

    @Test
    fun EveryAccountHasARowOnASmallScreen() {
        Seed("zoe@example.org", 0)
        Seed("max@example.net", 0)
        // Open finds the second account only if its row is laid out as a child of the list, so
        // both rows must fit on the screen.
        Open("max@example.net")
    }

    @Test
    fun RemovedAccountLeavesTheListWithItsServiceAccounts() {
        Seed("ann@mail.com", 0)
        // A service account tied to the address, which removing the account must take away as
        // well.
        eCoreStandIn.smAccounts.add(eCoreStandIn.eSMAccount("ann@mail.com", "mail.com", 0, 5))
        Open("ann@mail.com")
        Click(R.id.activity_settings_email_account_remove)
        // Removal asks for confirmation in a dialog, so the test waits for the positive button
        // before clicking it.
        Until { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.positive) != null }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.positive).performClick()
        Until { screen.isFinishing }
        Until { !Listed("ann@mail.com") }
        assertEquals(null, Account("ann@mail.com"))
        // Removing the account also emptied eCoreStandIn's service accounts.
        assertTrue(eCoreStandIn.smAccounts.isEmpty())
    }

    @Test
    fun RefreshListsTheServiceAccountsTheServiceHolds() {
        Seed("ann@mail.com", 0)
        eCoreStandIn.smAccounts.add(eCoreStandIn.eSMAccount("ann@mail.com", "mail.com", 0, 5))
        Open("ann@mail.com")
        // Added after the screen opened, so only the refresh can bring it in.
        eCoreStandIn.smAccounts.add(eCoreStandIn.eSMAccount("ann@mail.com", "other.com", 0, 3))
        Click(R.id.activity_settings_email_account_refresh)
        // The refresh button becomes enabled again once the refresh has finished, which marks the
        // point to check the list.
        Until { screen.findViewById<View>(R.id.activity_settings_email_account_refresh).isEnabled }
        // Two rows: the service account seeded before opening, and the one the refresh found.
        assertEquals(2, screen.findViewById<RecyclerView>(R.id.activity_settings_email_account_rd_accounts_list).childCount)
        assertEquals(listOf("mail.com", "other.com"), Account("ann@mail.com")!!.SMAccounts().map { it.serviceId }.sorted())
    }
}
