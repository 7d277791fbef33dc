/*
 * Hosts the email-account creation flow. It observes the view model's operation id, state and
 * server URL, and turns state changes into navigation inside a child NavHostFragment, passing the
 * operation id as the "operation_id" argument. A navigation request that arrives before a valid
 * operation id is parked and replayed when the id comes in. The first navigation that finds the
 * host inflates the nav graph with the requested destination as its start, and later ones use
 * navigate. A browser helper is bound between onStart and onStop to open the OAuth server URL.
 */
package com.app.stealthmail.ui.fragments.email_account

import android.annotation.SuppressLint
import androidx.annotation.CallSuper
import androidx.core.os.bundleOf
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.app.stealthmail.R
import com.app.stealthmail.api.browser.eBrowserHelper
import com.app.stealthmail.api.eLog
import com.app.stealthmail.ui.fragments.email_account.view_models.eViewModelFragmentEmailAccountCreate
import com.app.stealthmail.ui.fragments.generic.eFragment
import com.app.stealthmail.utils.eUtilsConst

class eFragmentEmailAccountCreate : eFragment<eViewModelFragmentEmailAccountCreate> {

    /** static **/

    companion object {
        private const val TAG = "eFragmentEmailAccountCreate"
    }

    /** member **/

    private var navController: NavController? = null
    /**
     * -1 means no operation id has been received yet. Validity is judged by eUtilsConst.
     */
    private var operationId: Int = -1
    /**
     * Only one destination can wait. A second request made before the id arrives overwrites the
     * first.
     */
    private var destinationWaitOperationId: Int = -1

    private val browserHelper: eBrowserHelper   = eBrowserHelper()

    /** constructor **/

    constructor() : super(eViewModelFragmentEmailAccountCreate::class.java,
        R.layout.fragment_email_account_create
    )

    /** fragment life cycle **/

    override fun onStart() {
        super.onStart()
        // Paired with Disconnect in onStop, so the helper is bound only while the fragment is
        // started.
        browserHelper.Connect(requireContext())
    }

    override fun OnResume() {
        super.OnResume()
        // This check runs on every resume. Whenever no redirect URL has been recorded, the OAuth
        // operation is cancelled.
        if (!ViewModel().IsRedirectURLWasReceived()) {
            eLog.DEBUG(TAG, "[OnResume] stop create operation")
            ViewModel().OperationOAuthCancel()
        }
    }

    override fun onStop() {
        super.onStop()
        browserHelper.Disconnect(requireContext())
    }

    @CallSuper @SuppressLint("FragmentLiveDataObserve")
    override fun ConfigureViewModelObservers() {
        super.ConfigureViewModelObservers()
        ViewModel().apply {
            // Bound to the view lifecycle, so these observers stop when the view is destroyed and
            // are re-registered with the next view.
            ObserveOperationId(viewLifecycleOwner)  { OnOperationIdUpdate(it) }
            ObserveState(viewLifecycleOwner)        { OnStateUpdate(it) }
            ObserveServerURL(viewLifecycleOwner)    { OnServerURLUpdate(it) }
        }
    }

    /** view model observe **/

    private fun OnOperationIdUpdate(_operationId: Int) {
        eLog.DEBUG(TAG, "[OnOperationIdUpdate] _operationId/${_operationId}")

        // Stored before the replay so that Navigate sees the new id rather than parking the
        // destination again.
        operationId = _operationId

        if (eUtilsConst.IsValidId(destinationWaitOperationId)) {
            eLog.DEBUG(TAG, "[OnOperationIdUpdate] navigate to destination with operationId")
            Navigate(destinationWaitOperationId)
            // Cleared after the replay so a later id update does not navigate to the same
            // destination again.
            destinationWaitOperationId = -1
        }
    }

    private fun OnStateUpdate(_state: eViewModelFragmentEmailAccountCreate.eState) {
        eLog.DEBUG(TAG, "[OnStateUpdate] _state/${_state}")

        // States not listed here produce no navigation.
        when (_state) {
            eViewModelFragmentEmailAccountCreate.eState.START_CHOOSE ->
                Navigate(R.id.nav_email_account_create_chooser)
            eViewModelFragmentEmailAccountCreate.eState.START_IMAP ->
                Navigate(R.id.nav_action_email_account_create_chooser_to_imap)
            eViewModelFragmentEmailAccountCreate.eState.START_IMAP_SETTINGS_IMAP ->
                Navigate(R.id.nav_action_email_account_create_imap_to_settings_imap)
            eViewModelFragmentEmailAccountCreate.eState.START_IMAP_SETTINGS_SMTP ->
                Navigate(R.id.nav_action_email_account_create_imap_settings_imap_to_smtp)
            eViewModelFragmentEmailAccountCreate.eState.DROP_STATE_TO_IMAP_CREDENTIAL ->
                Navigate(R.id.nav_email_account_create_imap)
            eViewModelFragmentEmailAccountCreate.eState.START_EXCHANGE ->
                Navigate(R.id.nav_action_email_account_create_chooser_to_exchange)
            else -> {}
        }
    }

    private fun OnServerURLUpdate(_serverURL: String?) {
        _serverURL?.also {
            // If the browser helper cannot open the URL, the flow falls back to the in-app OAuth
            // destination.
            if (!browserHelper.OpenURL(this, it)) {
                Navigate(R.id.nav_action_email_account_create_chooser_to_oauth)
            }
        }
    }

    /** navigation **/

    private fun Navigate(_destinationId: Int) {
        // check if operationId is valid
        if (eUtilsConst.IsNotValidId(operationId)) {
            eLog.DEBUG(TAG, "[Navigate] store destination until operationId")
            destinationWaitOperationId = _destinationId
            return
        }

        // Every destination, including a graph's start destination, receives the current operation
        // id.
        val args = bundleOf("operation_id" to operationId)
        eLog.DEBUG(TAG, "[Navigate] operationId/${operationId}")

        // need to setup navigation host first
        if (navController == null) {
            (childFragmentManager.findFragmentById(R.id.fragment_email_account_create_nav_controller) as NavHostFragment?)?.also {
                // Done only on the first navigation. The graph is inflated, its start is set to
                // the requested destination, and the args become the start arguments. The method
                // then returns, so the destination is not pushed a second time. If the host
                // fragment is missing, navController stays null and the navigate call below does
                // nothing.
                navController = it.navController
                navController!!.apply {
                    navController!!.navInflater.inflate(R.navigation.nav_graph_email_account_create).also { graph ->
                        graph.setStartDestination(_destinationId)
                        setGraph(graph, args)
                    }
                }
                return
            }
        }

        // navigate regular way
        navController?.navigate(_destinationId, args)
    }
}
