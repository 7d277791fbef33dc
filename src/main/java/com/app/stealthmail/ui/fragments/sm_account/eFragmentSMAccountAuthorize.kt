/*
 * Runs the account authorization flow inside a nested navigation graph hosted by a child
 * NavHostFragment, moving it to a step screen as the view model's state changes. The first
 * navigation inflates the graph and makes the chosen step its start destination. Later steps are
 * pushed through the stored NavController. The operation id is cached so each bundle passed to a
 * step carries it along with the email address and service name. A warning that arrives before any
 * step is shown opens the error screen as the start destination instead.
 */
package com.app.stealthmail.ui.fragments.sm_account

import android.view.View
import androidx.core.os.bundleOf
import androidx.navigation.NavController
import androidx.navigation.NavGraph
import androidx.navigation.fragment.NavHostFragment
import com.app.stealthmail.R
import com.app.stealthmail.api.eLog
import com.app.stealthmail.ui.fragments.generic.eFragmentWithSMAccount
import com.app.stealthmail.ui.fragments.sm_account.view_models.eViewModelFragmentSMAccountAuthorize

class eFragmentSMAccountAuthorize: eFragmentWithSMAccount<eViewModelFragmentSMAccountAuthorize>
(
    eViewModelFragmentSMAccountAuthorize::class.java,
    R.layout.fragment_sm_account
)
{
    companion object
    {
        private const val TAG = "eFragmentSMAccountAuthorize"
    }

    /**
     * Holds -1 until the view model delivers an id, and is sent as "operation_id" in every
     * argument bundle.
     */
    private var operationId: Int = -1
    /**
     * Stays null until a host is found, so a null value also means no nested graph has been set
     * yet; the brute-force and warning branches rely on that.
     */
    private var navController: NavController? = null

    //////////////////
    // FRAGMENT LOGIC
    //////////////////

    override fun ConfigureViewControls(_rootView: View)
    {
        super.ConfigureViewControls(_rootView)
        eLog.DEBUG(TAG, "[ConfigureViewControls]")
    }

    override fun ConfigureViewModelObservers()
    {
        super.ConfigureViewModelObservers()
        // Registered before the state observer, so a state delivered at once navigates with the
        // view model's operation id.
        ViewModel().ObserveOperationId(viewLifecycleOwner) { OnOperationIdUpdate(it) }
        ViewModel().ObserveState(viewLifecycleOwner) { OnStateUpdate(it) }
        ViewModel().ObserveWarningText(viewLifecycleOwner) { OnWarningTextUpdate(it) }
    }

    /////////////////////
    // VIEW MODEL EVENTS
    /////////////////////

    private fun OnStateUpdate(_state: eViewModelFragmentSMAccountAuthorize.eState)
    {
        eLog.DEBUG(TAG, "[OnStateUpdate] _state/$_state")
        when(_state)
        {
            eViewModelFragmentSMAccountAuthorize.eState.CREATE_WAIT_VERIFICATION_CODE -> Navigate(R.id.nav_graph_sm_account_authorize_approve_code)
            eViewModelFragmentSMAccountAuthorize.eState.AUTH_WAIT_PASSWORD_CHECK -> Navigate(R.id.nav_graph_sm_account_authorize_password_check)
            eViewModelFragmentSMAccountAuthorize.eState.AUTH_WAIT_PASSWORD_SETUP -> Navigate(R.id.nav_graph_sm_account_authorize_password_set)
            // Opens the password check only if no step has been shown yet; once the graph is set,
            // this state leaves the current screen as it is.
            eViewModelFragmentSMAccountAuthorize.eState.BRUTE_FORCE ->
            {
                if (navController == null)
                    Navigate(R.id.nav_graph_sm_account_authorize_password_check)
            }
            else -> {}
        }
    }

    private fun OnOperationIdUpdate(_operationId: Int)
    {
        eLog.DEBUG(TAG, "[OnOperationIdUpdate] _operationId/$_operationId")
        operationId = _operationId
    }

    private fun OnWarningTextUpdate(_warningText: String?)
    {
        eLog.DEBUG(TAG, "[OnWarningTextUpdate] _warningText/$_warningText")
        // A warning replaces the flow only while nothing has been shown; warnings that arrive
        // after the graph is set are only logged here.
        if ((_warningText != null) && (navController == null))
        {
            NavGraphInit()?.let()
            {
                it.setStartDestination(R.id.nav_graph_sm_account_authorize_error)
                val args = bundleOf(
                    "email_address" to emailAddress,
                    "sm_account.service_name" to smAccountServiceName,
                    "operation_id" to operationId,
                    "error" to _warningText,
                )

                // The `!!` holds because NavGraphInit stores the controller before it returns a
                // graph.
                navController!!.setGraph(it, args)
            }
        }
    }

    /////////////
    // FRAGMENTS
    /////////////

    private fun Navigate(_destinationId: Int)
    {
        val args = bundleOf(
            "email_address" to emailAddress,
            "sm_account.service_name" to smAccountServiceName,
            "operation_id" to operationId,
        )

        // The first call sets the graph, so the destination becomes the start and has no back
        // stack entry beneath it; every later call pushes onto the stack.
        if (navController == null)
        {
            NavGraphInit()?.let()
            {
                it.setStartDestination(_destinationId)
                navController!!.setGraph(it, args)
                // `let` is inline, so this return leaves Navigate and the destination is not
                // navigated to a second time on top of itself.
                return
            }
        }

        // If the host was never found, the controller is still null and this call does nothing.
        navController?.navigate(_destinationId, args)
    }

    /**
     * Looks up the child NavHostFragment, stores its controller and inflates the authorization
     * graph, returning null without touching navController when the host is missing.
     */
    private fun NavGraphInit(): NavGraph?
    {
        (childFragmentManager.findFragmentById(R.id.fragment_sm_account_authorize_nav_host) as NavHostFragment?)?.let()
        {
            navController = it.navController
            return navController!!.navInflater.inflate(R.navigation.nav_graph_sm_account_authorize)
        }

        return null
    }
}
