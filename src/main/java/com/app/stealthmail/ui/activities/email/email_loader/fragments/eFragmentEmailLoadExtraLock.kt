/*
 * Asks for extra authorization, by fingerprint or by a typed password, before an email is opened,
 * and passes the result to the view model. OnResume starts fingerprint listening and OnPause
 * cancels it through a shared CancellationSignal, which is replaced on each start. Sensor events
 * vibrate and shake the icon, and a success calls UnlockByBIO. The password path takes two taps:
 * the first tap shows the field, and the second checks that it is not empty and calls
 * UnlockByPassword. The view model answers through two observers, one for UI availability and one
 * for password error text.
 */
package com.app.stealthmail.ui.activities.email.email_loader.fragments

import android.hardware.fingerprint.FingerprintManager
import android.os.Build
import android.os.VibrationEffect
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import androidx.core.os.CancellationSignal
import androidx.transition.Fade
import androidx.transition.TransitionManager

import com.app.stealthmail.R
import com.app.stealthmail.api.controls.localization.eLczTokens
import com.app.stealthmail.api.eLog
import com.app.stealthmail.ui.activities.email.email_loader.view_models.eViewModelFragmentEmailLoadExtraLock
import com.app.stealthmail.ui.activities.generic.eActivity
import com.app.stealthmail.ui.custom_views.buttons.eButton
import com.app.stealthmail.ui.custom_views.edit_text.eTextInputLayout
import com.app.stealthmail.ui.fragments.generic.eFragmentWithSMAccount
import com.app.stealthmail.utils.eUtilsAppServices

/**
 * Requests extra authorization (fingerprint or password) before the email is opened.
 */
