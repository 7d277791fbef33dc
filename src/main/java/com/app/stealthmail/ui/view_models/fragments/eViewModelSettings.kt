/*
 * Feeds a settings screen with live data for crash reporting, biometric use, auth drop timeout,
 * locale and the email account list. Initial values are read from the core at construction. After
 * that, routed events keep them current: settings events reread the three settings values, and
 * account events add or remove an item keyed by email address. Biometric and version checks query
 * the controls directly.
 */
package com.app.stealthmail.ui.view_models.fragments

import com.app.stealthmail.api.controls.accounts.email_account.eEmailAccount
import com.app.stealthmail.eCore
import com.app.stealthmail.events.ui.eEventType
import com.app.stealthmail.events.ui.ePayload
import com.app.stealthmail.ui.recyclerviews.custom.email.accounts.eRecyclerItemEmailAccount
import com.app.stealthmail.ui.view_models.generic.eMutableLiveData
import com.app.stealthmail.ui.view_models.generic.eViewModelFragment
import java.util.HashMap

class eViewModelSettings : eViewModelFragment(
    eEventType.SETTINGS_CHANGED,
    eEventType.EMAIL_ACCOUNT_CREATED,
    eEventType.EMAIL_ACCOUNT_REMOVED,
    eEventType.CRASH_REPORTER_SETTINGS_UPDATE)
{
    companion object
    {
        private const val TAG = "eViewModelSettings"
    }

    private var versionRecommended : String? = null

    val crashReportsLiveData        = eMutableLiveData(eCore.Get().CrashControl().Enabled())
    val useBioLiveData              = eMutableLiveData(eCore.Get().SettingsCtrl().UseBio())
    val authDropTimeoutLiveData     = eMutableLiveData(eCore.Get().SettingsCtrl().AuthDropTimeout())
    val localeLiveData = eMutableLiveData(eCore.Get().LczControl().GetLocale())
    val fingerprintAvailableChangedLiveData =
        eMutableLiveData(true)

    private val emailAccounts =
        HashMap<String, eRecyclerItemEmailAccount>()

    /**
     * Holds the map's live values view, so each Update after a map change re-sends the same
     * collection showing the new contents.
     */
    val emailAccountsLiveData = eMutableLiveData(emailAccounts.values)

    override fun Init()
    {
        super.Init()

        if(!eCore.IsInitialized())
            return

        // Keying by address means a duplicate address replaces its earlier item instead of adding
        // a second one.
        eCore.Get().AccountsControl().EmailAccounts().forEach()
        {
            emailAccounts[it.EmailAddress()] =
                eRecyclerItemEmailAccount(it.EmailAddress())
        }

        emailAccountsLiveData.Update()
    }

    fun UseBio(_useBio : Boolean)
    {
        eCore.Get().SettingsCtrl().UseBio(_useBio)
    }

    fun CheckBioForUse() : Boolean
    {
        // CheckBio's result is discarded; only the enrollment state read afterwards is returned.
        eCore.Get().SettingsCtrl().CheckBio()

        return eCore.Get().SettingsCtrl().IsBioEnrolled()
    }

    fun CheckBIO()
    {
        // Only a successful check sets true; a failed one leaves the value as it was, and nothing
        // here sets false.
        if(eCore.Get().SettingsCtrl().CheckBio())
            fingerprintAvailableChangedLiveData.value =
                true
    }

    fun CheckVersionUpdateAvailable() : Boolean
    {
        // Stops at the first service account recommending an update and stores its version for
        // VersionRecommended; when none does, an earlier stored version remains.
        eCore.Get().AccountsControl().EmailAccounts().forEach()
        {
            it.SMAccounts().forEach()
            {
                if(it.isUpdateRecommended)
                {
                    versionRecommended =
                        it.versionRecommended

                    return true
                }
            }
        }

        return false
    }

    override fun OnEvent(_event: eEventType,
                         _payload: ePayload?)
    {
        when(_event)
        {
            eEventType.SETTINGS_CHANGED, eEventType.CRASH_REPORTER_SETTINGS_UPDATE -> OnSettingsChanged()
            // Account events must carry a payload castable to eEmailAccount; a null payload throws
            // at !!.
            eEventType.EMAIL_ACCOUNT_CREATED -> OnEmailAccountAdded(_payload!!.Cast() as eEmailAccount)
            eEventType.EMAIL_ACCOUNT_REMOVED -> OnEmailAccountRemoved(_payload!!.Cast() as eEmailAccount)

            else ->
                super.OnEvent(
                    _event,
                    _payload)
        }
    }

    private fun OnSettingsChanged()
    {
        val settings = eCore.Get().SettingsCtrl()

        useBioLiveData.value =
            settings.UseBio()

        authDropTimeoutLiveData.value =
            settings.AuthDropTimeout()

        crashReportsLiveData.value =
            eCore.Get().CrashControl().Enabled()
    }

    private fun OnEmailAccountAdded(_emailAccount : eEmailAccount)
    {
        emailAccounts[_emailAccount.EmailAddress()] =
            eRecyclerItemEmailAccount(_emailAccount.EmailAddress())

        emailAccountsLiveData.Update()
    }

    private fun OnEmailAccountRemoved(_emailAccount : eEmailAccount)
    {
        // Removing an address that is not in the map notifies no observers.
        if(emailAccounts.remove(_emailAccount.EmailAddress()) != null)
            emailAccountsLiveData.Update()
    }

    override fun OnLczUpdate()
    {
        // Calls super first so the base lcz live data fires too, then publishes the new locale.
        super.OnLczUpdate()
        localeLiveData.value = eCore.Get().LczControl().GetLocale()
    }

    fun IsBioAvailable() : Boolean
    {
        return eCore.Get().SettingsCtrl().IsBioAvailable()
    }

    fun IsBioEnrolled() : Boolean
    {
        return eCore.Get().SettingsCtrl().IsBioEnrolled()
    }

    fun VersionRecommended() =
        versionRecommended
}
