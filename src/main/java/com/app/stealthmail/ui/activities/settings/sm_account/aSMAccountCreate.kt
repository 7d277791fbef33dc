/*
 * Runs the account-creation flow. It gathers an email address and an operation id from the launch
 * intent, the saved state and the view model observers, and passes them to the authorization
 * screen. PreInit merges bundle values into fields that are still unset and forwards them to the
 * view model. The view model reports changes back through observers, which keep the fields current
 * for onSaveInstanceState. A valid operation id installs the authorize navigation graph, and a
 * COMPLETE state schedules finish().
 */
package com.app.stealthmail.ui.activities.settings.sm_account

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.navigation.findNavController
import com.app.stealthmail.R
import com.app.stealthmail.api.controls.localization.eLczTokens
import com.app.stealthmail.api.eLog
import com.app.stealthmail.ui.activities.generic.eActivity
import com.app.stealthmail.ui.activities.generic.eActivityWithProgress
import com.app.stealthmail.ui.activities.settings.sm_account.view_models.eViewModelActivitySMAccountCreate
import com.app.stealthmail.utils.eUtilsConst
import com.app.stealthmail.utils.eUtilsUiThread

class aSMAccountCreate : eActivityWithProgress<eViewModelActivitySMAccountCreate>(eViewModelActivitySMAccountCreate::class.java, eActivity.FEATURE_UI_TOOLBAR or eActivity.FEATURE_APP_BAR_START_MENU_ITEM)
{
	companion object
	{
		private const val TAG = "aSMAccountCreate"

		private const val COMPLETE_TIMEOUT: Long = 1000
		@JvmStatic
		fun Start(_context: Context, _emailAddress: String?)
		{
			// The address may be null. It travels under the same "email_address" key that PreInit
			// and onSaveInstanceState use.
			_context.startActivity(Intent(_context, aSMAccountCreate::class.java).also {
				it.putExtra("email_address", _emailAddress)
			})
		}
	}

	// Private Members

	private var emailAddress: String? = null
	/**
	 * Starts at -1, the same fallback PreInit passes to getInt, so an absent id and a never-set id
	 * read the same.
	 */
	private var operationId: Int = -1

	// Protected Methods

	override fun OnCreateView(_savedInstanceState: Bundle?, _container: ViewGroup?, _layoutInflater: LayoutInflater): View
	{
		return _layoutInflater.inflate(R.layout.activity_sm_account_create, _container, false)
	}

	override fun ViewModelPreInit()
	{
		super.ViewModelPreInit()
		// Launch extras are the first source of values. Without an extras bundle, PreInit is
		// skipped and the view model gets no PreInit call here.
		intent?.extras?.also { PreInit(it) }
	}

	override fun OnCreateRestoreState(_savedInstanceState: Bundle?, _contentView: View)
	{
		super.OnCreateRestoreState(_savedInstanceState, _contentView)
		// Only a recreated activity has saved state. Each call to PreInit here also calls the view
		// model's PreInit again.
		_savedInstanceState?.also {
			eLog.DEBUG(TAG, "[OnCreateRestoreState]")
			PreInit(it)
		}
	}

	override fun onSaveInstanceState(_bundle: Bundle)
	{
		eLog.DEBUG(TAG, "[onSaveInstanceState]")
		_bundle.putString("email_address", emailAddress)
		_bundle.putInt("operation_id", operationId)
		super.onSaveInstanceState(_bundle)
	}

	private fun PreInit(_bundle: Bundle)
	{
		val lEmailAddress = _bundle.getString("email_address")
		val lOperationId = _bundle.getInt("operation_id", -1)
		// Values already held win, so whichever bundle is read first fixes the email. An operation
		// id is taken from a later bundle only while the field is still not a valid id.
		if (emailAddress == null)
			emailAddress = lEmailAddress

		if (eUtilsConst.IsNotValidId(operationId))
			operationId = lOperationId

		eLog.DEBUG(TAG, "[PreInit] emailAddress/$emailAddress, operationId/$operationId")
		GetViewModel().PreInit(emailAddress, operationId)
	}

	override fun ConfigureViewModelObservers()
	{
		super.ConfigureViewModelObservers()
		GetViewModel().also { viewModel ->
			viewModel.ObserveEmailAddress(this, ::OnEmailAddressUpdate)
			viewModel.ObserveAuthorizationOperationId(this, ::OnOperationIdUpdate)
			viewModel.ObserveState(this, ::OnStateUpdate)
		}
	}

	private fun OnEmailAddressUpdate(_emailAddress: String?)
	{
		eLog.DEBUG(TAG, "[OnEmailAddressUpdate] _emailAddress/$_emailAddress")
		emailAddress = _emailAddress
	}

	private fun OnOperationIdUpdate(_operationId: Int)
	{
		eLog.DEBUG(TAG, "[OnOperationIdUpdate] emailAddress/$emailAddress, _operationId/$_operationId")
		operationId = _operationId
		if (eUtilsConst.IsValidId(operationId))
		{
			// Arguments for the authorize destination reuse the keys the activity itself saves.
			val lArgs = bundleOf(Pair("email_address", emailAddress), Pair("operation_id", operationId))
			// setGraph replaces any graph already on the host, so each valid id restarts the flow
			// at the authorize destination with these arguments.
			findNavController(R.id.activity_sm_account_create_nav_host).also { controller ->
				controller.setGraph(controller.navInflater.inflate(R.navigation.nav_graph_sm_account_authorize_root).also { graph ->
					graph.setStartDestination(R.id.nav_graph_sm_account_authorize_root_authorize)
				}, lArgs)
			}
		}
	}

	private fun OnStateUpdate(_state: eViewModelActivitySMAccountCreate.eState)
	{
		eLog.DEBUG(TAG, "[OnStateUpdate] _state/$_state")
		if (_state == eViewModelActivitySMAccountCreate.eState.COMPLETE)
			// finish() is passed to eUtilsUiThread.Post together with COMPLETE_TIMEOUT rather than
			// called at once.
			eUtilsUiThread.Post({ finish() }, COMPLETE_TIMEOUT)
	}

	// Parent Overrides

	override fun OnLczUpdate()
	{
		super.OnLczUpdate()
		SetToolbarTitle(eLczTokens.RDAccount.RD_ACCOUNT_CREATE_TITLE.Get())
	}
}
