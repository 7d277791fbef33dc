/*
 * Shows one email send operation, opened by Start with the sender operation id as the
 * "operation_id" extra. ViewModelPreInit passes that id to the view model. The observers copy the
 * address and service name into fields, set the toolbar title from the type, and turn
 * authorization ids, states and SM account unlocks into navigation through Navigate, which sets up
 * the nav graph on its first call. COMPLETE finishes the screen after a delay through
 * finishCallback, which OnDestroy removes again. STOPPED finishes at once.
 */
package com.app.stealthmail.ui.activities.email.email_sender

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.navigation.NavController
import androidx.navigation.findNavController
import com.app.stealthmail.R
import com.app.stealthmail.ui.activities.email.email_sender.eViewModelActivityEmailSender.eState
import com.app.stealthmail.ui.activities.generic.eActivity
import com.app.stealthmail.ui.activities.generic.eActivityWithProgress
import com.app.stealthmail.utils.eUtilsConst
import com.app.stealthmail.utils.eUtilsUiThread

/**
 * Shows an email send operation: the destination of nav_graph_email_send that the view model
 * state asks for; finishes when the email is sent or the operation stopped.
 */
class aEmailSender : eActivityWithProgress<eViewModelActivityEmailSender>(eViewModelActivityEmailSender::class.java, eActivity.FEATURE_UI_TOOLBAR or eActivity.FEATURE_APP_BAR_START_MENU_ITEM)
{
    companion object
    {
        // Delay passed to eUtilsUiThread.Post between the COMPLETE state and finish().
        private const val COMPLETE_FINISH_TIMEOUT: Long = 1500

        @JvmStatic
        fun Start(_context: Context, _senderOperationId: Int)
        {
            // The id travels as the "operation_id" extra, which ViewModelPreInit reads back with
            // -1 as the fallback.
            _context.startActivity(Intent(_context, aEmailSender::class.java).putExtra("operation_id", _senderOperationId))
        }
    }

    /**
     * Stays -1 until ViewModelPreInit. Navigate uses it as the default operation id argument.
     */
    private var operationId: Int = -1
    /**
     * Copies of the view model's values for the navigation arguments. They are null until the
     * observers deliver them.
     */
    private var emailAddress: String? = null
    private var serviceName: String? = null
    /**
     * Null until the first Navigate call sets the nav_graph_email_send graph.
     */
    private var navController: NavController? = null
    /**
     * A single instance, so OnDestroy can remove exactly the finish that COMPLETE posted.
     */
    private val finishCallback = Runnable { finish() }

    override fun OnCreateView(_savedInstanceState: Bundle?, _container: ViewGroup?, _layoutInflater: LayoutInflater): View =
        _layoutInflater.inflate(R.layout.activity_email_sender, _container, false)

    override fun OnDestroy()
    {
        super.OnDestroy()
        // Drops a finish still pending from COMPLETE when the activity is destroyed before the
        // delay runs out.
        eUtilsUiThread.RemoveCallback(finishCallback)
    }

    override fun ViewModelPreInit()
    {
        super.ViewModelPreInit()
        // A missing extra gives -1, and that value still goes to the view model.
        operationId = intent.getIntExtra("operation_id", -1)
        GetViewModel().InitOperationId(operationId)
    }

    override fun ConfigureViewModelObservers()
    {
        super.ConfigureViewModelObservers()
        // Address and service first: the navigation below passes them on.
        GetViewModel().also { viewModel ->
            viewModel.ObserveEmailAddress(this) { emailAddress = it }
            viewModel.ObserveServiceName(this) { serviceName = it }
            // The type observer supplies the toolbar title text directly.
            viewModel.ObserveType(this) { SetToolbarTitle(it) }
            viewModel.ObserveAuthorizationOperationId(this, ::OnAuthorizationOperationIdUpdate)
            viewModel.ObserveState(this, ::OnStateUpdate)
            viewModel.ObserveUnlockSMAccount(this, ::OnUnlockSMAccount)
        }
    }

    private fun OnAuthorizationOperationIdUpdate(_operationId: Int)
    {
        // Only an id that IsValidId accepts opens the authorize destination. That destination gets
        // the authorization id, not the sender's, as "operation_id".
        if (eUtilsConst.IsValidId(_operationId))
            Navigate(R.id.nav_graph_email_send_authorize, _operationId)
    }

    /**
     * States not listed keep the current destination. COMPLETE leaves the current screen visible
     * for COMPLETE_FINISH_TIMEOUT before finishing, while STOPPED finishes at once.
     */
    private fun OnStateUpdate(_state: eState)
    {
        when (_state)
        {
            eState.ACCOUNT_CHOOSE -> Navigate(R.id.nav_graph_email_send_account_choose)
            eState.SM_ACCOUNT_CHOOSE -> Navigate(R.id.nav_graph_email_send_sm_account_choose)
            eState.COMPOSE -> Navigate(R.id.nav_graph_email_send_compose)
            eState.RECIPIENTS_ADD_EXTERNAL -> Navigate(R.id.nav_graph_email_send_external_user_add)
            eState.EXTRA_LOCK -> Navigate(R.id.nav_graph_email_send_extra_lock)
            eState.RECONNECTING -> Navigate(R.id.nav_graph_email_send_preview_lock)
            eState.COMPLETE -> eUtilsUiThread.Post(finishCallback, COMPLETE_FINISH_TIMEOUT)
            eState.STOPPED -> finish()
            else -> {}
        }
    }

    /**
     * An unlock may restore a state that shows no screen (sending), so leave the lock screen for
     * the compose screen.
     */
    private fun OnUnlockSMAccount(_unlocked: Boolean)
    {
        // Acts only when the extra-lock screen is current. Before the graph exists, or on any
        // other destination, the comparison is false and nothing happens.
        if (_unlocked && (navController?.currentDestination?.id == R.id.nav_graph_email_send_extra_lock))
            Navigate(R.id.nav_graph_email_send_compose)
    }

    /**
     * The first call sets the graph with _destinationId as start; later calls return to
     * _destinationId when it is on the back stack, otherwise open it.
     */
    private fun Navigate(_destinationId: Int, _operationId: Int = operationId)
    {
        // The bundle is built on each call, so a later destination gets the latest address and
        // service name. Values not yet known go in as nulls.
        val args = bundleOf(
            "email_address" to emailAddress,
            "sm_account.service_name" to serviceName,
            "operation_id" to _operationId)

        val controller = navController
        // On the first call the graph is inflated here, so the first requested destination becomes
        // its start and the root of the back stack.
        if (controller == null)
            navController = findNavController(R.id.activity_email_sender_nav_host).also { lController ->
                lController.setGraph(lController.navInflater.inflate(R.navigation.nav_graph_email_send).also { graph ->
                    graph.setStartDestination(_destinationId)
                }, args)
            }
        else if ((controller.currentDestination?.id != _destinationId) && !controller.popBackStack(_destinationId, false))
            // Skipped when _destinationId is already current. Otherwise popBackStack returns to an
            // existing entry if there is one, and only when none exists is the destination pushed
            // with args. For example, after compose then external_user_add, COMPOSE pops back to
            // compose.
            controller.navigate(_destinationId, args)
    }
}
