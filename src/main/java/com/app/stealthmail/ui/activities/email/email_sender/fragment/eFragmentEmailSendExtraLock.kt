/*
 * A lock screen that has to be passed before the activity continues, offering fingerprint and
 * password unlock side by side. The first tap on the request button reveals the password field,
 * and a later tap submits the password to the view model. Fingerprint listening starts in OnResume
 * and is cancelled in OnPause through a cancellation signal that is recreated on each start. The
 * view model answers through two observers: one shows or hides the whole screen, and the other
 * shows or clears the password error. Localized texts are filled in OnLczUpdate, and the account
 * explanation is rebuilt whenever the address or service name changes.
 */
package com.app.stealthmail.ui.activities.email.email_sender.fragment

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
 * Binds the screen to the lock view model class and the lock layout, which the generic fragment
 * base uses to create both.
 */
class eFragmentEmailSendExtraLock : eFragmentWithSMAccount<eViewModelFragmentEmailLoadExtraLock>(
    eViewModelFragmentEmailLoadExtraLock::class.java,
    R.layout.fragment_email_load_extra_lock
) {

    private var titleView: TextView? = null

    private var fingerprintLayout: ConstraintLayout? = null
    private var fingerprintIcon: ImageView? = null
    private var orView: TextView? = null
    private var fingerprintError: TextView? = null

    private var fingerprintFailAnimation: Animation? = null

    private var authRequestLayout: ConstraintLayout? = null
    private var passwordView: eTextInputLayout? = null
    private var authRequest: eButton? = null
    private var accountExplanation: TextView? = null
    private var backButton: eButton? = null
    private var backButtonExplanation: TextView? = null

    //  Transitions
    private val transitionFade = Fade(Fade.IN)

    /**
     * False until the first tap on the request button, and nothing here sets it back. It chooses
     * whether that button reveals the field or submits it, and because it is a field it survives
     * the view being rebuilt.
     */
    private var isPasswordEditVisible: Boolean = false

    /**
     * A cancelled signal cannot be reused, so FingerPrintEnable replaces it before each
     * authenticate call. The initial instance lets FingerprintDisable run even if listening never
     * started.
     */
    private var fingerprintCancellationSignal = CancellationSignal()


    //  --  --  --  --  --  --  --  --  --  --  --  --  --
    //  Lifecycle
    //  --  --  --  --  --  --  --  --  --  --  --  --  --

    override fun ConfigureViewControls(_rootView: View) {
        super.ConfigureViewControls(_rootView)

        titleView = _rootView.findViewById(R.id.fragment_email_load_extra_lock_title)

        fingerprintLayout =
            _rootView.findViewById(R.id.fragment_email_load_extra_lock_fingerprint_layout)
        fingerprintIcon =
            _rootView.findViewById(R.id.fragment_email_load_extra_lock_fingerprint_icon)
        orView = _rootView.findViewById(R.id.fragment_email_load_extra_lock_or)
        fingerprintError = _rootView.findViewById(R.id.fragment_email_load_extra_lock_fingerprint_error)

        authRequestLayout =
            _rootView.findViewById(R.id.fragment_email_load_extra_lock_auth_request_layout)
        passwordView = _rootView.findViewById(R.id.fragment_email_load_extra_lock_password)
        authRequest = _rootView.findViewById(R.id.fragment_email_load_extra_lock_auth_request)
        accountExplanation =
            _rootView.findViewById(R.id.fragment_email_load_extra_lock_account_explanation)
        backButton = _rootView.findViewById(R.id.fragment_email_load_extra_lock_back)
        backButtonExplanation = _rootView.findViewById(R.id.fragment_email_load_extra_lock_back_explanation)

        //  Configure views
        fingerprintFailAnimation = AnimationUtils.loadAnimation(context, R.anim.shake_animation)

        // Built from emailAddress and smAccountServiceName, and rebuilt in both update hooks below
        // so the text follows whichever value arrives later.
        accountExplanation?.text =
            eLczTokens.LockScreen.AUTHORIZATION_REQUEST_EXPLANATION.Get(emailAddress, smAccountServiceName)

        //  Listeners
        authRequest?.setOnClickListener {
            // Two-step button: the first tap only reveals the field, and later taps try to unlock.
            if (isPasswordEditVisible) {
                //  Unlock
                if (passwordView?.Text().isNullOrEmpty()) {
                    passwordView?.ErrorShow(
                        eLczTokens.Error.WRONG_PASSWORD_EMPTY.Get()
                    )
                } else {
                    // Reaching this branch means Text() returned non-empty text, so passwordView
                    // is non-null and so is its text, and neither !! can fail.
                    ViewModel().UnlockByPassword(passwordView!!.Text()!!)
                }  }
            else {
                //  Show password input field
                TransitionManager.beginDelayedTransition(authRequestLayout!!, transitionFade)
                //    Animate all changes: password field visibility and login button text
                passwordView?.visibility = View.VISIBLE
                authRequest?.text = eLczTokens.General.UNLOCK.Get()
                isPasswordEditVisible = true

                //    Show keyboard
                passwordView?.KeyboardShow()
            }
        }

        backButton?.setOnClickListener {
            // Finishes the whole hosting activity, not only this fragment.
            activity?.finish()
        }

        //  Design modifiers
        passwordView?.visibility =
            if (!isPasswordEditVisible) View.GONE
            else View.VISIBLE
        // These two assignments reapply the state of isPasswordEditVisible, so a rebuilt view
        // after the field was revealed shows the field and an Unlock label.
        authRequest?.text =
            if (!isPasswordEditVisible) eLczTokens.LockScreen.AUTHORIZATION_REQUEST.Get()
            else eLczTokens.General.UNLOCK.Get()
    }

    override fun ConfigureViewModelObservers() {
        super.ConfigureViewModelObservers()

        // Both observers are bound to the view's lifecycle, so they stop delivering once the view
        // is destroyed.
        ViewModel().ObserveUiAvailable(viewLifecycleOwner) { OnUiAvailabilityUpdate(it) }
        ViewModel().ObservePasswordError(viewLifecycleOwner) { OnPasswordErrorUpdate(it) }
    }

    override fun OnEmailAddressUpdated() {
        super.OnEmailAddressUpdated()

        accountExplanation?.text =
            eLczTokens.LockScreen.AUTHORIZATION_REQUEST_EXPLANATION.Get(emailAddress, smAccountServiceName)
    }

    override fun OnSMAccountServiceNameUpdated() {
        super.OnSMAccountServiceNameUpdated()

        accountExplanation?.text =
            eLczTokens.LockScreen.AUTHORIZATION_REQUEST_EXPLANATION.Get(emailAddress, smAccountServiceName)
    }

    //  -- --  --  --  --  --  --  --  --  --  --  --
    //  Model's reactions
    //  -- --  --  --  --  --  --  --  --  --  --  --

    private fun OnUiAvailabilityUpdate(_on: Boolean) {
        eLog.DEBUG(TAG, "[OnUiAvailabilityUpdate] _on/$_on")

        // Hides the whole root view, with no space kept, while the view model reports the UI as
        // unavailable.
        view?.visibility = when (_on) {
            true -> View.VISIBLE
            false -> View.GONE
        }
    }

    private fun OnPasswordErrorUpdate(_errorText: String?) {
        // The view model clears the error by sending null or an empty string.
        if (_errorText.isNullOrEmpty())
            passwordView?.ErrorHide()   //  No error
        else passwordView?.ErrorShow(_errorText)
    }


    //  --  --  --  --  --  --  --  --  --  --  --  --  --
    //  Lifecycle
    //  --  --  --  --  --  --  --  --  --  --  --  --  --

    override fun OnPause() {
        // Listening stops first so no fingerprint callback changes the screen while it is paused.
        // The soft input mode then goes back to resize, undoing what OnResume set.
        super.OnPause()

        //  Stop listen to FP
        FingerprintDisable()

        //  Restore resizing on soft input
        (context as? eActivity<*>)?.window?.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        )

        //  Hide keyboard from password field
        passwordView?.KeyboardHide()
    }

    override fun OnResume() {
        // Keeps the window from resizing when the keyboard opens over this screen, until OnPause
        // restores resizing.
        super.OnResume()

        (context as? eActivity<*>)?.window?.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
        )

        //  Fingerprints
        FingerPrintEnable()
    }

    //  Fingerprint
    private fun FingerPrintEnable() {
        //  Listen to FP
        if (ViewModel().IsBioEnrolled() || ViewModel().CouldUseBioForRDAccountAuth()) {
            // Listening happens only if fingerprints are enrolled or the view model allows
            // biometrics for this account. Each start gets a fresh signal.
            fingerprintCancellationSignal = CancellationSignal()

            val fpAuthCallback = object : FingerprintManagerCompat.AuthenticationCallback() {
                override fun onAuthenticationError(_errMsgId: Int, _errString: CharSequence?) {
                    super.onAuthenticationError(_errMsgId, _errString)

                    // Cancelling through FingerprintDisable reports a canceled error, and
                    // returning here keeps a normal pause from showing the error state.
                    if (_errMsgId == FingerprintManager.FINGERPRINT_ERROR_CANCELED)
                    //  Cancelled operation is not an error to show
                        return

                    eLog.DEBUG(TAG, "Error $_errMsgId : $_errString")

                    // Any other error vibrates and shakes the icon, then fades the icon and the
                    // "or" text out and the error text in.
                    FingerprintAttemptNotify()

                    fingerprintLayout?.let {
                        // Started before the visibility changes so that all of them fade together.
                        TransitionManager.beginDelayedTransition(
                            it,
                            transitionFade
                        )
                    }
                    fingerprintIcon?.let {
                        // Stops the shake that FingerprintAttemptNotify just started, so the icon
                        // hides at once.
                        it.clearAnimation()
                        it.visibility = View.GONE    //  Hide icon

                    }
                    orView?.visibility = View.GONE  //  and hide or message

                    fingerprintError?.visibility = View.VISIBLE
                }

                override fun onAuthenticationHelp(_helpMsgId: Int, _helpString: CharSequence) {
                    // Help messages produce only vibration and a shake, with no text shown.
                    FingerprintAttemptNotify()
                }

                override fun onAuthenticationSucceeded(result: FingerprintManagerCompat.AuthenticationResult?) {
                    super.onAuthenticationSucceeded(result)

                    // Success vibrates without the shake, then the unlock itself is left to the
                    // view model.
                    FingerprintAttemptNotify(false)
                    ViewModel().UnlockByBIO()
                    eLog.DEBUG(TAG, "[onAuthenticationSucceeded] navigate up")
                }

                override fun onAuthenticationFailed() {
                    super.onAuthenticationFailed()

                    FingerprintAttemptNotify()
                }
            }

            // No crypto object and flags of 0 are passed, so success only reports that an enrolled
            // finger matched.
            FingerprintManagerCompat.from(requireContext()).authenticate(
                null, 0, fingerprintCancellationSignal, fpAuthCallback, null
            )
        }
    }

    private fun FingerprintDisable() {
        // Triggers the canceled error callback, which is ignored above.
        fingerprintCancellationSignal.cancel()
    }

    private fun FingerprintAttemptNotify(_withAnimation: Boolean = true) {
        //  Let user know - we see him
        if (eUtilsAppServices.Vibrator().hasVibrator()) {
            // From API 26 a one-shot VibrationEffect is used, and older devices use the deprecated
            // millisecond call. Both vibrate for 100 ms.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                eUtilsAppServices.Vibrator().vibrate(
                    VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE),
                )
            } else {
                @Suppress("DEPRECATION")
                eUtilsAppServices.Vibrator().vibrate(100)
            }
        }

        // Defaults to true, so errors, help and failures shake the icon, while success passes
        // false.
        if (_withAnimation)
            fingerprintIcon?.startAnimation(fingerprintFailAnimation)
    }

    //  --  --  --  --  --  --  --  --  --  --  --  --  --
    //  Implementation
    //  --  --  --  --  --  --  --  --  --  --  --  --  --

    override fun OnLczUpdate() {
        super.OnLczUpdate()

        // Only the fixed labels are set here. The explanation and the request button text are set
        // where their inputs change.
        titleView?.text = eLczTokens.LockScreen.FINGERPRINT_USE_TITLE.Get()
        fingerprintError?.text = eLczTokens.LockScreen.FINGERPRINT_ERROR.Get()
        orView?.text = eLczTokens.LockScreen.OR.Get()
        backButton?.text = eLczTokens.LockScreen.BACK.Get()
        backButtonExplanation?.text = eLczTokens.LockScreen.BACK_EXPLANATION.Get()
    }

    companion object {
        private const val TAG = "eFragmentEmailSendExtraLock"
    }
}
