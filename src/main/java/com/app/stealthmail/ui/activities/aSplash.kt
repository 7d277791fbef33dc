/*
 * Waits for the splash view model to report the client state, then moves on to the next screen.
 * When the state is INITIALIZED it starts the intent passed through StartInitFor, or the main
 * activity, and finishes itself. When the state is INIT_FAILED it shows an alarm and stays open.
 * StartInitFor resets the task, so the splash becomes its root until initialization completes.
 */
package com.app.stealthmail.ui.activities

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.app.stealthmail.BuildConfig
import com.app.stealthmail.R
import com.app.stealthmail.api.controls.localization.eLczTokens
import com.app.stealthmail.api.eLog
import com.app.stealthmail.api.enums.eClientWithEmailState
import com.app.stealthmail.eCore
import com.app.stealthmail.ui.activities.generic.eActivity
import com.app.stealthmail.ui.activities.generic.eActivityGeneric
import com.app.stealthmail.ui.view_models.eSplashViewModel

import kotlinx.android.synthetic.main.activity_splash.*

class aSplash : eActivityGeneric<eSplashViewModel>(eSplashViewModel::class.java) {
  companion object {
    //-- members ------------------------------------------------------------------------------------

    const val EXTRA_NEXT_ACTIVITY_INTENT: String = "EXTRA_NEXT_ACTIVITY_INTENT"

    private const val TAG: String = "aSplash"

    /**
     * Clearing the task finishes the caller and every other activity in it. The wanted intent is
     * carried as a parcelable extra and is launched only after initialization.
     */
    fun StartInitFor(_activity: eActivity<*>, _intent: Intent) {
      val splashIntent = Intent(_activity, aSplash::class.java)
      splashIntent.putExtra(EXTRA_NEXT_ACTIVITY_INTENT, _intent)
      splashIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
      _activity.startActivity(splashIntent)
    }
  }

  override fun HasBody(): Boolean {
    return false
  }

  override fun OnCreate(_savedInstanceState: Bundle?): View? {
    this.setContentView(R.layout.activity_splash)
    return null
  }

  override fun ConfigureViewModelObservers() {
    super.ConfigureViewModelObservers()
    GetViewModel().ObserveState(this) { _state -> OnStateUpdate(_state) }
  }

  private fun OnStateUpdate(_clientWithEmailState: eClientWithEmailState) {
    // Every other state is ignored, so the splash stays visible until one of these two arrives.
    when (_clientWithEmailState) {
      eClientWithEmailState.INIT_FAILED -> OnInitFailed()
      eClientWithEmailState.INITIALIZED -> OnWorkingStart()
      else -> {}
    }
  }

  private fun OnWorkingStart() {
    eLog.DEBUG(TAG, "[OnWorkingStart]")

    var nextIntent: Intent? = intent.getParcelableExtra(EXTRA_NEXT_ACTIVITY_INTENT)
    // An intent resolving to nothing yields a null package name, which also differs from ours.
    // Such an intent, or one resolving outside this package, is dropped in favour of the main
    // activity.
    if (nextIntent != null && nextIntent.resolveActivity(packageManager)?.packageName != packageName) {
      nextIntent = null
    }
    if (nextIntent == null) {
      eLog.DEBUG(TAG, "[OnWorkingStart]")
      nextIntent = Intent(this, aMainActivity::class.java)
    }

    startActivity(nextIntent)
    // Finishes the splash after launching the next screen, which shares its task, so back does
    // not return to it.
    finish()
  }

  override fun OnLczUpdate() {
    v_version.setText(BuildConfig.VERSION_NAME)
  }

  private fun OnInitFailed() {
    eCore.ShowAlarm(eLczTokens.Error.INIT_FAIL.Get())
  }
}
