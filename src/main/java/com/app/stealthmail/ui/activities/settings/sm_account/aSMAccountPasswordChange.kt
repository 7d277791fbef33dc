/*
 * Runs the password change for one account, identified by an email address and a service name, as
 * a sequence of navigation destinations: authorize, password check and password setup. Launch
 * extras and saved state feed PreInit, which fills unset fields and, once both identifiers are
 * known, passes them with the operation id to the view model. View model observers write the
 * fields back and drive OnStateUpdate, which maps each state to a destination through Navigate.
 * The NavController is created on the first Navigate call and reused afterwards.
 */
package com.app.stealthmail.ui.activities.settings.sm_account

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
import com.app.stealthmail.api.eLog
import com.app.stealthmail.ui.activities.generic.eActivity
import com.app.stealthmail.ui.activities.generic.eActivityWithProgress
import com.app.stealthmail.ui.activities.settings.sm_account.view_models.eViewModelActivitySMAccountPasswordChange
import com.app.stealthmail.utils.eUtilsConst
import com.app.stealthmail.utils.eUtilsUiThread

class aSMAccountPasswordChange : eActivityWithProgress<eViewModelActivitySMAccountPasswordChange>(eViewModelActivitySMAccountPasswordChange::class.java, eActivity.FEATURE_UI_TOOLBAR or eActivity.FEATURE_APP_BAR_START_MENU_ITEM)
{
	companion object
	{
		private const val TAG = "aSMAccountPasswordChange"

		private const val COMPLETE_FINISH_TIMEOUT: Long = 1500
		private const val EXTRA_OPERATION_ID_AUTHORIZATION = "operation_id_authorization"

		@JvmStatic
		fun Start(_context: Context, _emailAddress: String, _serviceName: String)
		{
			_context.startActivity(Intent(_context, aSMAccountPasswordChange::class.java).also {
				it.putExtra("email_address", _emailAddress)
				it.putExtra("sm_account.service_name", _serviceName)
			})
		}
	}

	// Private Members

	private var emailAddress: String? = null
	private var serviceName: String? = null

	private var operationId: Int = -1
	/**
	 * Kept apart from operationId. It goes only to the authorize destination, and is saved and
	 * restored but never passed to the view model's PreInit.
	 */
	private var operationIdAuthorization: Int = -1

	/**
	 * A single stored Runnable, so the same instance posted on COMPLETE can be removed in
	 * OnDestroy.
	 */
	private val finishCallback: Runnable = Runnable {
		finish()
	}

	/**
	 * Null until the first Navigate call. NavigateUp treats null as not being on the
	 * password-setup screen.
	 */
	private var navController: NavController? = null

	// Protected Methods

	override fun OnCreateView(_savedInstanceState: Bundle?, _container: ViewGroup?, _layoutInflater: LayoutInflater): View
	{
		return _layoutInflater.inflate(R.layout.activity_sm_account_password_change, _container, false)
	}

	override fun OnDestroy()
	{
		super.OnDestroy()
		// Removes a finish still pending from the COMPLETE state.
		eUtilsUiThread.RemoveCallback(finishCallback)
	}

	override fun ViewModelPreInit()
	{
		super.ViewModelPreInit()
		intent?.extras?.also {
			PreInit(it)
		}
	}

	/**
	 * A null bundle leaves every field untouched but still reaches the view model check below.
	 */
	private fun PreInit(_bundle: Bundle?)
	{
		_bundle?.also {
			if (emailAddress == null)
				emailAddress = it.getString("email_address")

			if (serviceName == null)
				serviceName = it.getString("sm_account.service_name")

			if (eUtilsConst.IsNotValidId(operationId))
				operationId = it.getInt("operation_id", -1)

			if (eUtilsConst.IsNotValidId(operationIdAuthorization))
				operationIdAuthorization = it.getInt(EXTRA_OPERATION_ID_AUTHORIZATION, -1)
		}

		eLog.DEBUG(TAG, "[PreInit] emailAddress/$emailAddress, serviceName/$serviceName")
		// The view model hears nothing until both email and service name are known. Because the
		// fields persist, a later call with a null bundle re-sends the values already held.
		if ((emailAddress != null) && (serviceName != null))
			GetViewModel().PreInit(emailAddress, serviceName, operationId)
	}

	override fun OnCreateRestoreState(_savedInstanceState: Bundle?, _contentView: View)
	{
		super.OnCreateRestoreState(_savedInstanceState, _contentView)
		PreInit(_savedInstanceState)
	}