class eFragmentEmailLoadExtraLock : eFragmentWithSMAccount<eViewModelFragmentEmailLoadExtraLock>(
    eViewModelFragmentEmailLoadExtraLock::class.java,
    R.layout.fragment_email_load_extra_lock) {

    companion object {
        private const val TAG = "eFragmentEmailLoadExtraLock"
    }
    private var titleView: TextView? = null
    private var fingerprintLayout: ConstraintLayout? = null
    private var fingerprintIcon: ImageView? = null
    private var fingerprintError: TextView? = null
    private var authRequestLayout: ConstraintLayout? = null
    private var orView: TextView? = null
    private var passwordView: eTextInputLayout? = null
    private var accountExplanation: TextView? = null
    private var authRequest: eButton? = null
    private var backButton: eButton? = null
    private var backButtonExplanation: TextView? = null
    /**
     * Loaded once in ConfigureViewControls and replayed by FingerprintAttemptNotify each time an
     * attempt gives feedback.
     */
    private var fingerprintFailAnimation: Animation? = null
    /**
     * Switches the auth button between "show the field" and "submit". It is a field, so it
     * outlives a rebuild of the view, and the branch at the end of ConfigureViewControls reapplies
     * it.
     */
    private var isPasswordEditVisible: Boolean = false
    /**
     * One fade instance serves both the password reveal and the switch to the fingerprint error
     * state.
     */
    private val transitionFade = Fade(Fade.IN)

    override fun ConfigureViewControls(_rootView: View) {
        super.ConfigureViewControls(_rootView)

        titleView = _rootView.findViewById(R.id.fragment_email_load_extra_lock_title)
        fingerprintLayout = _rootView.findViewById(R.id.fragment_email_load_extra_lock_fingerprint_layout)
        fingerprintIcon = _rootView.findViewById(R.id.fragment_email_load_extra_lock_fingerprint_icon)
        fingerprintError = _rootView.findViewById(R.id.fragment_email_load_extra_lock_fingerprint_error)
        orView = _rootView.findViewById(R.id.fragment_email_load_extra_lock_or)
        authRequestLayout = _rootView.findViewById(R.id.fragment_email_load_extra_lock_auth_request_layout)
        passwordView = _rootView.findViewById(R.id.fragment_email_load_extra_lock_password)
        authRequest = _rootView.findViewById(R.id.fragment_email_load_extra_lock_auth_request)
        accountExplanation = _rootView.findViewById(R.id.fragment_email_load_extra_lock_account_explanation)
        backButton = _rootView.findViewById(R.id.fragment_email_load_extra_lock_back)
        backButtonExplanation = _rootView.findViewById(R.id.fragment_email_load_extra_lock_back_explanation)

        fingerprintFailAnimation = AnimationUtils.loadAnimation(context, R.anim.shake_animation)

        // Set here as well as in the two update hooks, so the text is present even if neither hook
        // fires after the view is built.
        accountExplanation?.text = eLczTokens.LockScreen.AUTHORIZATION_REQUEST_EXPLANATION.Get(emailAddress, smAccountServiceName)
        authRequest?.setOnClickListener {
            if (isPasswordEditVisible) {
                // Null or empty input is rejected on the spot, and the view model is not called.
                if (passwordView?.Text().isNullOrEmpty()) {
                    passwordView?.ErrorShow(eLczTokens.Error.WRONG_PASSWORD_EMPTY.Get())
                } else {
                    ViewModel().UnlockByPassword(_password = passwordView!!.Text()!!)
                }
            } else {
                // The transition must begin before the visibility change so that the change is
                // animated as a fade.
                TransitionManager.beginDelayedTransition(authRequestLayout!!, transitionFade)
                passwordView?.visibility = View.VISIBLE
                authRequest?.text = eLczTokens.General.UNLOCK.Get()
                isPasswordEditVisible = true
                passwordView?.KeyboardShow()
            }
        }
        backButton?.setOnClickListener {
            // Finishes the whole host activity, so nothing in it is opened.
            activity?.finish()
        }
        // Restores the password field state after the view is recreated, for example by showing
        // the field when isPasswordEditVisible is already true.
        if (isPasswordEditVisible) {
            passwordView?.visibility = View.VISIBLE
            authRequest?.text = eLczTokens.General.UNLOCK.Get()
        } else {
            passwordView?.visibility = View.GONE
            authRequest?.text = eLczTokens.LockScreen.AUTHORIZATION_REQUEST.Get()
        }
    }

    override fun ConfigureViewModelObservers() {
        super.ConfigureViewModelObservers()

        ViewModel().ObserveUiAvailable(this@eFragmentEmailLoadExtraLock.viewLifecycleOwner) {
            OnUiAvailabilityUpdate(_on = it)
        }
        ViewModel().ObservePasswordError(this@eFragmentEmailLoadExtraLock.viewLifecycleOwner) {
            OnPasswordErrorUpdate(it)
        }
    }

    //---------------------------------------------------------------------------------------------
    // SmAccount information
    //---------------------------------------------------------------------------------------------

    override fun OnEmailAddressUpdated() {
        super.OnEmailAddressUpdated()
        accountExplanation?.text = eLczTokens.LockScreen.AUTHORIZATION_REQUEST_EXPLANATION.Get(emailAddress, smAccountServiceName)
    }

    override fun OnSMAccountServiceNameUpdated() {
        super.OnSMAccountServiceNameUpdated()
        accountExplanation?.text = eLczTokens.LockScreen.AUTHORIZATION_REQUEST_EXPLANATION.Get(emailAddress, smAccountServiceName)
    }

    // ---------------------------------------------------------------------------------------------
    // eViewModelFragmentEmailLoadExtraLock requests
    // ---------------------------------------------------------------------------------------------

    private fun OnUiAvailabilityUpdate(_on: Boolean) {
        eLog.DEBUG(TAG, "[OnUiAvailabilityUpdate] _on/$_on")
        // Hides the fragment's entire root view, not only the controls, while the view model
        // reports false.
        this@eFragmentEmailLoadExtraLock.view?.visibility = if (_on) View.VISIBLE else View.GONE
    }

    private fun OnPasswordErrorUpdate(_errorText: String?) {
        // Both null and "" clear the error, and any other text is shown as an error on the field.
        if (_errorText.isNullOrEmpty()) {
            passwordView?.ErrorHide()
        } else {
            passwordView?.ErrorShow(_errorText)
        }
    }

    //---------------------------------------------------------------------------------------------
    // Triggers
    //---------------------------------------------------------------------------------------------

    override fun OnPause() {
        super.OnPause()

        // Stops fingerprint listening while the fragment is paused, and OnResume starts it again.
        FingerprintDisable()
        (context as eActivity<*>).window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        // Hides the soft keyboard when the fragment is paused.
        passwordView?.KeyboardHide()
    }

    override fun OnResume() {
        super.OnResume()
        (context as eActivity<*>).window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        FingerPrintEnable()
    }

    private fun FingerPrintEnable() {
        // Returns without listening only when both view-model checks are false.
        if (!ViewModel().IsBioEnrolled() && !ViewModel().CouldUseBioForRDAccountAuth()) { return }

        // A fresh signal is needed each time because a cancelled signal stays cancelled.
        fingerprintCancellationSignal = CancellationSignal()
        // It passes no crypto object and a flags value of 0, so only the fingerprint match is
        // checked.
        FingerprintManagerCompat.from(requireContext())
            .authenticate(null, 0, fingerprintCancellationSignal,
                object : FingerprintManagerCompat.AuthenticationCallback() {
                    override fun onAuthenticationError(_errMsgId: Int, _errString: CharSequence?) {
                        super.onAuthenticationError(_errMsgId, _errString)

                        // Operation was canceled
                        if (_errMsgId == FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
                            // Cancelling the signal in OnPause reports this code, and returning
                            // here keeps a normal pause from showing the error state.
                            return
                        }

                        // Any other error switches the layout to the error state: the icon and
                        // "or" are hidden and the error text is shown.
                        eLog.DEBUG(TAG, "Error $_errMsgId : $_errString")
                        FingerprintAttemptNotify()
                        fingerprintLayout?.also { TransitionManager.beginDelayedTransition(it, transitionFade) }
                        fingerprintIcon?.also {
                            it.clearAnimation()
                            it.visibility = View.GONE
                        }
                        orView?.visibility = View.GONE
                        fingerprintError?.visibility = View.VISIBLE
                    }

                    override fun onAuthenticationSucceeded(result: FingerprintManagerCompat.AuthenticationResult?) {
                        super.onAuthenticationSucceeded(result)
                        // A success vibrates without the shake.
                        FingerprintAttemptNotify(_withAnimation = false)
                        ViewModel().UnlockByBIO()

                        eLog.DEBUG(TAG, "[onAuthenticationSucceeded]")
                    }

                    override fun onAuthenticationFailed() {
                        super.onAuthenticationFailed()
                        // A finger that is not recognised only gets feedback, and the callback
                        // does not stop listening.
                        FingerprintAttemptNotify()
                    }

                    override fun onAuthenticationHelp(_helpMsgId: Int, _helpString: CharSequence) {
                        // Help messages get the same feedback, and their text is not shown.
                        FingerprintAttemptNotify()
                    }
                }, null)
    }

    private fun FingerprintDisable() {
        // Cancels whichever signal FingerPrintEnable stored last.
        fingerprintCancellationSignal.cancel()
    }

    /**
     * It starts with a signal, so FingerprintDisable has one to cancel even when FingerPrintEnable
     * returned early.
     */
    private var fingerprintCancellationSignal = CancellationSignal()

    private fun FingerprintAttemptNotify(_withAnimation: Boolean = true) {
        // Vibrates for 100 ms when the device has a vibrator. On API 26 and above it uses a
        // one-shot VibrationEffect at the default amplitude, and on older versions it uses the
        // plain millisecond overload.
        if (eUtilsAppServices.Vibrator().hasVibrator()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                eUtilsAppServices.Vibrator()
                    .vibrate(
                        VibrationEffect.createOneShot(
                            100,
                            VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                @Suppress("DEPRECATION")
                eUtilsAppServices.Vibrator().vibrate(100)
            }
        }

        // The shake plays only when _withAnimation is true, which is the default.
        if (_withAnimation) fingerprintIcon?.startAnimation(fingerprintFailAnimation)
    }

    //---------------------------------------------------------------------------------------------
    // Lcz update
    //---------------------------------------------------------------------------------------------

    override fun OnLczUpdate() {
        super.OnLczUpdate()

        // These captions do not depend on account data, so they are refreshed only here.
        titleView?.text = eLczTokens.LockScreen.FINGERPRINT_USE_TITLE.Get()
        fingerprintError?.text = eLczTokens.LockScreen.FINGERPRINT_ERROR.Get()
        orView?.text = eLczTokens.LockScreen.OR.Get()
        backButton?.text = eLczTokens.LockScreen.BACK.Get()
        backButtonExplanation?.text = eLczTokens.LockScreen.BACK_EXPLANATION.Get()
    }
}
