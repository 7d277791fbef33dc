/*
 * Shows one email load operation, identified by the "operation_id" extra that Start puts on the
 * intent. ViewModelPreInit hands that id to the view model and to the progress fragment. The
 * observers then copy the view model's address and service name into fields, switch between the
 * progress panel and the toolbar, and turn authorization ids and states into navigation. Navigate
 * builds the nav graph on its first call, so the start destination is whichever destination is
 * requested first. Each graph set up or destination pushed gets the current address, service name
 * and operation id as arguments.
 */
package com.app.stealthmail.ui.activities.email.email_loader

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
import com.app.stealthmail.api.controls.localization.eLczTokens
import com.app.stealthmail.ui.activities.email.email_loader.eViewModelActivityEmailLoader.eState
import com.app.stealthmail.ui.activities.email.email_loader.eViewModelActivityEmailLoader.ePanels
import com.app.stealthmail.ui.activities.email.email_loader.fragments.eFragmentEmailLoadProgress
import com.app.stealthmail.ui.activities.generic.eActivity
import com.app.stealthmail.ui.activities.generic.eActivityWithProgress
import com.app.stealthmail.utils.eUtilsConst

/**
 * Shows an email loader operation: the progress panel above, and the destination of
 * nav_graph_email_load that the view model state asks for below.
 */
class aEmailLoader : eActivityWithProgress<eViewModelActivityEmailLoader>(eViewModelActivityEmailLoader::class.java, eActivity.FEATURE_UI_TOOLBAR or eActivity.FEATURE_APP_BAR_START_MENU_ITEM)
{
    companion object
    {
        // Launches the screen for _operationId. The id travels as the "operation_id" extra, and
        // ViewModelPreInit reads it back with -1 as the fallback.
        @JvmStatic
        fun Start(_context: Context, _operationId: Int)
        {
            _context.startActivity(Intent(_context, aEmailLoader::class.java).putExtra("operation_id", _operationId))
        }
    }

    /**
     * Stays -1 until ViewModelPreInit reads the extra. Navigate uses it as the default operation
     * id argument.
     */
    private var operationId: Int = -1
    /**
     * Copies of the view model's values, kept so Navigate can put them into destination arguments.
     * They are null until the observers deliver them.
     */
    private var emailAddress: String? = null
    private var serviceName: String? = null
    /**
     * Null until the first Navigate call sets the graph. Later calls reuse this controller.
     */
    private var navController: NavController? = null

    override fun OnCreateView(_savedInstanceState: Bundle?, _container: ViewGroup?, _layoutInflater: LayoutInflater): View =
        _layoutInflater.inflate(R.layout.activity_email_loader, _container, false)

    override fun ViewModelPreInit()
    {
        super.ViewModelPreInit()
        // A missing extra yields -1, and that -1 is still passed to the view model and the
        // progress panel.
        operationId = intent.getIntExtra("operation_id", -1)
        GetViewModel().InitOperationId(operationId)
        // The progress panel is declared in the layout, so it gets its operation id from here.
        (supportFragmentManager.findFragmentById(R.id.activity_email_loader_progress) as? eFragmentEmailLoadProgress)?.OperationIdUpdate(operationId)
    }

    override fun ConfigureViewModelObservers()
    {
        super.ConfigureViewModelObservers()
        // Address and service first: the navigation below passes them on.
        GetViewModel().also { viewModel ->
            viewModel.ObserveEmailAddress(this) { emailAddress = it }
            viewModel.ObserveServiceName(this) { serviceName = it }
            viewModel.ObserveProgressEnabled(this, ::OnPanelsUpdate)
            viewModel.ObserveAuthorizationOperationId(this, ::OnAuthorizationOperationIdUpdate)
            viewModel.ObserveState(this, ::OnStateUpdate)
        }
    }

    /**
     * Shows the progress panel only for PROGRESS and the toolbar only for TOOLBAR. Any other
     * ePanels value hides both views.
     */
    private fun OnPanelsUpdate(_panels: ePanels)
    {
        findViewById<View>(R.id.activity_email_loader_progress)?.visibility = if (_panels == ePanels.PROGRESS) View.VISIBLE else View.GONE
        findViewById<View>(R.id.activity_toolbar)?.visibility = if (_panels == ePanels.TOOLBAR) View.VISIBLE else View.GONE
    }

    private fun OnAuthorizationOperationIdUpdate(_operationId: Int)
    {
        // Only an id that IsValidId accepts navigates. The authorize destination gets this
        // authorization id as its "operation_id" argument in place of the loader's own id.
        if (eUtilsConst.IsValidId(_operationId))
            Navigate(R.id.nav_graph_email_load_authorize, _operationId)
    }

    /**
     * States not listed leave the current destination as it is. For example, RECONNECTING opens
     * preview_lock, and a later EMAIL_PREVIEW_AVAILABLE goes to the preview destination.
     */
    private fun OnStateUpdate(_state: eState)
    {
        when (_state)
        {
            eState.EMAIL_ACCOUNT_SELECT -> Navigate(R.id.nav_graph_email_load_account_choose)
            eState.EXTRA_LOCK -> Navigate(R.id.nav_graph_email_load_extra_lock)
            eState.RECONNECTING -> Navigate(R.id.nav_graph_email_load_preview_lock)
            eState.EMAIL_PREVIEW_AVAILABLE -> Navigate(R.id.nav_graph_email_load_email_preview)
            eState.FAIL -> Navigate(R.id.nav_graph_email_load_error)
            else -> {}
        }
    }

    /**
     * The first call sets the graph with _destinationId as start; later calls return to
     * _destinationId when it is on the back stack, otherwise open it.
     */
    private fun Navigate(_destinationId: Int, _operationId: Int = operationId)
    {
        // The bundle is built anew on every call, so a destination opened later gets the address
        // and service name known at that moment. Values not yet delivered go in as nulls.
        val args = bundleOf(
            "email_address" to emailAddress,
            "sm_account.service_name" to serviceName,
            "operation_id" to _operationId)

        val controller = navController
        // The graph is inflated here rather than taken from the layout, so its start destination
        // can be the requested one. If FAIL arrives first, the error screen becomes the start and
        // the root of the back stack.
        if (controller == null)
            navController = findNavController(R.id.activity_email_loader_nav_host).also { lController ->
                lController.setGraph(lController.navInflater.inflate(R.navigation.nav_graph_email_load).also { graph ->
                    graph.setStartDestination(_destinationId)
                }, args)
            }
        else if ((controller.currentDestination?.id != _destinationId) && !controller.popBackStack(_destinationId, false))
            // Nothing happens when _destinationId is already current. Otherwise
            // popBackStack(_destinationId, false) returns to an existing entry and keeps it, and a
            // new entry with args is pushed only when none exists. For example, with
            // account_choose then extra_lock on the stack, EMAIL_ACCOUNT_SELECT pops back to
            // account_choose instead of adding a second copy.
            controller.navigate(_destinationId, args)
    }

    override fun OnLczUpdate()
    {
        super.OnLczUpdate()
        // The token is read again on each OnLczUpdate, so a language change also changes the
        // toolbar title.
        SetToolbarTitle(eLczTokens.Email.EMAIL_PREVIEW.Get())
    }
}