	override fun onSaveInstanceState(_bundle: Bundle)
	{
		eLog.DEBUG(TAG, "[onSaveInstanceState]")
		_bundle.putString("email_address", emailAddress)
		_bundle.putString("sm_account.service_name", serviceName)
		_bundle.putInt("operation_id", operationId)
		_bundle.putInt(EXTRA_OPERATION_ID_AUTHORIZATION, operationIdAuthorization)
		super.onSaveInstanceState(_bundle)
	}

	override fun ConfigureViewModelObservers()
	{
		super.ConfigureViewModelObservers()
		GetViewModel().also { viewModel ->
			viewModel.ObserveEmailAddress(this, ::OnEmailAddressUpdate)
			viewModel.ObserveServiceName(this, ::OnServiceNameUpdate)
			viewModel.ObserveOperationId(this, ::OnOperationIdUpdate)
			viewModel.ObserveState(this, ::OnStateUpdate)
			viewModel.ObserveAuthorizationOperationId(this, ::OnOperationIdAuthorizationUpdate)
		}
	}

	private fun OnEmailAddressUpdate(_emailAddress: String?)
	{
		emailAddress = _emailAddress
	}

	private fun OnServiceNameUpdate(_serviceName: String?)
	{
		serviceName = _serviceName
	}

	private fun OnOperationIdUpdate(_operationId: Int)
	{
		operationId = _operationId
	}

	private fun OnOperationIdAuthorizationUpdate(_operationId: Int)
	{
		operationIdAuthorization = _operationId
		// The authorization id arrives without a state change, so the authorize navigation is
		// started directly with the new id.
		OnStateUpdate(eViewModelActivitySMAccountPasswordChange.eState.SM_ACCOUNT_AUTHORIZE)
	}

	private fun OnStateUpdate(_state: eViewModelActivitySMAccountPasswordChange.eState)
	{
		eLog.DEBUG(TAG, "[OnStateUpdate] _state/$_state")
		when (_state)
		{
			// Only this destination receives operationIdAuthorization. The other states rely on
			// Navigate's default and get operationId.
			eViewModelActivitySMAccountPasswordChange.eState.SM_ACCOUNT_AUTHORIZE ->
				Navigate(R.id.nav_graph_sm_account_password_change_authorize, operationIdAuthorization)

			eViewModelActivitySMAccountPasswordChange.eState.PASSWORD_CHECK ->
				Navigate(R.id.nav_graph_sm_account_password_change_password_check)

			eViewModelActivitySMAccountPasswordChange.eState.PASSWORD_SETUP ->
				Navigate(R.id.action_nav_graph_sm_account_password_change_password_check_to_password_setup)

			eViewModelActivitySMAccountPasswordChange.eState.COMPLETE ->
				eUtilsUiThread.Post(finishCallback, COMPLETE_FINISH_TIMEOUT)

			else -> { /* Just Do Nothing */ }
		}
	}

	override fun NavigateUp()
	{

		// On the password-setup screen, Up goes to the view model's RestartFromPasswordSetup
		// instead of the default up behaviour.
		val lIsPasswordSetup = navController?.let { it.currentDestination?.id == R.id.nav_graph_sm_account_password_change_password_setup } ?: false
		if (lIsPasswordSetup)
			GetViewModel().RestartFromPasswordSetup()
		else
			super.NavigateUp()
	}

	/**
	 * The operation_id argument is _operationId when IsValidId accepts it, otherwise the field.
	 * With operationId 3, Navigate(x, 7) passes 7 if 7 is valid, while Navigate(x) or an invalid
	 * id passes 3.
	 */
	private fun Navigate(_destinationId: Int, _operationId: Int = -1)
	{
		val lArgs = bundleOf(
			Pair("email_address", emailAddress),
			Pair("sm_account.service_name", serviceName),
			Pair("operation_id", operationId.takeIf { !eUtilsConst.IsValidId(_operationId) } ?: _operationId))

		val controller = navController
		if (controller == null)
			// On the first call the graph is inflated with the requested destination as its start
			// and receives lArgs, so no separate navigate is issued.
			navController = findNavController(R.id.activity_sm_account_password_change_nav_controller).also { lController ->
				lController.setGraph(lController.navInflater.inflate(R.navigation.nav_graph_sm_account_password_change).also { graph ->
					graph.setStartDestination(_destinationId)
				}, lArgs)
			}
		else
		{
			val lDestinationId = controller.currentDestination?.id
			// Skips navigating when already on the requested destination, so a repeated state does
			// not push a duplicate entry.
			if (lDestinationId != _destinationId)
				navController?.navigate(_destinationId, lArgs)
		}
	}

	// Parent Overrides

	override fun OnLczUpdate()
	{
		super.OnLczUpdate()
		SetToolbarTitle(eLczTokens.Settings.CHANGE_ACC_PASSWORD.Get())
	}
}
