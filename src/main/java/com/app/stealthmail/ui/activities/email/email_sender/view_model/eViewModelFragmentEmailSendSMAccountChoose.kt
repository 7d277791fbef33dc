/*
 * Lists the SM accounts of the email account that matches the send operation's sender address, and
 * stores the chosen service id on that operation. Init looks up the sender address, scans the
 * email accounts for the first match, fills a map keyed by service id with one item per SM
 * account, and then calls Update on the live data. ChooseSMAccount writes the selected id back to
 * the operation.
 */
package com.app.stealthmail.ui.activities.email.email_sender.view_model

import android.os.Bundle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.app.stealthmail.eCore
import com.app.stealthmail.ui.recyclerviews.custom.rd_accounts.eRecyclerItemRDAccount
import com.app.stealthmail.ui.view_models.generic.eMutableLiveData
import com.app.stealthmail.ui.view_models.generic.eViewModelFragment

class eViewModelFragmentEmailSendSMAccountChoose : eViewModelFragment() {

    companion object{

        private const val TAG = "eViewModelFragmentEmailSendSMAccountChoose"
    }

    private var operationId = -1

    /**
     * Keyed by serviceId, so when two SM accounts share an id, only the later one is kept.
     */
    private val smAccounts = HashMap<String, eRecyclerItemRDAccount>()

    private val operationIdLiveData = eMutableLiveData(-1)
    /**
     * Holds the map's values view rather than a copy, so entries added later appear in the same
     * collection that observers receive.
     */
    private val smAccountsLiveData = eMutableLiveData<Collection<eRecyclerItemRDAccount>>(smAccounts.values)

    fun ObserveOperationId(
        _owner: LifecycleOwner,
        _observer: Observer<Int>
    ){

        operationIdLiveData.observe(
            _owner,
            _observer
        )
    }

    fun ObserveSMAccountsUpdate(
        _owner: LifecycleOwner,
        _observer: Observer<Collection<eRecyclerItemRDAccount>>
    ){

        smAccountsLiveData.observe(
            _owner,
            _observer
        )
    }

    override fun Arguments(_args: Bundle?) {
        super.Arguments(_args)

        operationId = _args?.getInt("operation_id", -1) ?: -1

    }

    override fun Init() {
        super.Init()

        // When the core is not initialized, nothing is loaded and Update is not called, so the
        // list stays empty.
        if(eCore.IsInitialized()){

            // This is null when no operation matches the id, and it is then compared with each
            // account's address.
            val emailAddress = eCore.Get().EmailControl()
                .EmailSenderFind(operationId)?.emailAddress

            // Only the first account with the sender's address is used
            for(emailAccount in eCore.Get().AccountsControl().EmailAccounts()){

                if(emailAddress == emailAccount.EmailAddress()){

                    // An account whose SMAccounts() is null adds nothing, but the loop still stops
                    // there.
                    emailAccount.SMAccounts()?.forEach { smAccount ->

                        val item = eRecyclerItemRDAccount(smAccount)
                        smAccounts[smAccount.serviceId] = item
                    }

                    break
                }
            }

            smAccountsLiveData.Update()
        }
    }

    /**
     * Unlike Init, this call does not check eCore.IsInitialized, and it does nothing when no
     * operation matches.
     */
    fun ChooseSMAccount(_serviceId: String){

        eCore.Get().EmailControl()
            .EmailSenderFind(operationId)?.ServiceIdSet(_serviceId)
    }
}
