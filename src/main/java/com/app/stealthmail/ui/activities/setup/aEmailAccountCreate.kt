/*
 * Screen for creating an email account. On a first creation the intent extras go to the view
 * model. The view model's operation id then adds the create fragment once, with that id as its
 * argument. The FINISHED state finishes the screen after COMPLETE_TIMEOUT through a callback that
 * OnDestroy removes.
 */
package com.app.stealthmail.ui.activities.setup

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import com.app.stealthmail.R
import com.app.stealthmail.api.controls.localization.eLczTokens
import com.app.stealthmail.ui.activities.generic.eActivity
import com.app.stealthmail.ui.activities.generic.eActivityWithProgress
import com.app.stealthmail.ui.activities.setup.view_models.eViewModelActivityEmailAccountCreate
import com.app.stealthmail.ui.fragments.email_account.eFragmentEmailAccountCreate
import com.app.stealthmail.utils.eUtilsConst
import com.app.stealthmail.utils.eUtilsUiThread

/**
 * Hosts eFragmentEmailAccountCreate for the create operation of its view model (-1 = new one) and
 * finishes once the account is created.
 */
class aEmailAccountCreate : eActivityWithProgress<eViewModelActivityEmailAccountCreate>(eViewModelActivityEmailAccountCreate::class.java, eActivity.FEATURE_UI_TOOLBAR or eActivity.FEATURE_APP_BAR_START_MENU_ITEM)
{
    companion object
    {
        // Delay passed to eUtilsUiThread.Post between the FINISHED state and finish().
        private const val COMPLETE_TIMEOUT: Long = 1000

        @JvmStatic
        fun Start(_context: Context, _operationId: Int)
        {
            // A restart for a running operation (OAuth redirect from the browser) comes back to the
            // open screen instead of stacking a second one on the same operation.
            _context.startActivity(Intent(_context, aEmailAccountCreate::class.java)
                .putExtra("operation_id", _operationId)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP))
        }
    }

    /**
     * A single instance, so OnDestroy can remove the exact finish that was posted.
     */
    private val finishCallback = Runnable { finish() }

    override fun OnCreateView(_savedInstanceState: Bundle?, _container: ViewGroup?, _layoutInflater: LayoutInflater): View =
        _layoutInflater.inflate(R.layout.activity_email_account_create, _container, false)

    override fun OnCreateRestoreState(_savedInstanceState: Bundle?, _contentView: View)
    {
        super.OnCreateRestoreState(_savedInstanceState, _contentView)
        // A recreated screen keeps the operation its view model already holds.
        if (_savedInstanceState == null)
            // The extras may be null, in which case the view model receives null.
            GetViewModel().Arguments(intent?.extras)
    }

    override fun OnDestroy()
    {
        super.OnDestroy()
        // Drops a finish still pending from FINISHED if the activity is destroyed first.
        eUtilsUiThread.RemoveCallback(finishCallback)
    }

    override fun ConfigureViewModelObservers()
    {
        super.ConfigureViewModelObservers()
        GetViewModel().also { viewModel ->
            viewModel.ObserveOperationId(this, ::OnOperationIdUpdate)
            viewModel.ObserveState(this, ::OnStateUpdate)
        }
    }

    private fun OnOperationIdUpdate(_operationId: Int)
    {
        val containerId = R.id.activity_email_account_create_container
        // Adds the fragment only for a valid id and only into an empty container. A repeated id
        // update, or a fragment the FragmentManager restored after recreation, therefore does not
        // produce a second fragment.
        if (eUtilsConst.IsValidId(_operationId) && (supportFragmentManager.findFragmentById(containerId) == null))
            supportFragmentManager.beginTransaction()
                .add(containerId, eFragmentEmailAccountCreate().also { it.arguments = bundleOf("operation_id" to _operationId) })
                .commit()
    }

    private fun OnStateUpdate(_state: eViewModelActivityEmailAccountCreate.eState)
    {
        if (_state == eViewModelActivityEmailAccountCreate.eState.FINISHED)
            // Only FINISHED reacts; every other state leaves the screen as it is.
            eUtilsUiThread.Post(finishCallback, COMPLETE_TIMEOUT)
    }

    override fun OnLczUpdate()
    {
        super.OnLczUpdate()
        // The token is read again on each OnLczUpdate, so the toolbar title follows a language
        // change.
        SetToolbarTitle(eLczTokens.EmailAccountCreate.TITLE.Get())
    }
}
