/*
 * An Android lock screen that asks the user to authorize access for one email account and service,
 * by fingerprint or by password, and hands a result back to the activity that started it.
 * ConfigureViewControls reads the account and service from the intent and initializes
 * eViewModelLock, finishing at once if that fails. Fingerprint listening is started in onResume
 * and cancelled in onPause through a shared CancellationSignal. Button clicks and fingerprint
 * callbacks call into the view model, and its state changes come back through OnStateChange to
 * update the views or finish the screen.
 */
package com.app.stealthmail.ui.activities

import android.content.Intent
import android.hardware.fingerprint.FingerprintManager
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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
import com.app.stealthmail.ui.activities.generic.eActivity
import com.app.stealthmail.ui.custom_views.buttons.eButton
import com.app.stealthmail.ui.view_models.eViewModelLock
import com.app.stealthmail.utils.eUtilsAppServices
import com.app.stealthmail.utils.eUtilsKeyboard
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

class aLock : eActivity<eViewModelLock>( eViewModelLock::class.java, eActivity.FEATURE_UI_TOOLBAR or eActivity.FEATURE_APP_BAR_START_MENU_ITEM or eActivity.FEATURE_PERMISSION_CHECKER ) {

  private val TAG = "aLock"

  companion object {

    /**
     * Request code under which this screen's result is delivered back to the starting activity.
     */
    const val REQUEST_ID = 9874

    /**
     * Intent extra keys; ConfigureViewControls reads both with !!, so an intent missing either one
     * throws.
     */
    private const val KEY_EMAIL_ACCOUNT = "com.stealthmail.client.lock_screen.email"
    private const val KEY_SERVICE_NAME = "com.stealthmail.client.lock_screen.service_name"

    @JvmStatic
    fun Start( _context: eActivity<*>, _emailAccount: String, _serviceName: String ) {
      val intent = Intent( _context, aLock::class.java )

      intent.putExtra( KEY_EMAIL_ACCOUNT, _emailAccount )
      intent.putExtra( KEY_SERVICE_NAME, _serviceName )

      // Started for a result so the caller learns whether the unlock succeeded.
      _context.startActivityForResult( intent, REQUEST_ID )
    }
  }

  private lateinit var fingerprintFailAnimation: Animation
  /**
   * Created up front so FingerprintDisable can always call cancel, even when FingerPrintEnable
   * never replaced it because biometrics were unavailable.
   */
  private var fingerprintCancellationSignal : CancellationSignal = CancellationSignal()

  private val transitionFade = Fade( Fade.IN )

  /**
   * Drives the two-step button: the first click only reveals the password field, later clicks
   * submit it.
   */
  private var isPasswordEditVisible = false


  override fun onPause() {
    super.onPause()

    // Stops fingerprint listening while the screen is not in front; it is re-armed in onResume.
    FingerprintDisable()
    eUtilsKeyboard.Hide( findViewById<TextInputEditText>( R.id.lock_password ) )
  }


  override fun onResume() {
    super.onResume()

    FingerPrintEnable()
  }


  override fun OnCreateView(
    _savedInstanceState: Bundle?,
    _container: ViewGroup?, _layoutInflater: LayoutInflater
  ): View {

    return _layoutInflater.inflate( R.layout.activity_lock, _container, false )
  }


  override fun ConfigureViewControls( _contentView: View ) {
    val lock = GetViewModel()
    val emailAccount = intent.getStringExtra( KEY_EMAIL_ACCOUNT )!!
    val serviceName = intent.getStringExtra( KEY_SERVICE_NAME )!!

    // Finishing without setResult leaves the default RESULT_CANCELED for the caller.
    if( !lock.Init( emailAccount, serviceName ) ) {
      finish()
      return
    }

    ConfigureFingerprint()

    ConfigureViews()
  }


  override fun ConfigureViewModelObservers() {
    super.ConfigureViewModelObservers()

    // Every state the view model emits is routed to OnStateChange.
    GetViewModel().ObserveState( this ) { OnStateChange( _state = it ) }
  }


  private fun ConfigureFingerprint() {

    // Loaded once and reused by FingerprintAttemptNotify for each failed or help attempt.
    fingerprintFailAnimation = AnimationUtils.loadAnimation( this, R.anim.shake_animation )
  }


  private fun ConfigureViews() {
    findViewById<TextView>( R.id.lock_account_explanation ).text =
      eLczTokens.LockScreen.AUTHORIZATION_REQUEST_EXPLANATION.Get( *arrayOf( GetViewModel().EmailAddress(), GetViewModel().ServiceName() ) )

    // Clears the error on every edit so a stale wrong-password message disappears as soon as the
    // user types.
    val watcher = object: TextWatcher {
      override fun onTextChanged( _s: CharSequence?, _start: Int, _before: Int, _count: Int ) {
        findViewById<TextInputLayout>( R.id.lock_password_ti ).error = null
      }

      override fun afterTextChanged( s: Editable? ) {}
      override fun beforeTextChanged( s: CharSequence?, start: Int, count: Int, after: Int ) {}
    }
    findViewById<TextInputEditText>( R.id.lock_password ).addTextChangedListener( watcher )

    findViewById<eButton>( R.id.lock_auth_request ).setOnClickListener {

      // Example: the first click fades in the field, shows the keyboard and relabels the button
      // UNLOCK; a second click with an empty field only shows the empty-password error and never
      // calls the view model.
      if( isPasswordEditVisible ) {

        val password = findViewById<TextInputEditText>( R.id.lock_password ).text
        if( password.isNullOrEmpty() ) {

          findViewById<TextInputLayout>( R.id.lock_password_ti ).error = eLczTokens.Error.WRONG_PASSWORD_EMPTY.Get()
        } else {

          GetViewModel().UnlockByPassword( _password = findViewById<TextInputEditText>( R.id.lock_password ).text.toString() )
        }
      } else {

        TransitionManager.beginDelayedTransition( findViewById<ConstraintLayout>( R.id.lock_auth_request_layout ), transitionFade )
        findViewById<TextInputLayout>( R.id.lock_password_ti ).visibility = View.VISIBLE
        eUtilsKeyboard.Show( findViewById<TextInputEditText>( R.id.lock_password ) )

        findViewById<eButton>( R.id.lock_auth_request ).text = eLczTokens.General.UNLOCK.Get()

        isPasswordEditVisible = true
      }
    }

    // Leaves for the main screen without setting a result, so the caller sees RESULT_CANCELED.
    findViewById<eButton>( R.id.lock_back ).setOnClickListener {

      aMainActivity.Start( this )
      finish()
    }
  }


  private fun OnStateChange( _state: eViewModelLock.eState ) {
    // States not listed here cause no change on screen.
    return when( _state ) {
      eViewModelLock.eState.FINGERPRINT_ERROR -> OnStateFingerprintError()
      eViewModelLock.eState.ERROR_PASSWORD_INVALID -> OnStatePasswordInvalid()
      eViewModelLock.eState.UNLOCKED -> OnStateUnlocked()
      eViewModelLock.eState.RD_NOT_AUTHORIZED -> OnStateRDNotAuthorized()

      else -> {}
    }
  }


  private fun OnStateFingerprintError() {

    // clearAnimation stops any shake still running before the icon is hidden, and the "or" text
    // goes too, leaving the password path and the error text.
    TransitionManager.beginDelayedTransition( findViewById<ConstraintLayout>( R.id.lock_fingerprint_layout ), transitionFade )
    findViewById<ImageView>( R.id.lock_fingerprint_icon ).clearAnimation()
    findViewById<ImageView>( R.id.lock_fingerprint_icon ).visibility = View.GONE
    findViewById<TextView>( R.id.lock_or ).visibility = View.GONE
    findViewById<TextView>( R.id.lock_fingerprint_error ).visibility = View.VISIBLE
  }


  private fun OnStatePasswordInvalid() {
    findViewById<TextInputLayout>( R.id.lock_password_ti ).error = eLczTokens.Error.WRONG_PASSWORD.Get()
  }


  private fun OnStateUnlocked() {

    // A successful unlock reports RESULT_OK and closes the screen.
    setResult( RESULT_OK )
    finish()
  }


  private fun OnStateRDNotAuthorized() {

    // An unauthorized result closes the screen with an explicit cancel.
    setResult( RESULT_CANCELED )
    finish()
  }


  private fun FingerPrintEnable() {

    // Listens only when fingerprints are enrolled or the view model allows biometrics for this
    // account's authorization.
    if( GetViewModel().IsBioEnrolled() || GetViewModel().CouldUseBioForRDAccountAuth() ) {
      
      eLog.DEBUG( TAG, "FP enable" )
      
      // A cancelled signal stays cancelled, so each new authenticate call needs a fresh one.
      fingerprintCancellationSignal = CancellationSignal()

      val fingerprintCallback = object: FingerprintManagerCompat.AuthenticationCallback() {
        override fun onAuthenticationError( _errMsgId: Int, _errString: CharSequence? ) {
          super.onAuthenticationError( _errMsgId, _errString )

          eLog.DEBUG( TAG, "Error ${ _errMsgId } : ${ _errString }" )

          // Cancellation arrives here too, including the cancel issued from onPause. Skipping the
          // vibration, shake and view model error for that code means leaving the screen gives no
          // failure feedback and keeps the fingerprint option available on return.
          if( _errMsgId == FingerprintManager.FINGERPRINT_ERROR_CANCELED ) return

          // Vibrates and shakes the icon before reporting the error, which can lead to the
          // FINGERPRINT_ERROR state.
          FingerprintAttemptNotify()

          GetViewModel().FingerprintError()
        }


        override fun onAuthenticationSucceeded( result: FingerprintManagerCompat.AuthenticationResult? ) {
          super.onAuthenticationSucceeded( result )

          // Success vibrates without the shake; the result is set to RESULT_OK only when
          // FingerprintAuthorized returns true, and this callback does not finish the activity
          // itself.
          FingerprintAttemptNotify( false )

          if( GetViewModel().FingerprintAuthorized() )
            setResult( RESULT_OK )
        }


        override fun onAuthenticationFailed() {
          super.onAuthenticationFailed()

          // A finger that does not match gets the same feedback and is reported to the view model
          // as a failed try.
          FingerprintAttemptNotify()

          GetViewModel().FingerprintTryFailed()
        }


        override fun onAuthenticationHelp( _helpMsgId: Int, _helpString: CharSequence ) {
          // Help messages give the vibration and shake, but they are not passed to the view model.
          FingerprintAttemptNotify()
        }
      }

      // Authentication is not bound to a crypto object, uses no flags and passes no handler.
      FingerprintManagerCompat.from( this )
        .authenticate( null, 0, fingerprintCancellationSignal, fingerprintCallback, null )
    }
  }


  private fun FingerprintDisable() {

    eLog.DEBUG( TAG, "FP disable" )
    
    // This makes the callback receive FINGERPRINT_ERROR_CANCELED, which it ignores.
    fingerprintCancellationSignal.cancel()
  }


  private fun FingerprintAttemptNotify( _withAnimation: Boolean = true ) {

    if( eUtilsAppServices.Vibrator().hasVibrator() ) {

      // On API 26 and above a 100 ms one-shot effect at default amplitude is used; older devices
      // fall back to the deprecated duration call with the same 100 ms.
      if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {

        eUtilsAppServices.Vibrator().vibrate( VibrationEffect.createOneShot( 100, VibrationEffect.DEFAULT_AMPLITUDE ) )
      }
      else {

        @Suppress( "DEPRECATION" )
        eUtilsAppServices.Vibrator().vibrate( 100 )
      }
    }

    // Only FingerprintAttemptNotify(false), called on success, skips the shake.
    if( _withAnimation ) {

      val imageView = findViewById<ImageView>( R.id.lock_fingerprint_icon )
      imageView.startAnimation( fingerprintFailAnimation )
    }
  }


  override fun OnLczUpdate() {
    super.OnLczUpdate()

    SetToolbarTitle( eLczTokens.LockScreen.TOOLBAR_TITLE.Get() )

    findViewById<TextView>( R.id.lock_fingerprint_error ).text = eLczTokens.LockScreen.FINGERPRINT_ERROR.Get()

    findViewById<TextView>( R.id.lock_title ).text = eLczTokens.LockScreen.FINGERPRINT_USE_TITLE.Get()
    findViewById<TextView>( R.id.lock_or ).text = eLczTokens.LockScreen.OR.Get()

    findViewById<eButton>( R.id.lock_auth_request ).text = eLczTokens.LockScreen.AUTHORIZATION_REQUEST.Get()

    // The explanation needs the account and service, which are only available after Init has
    // succeeded.
    if( GetViewModel().IsInitialized() )
      findViewById<TextView>( R.id.lock_account_explanation ).text =
        eLczTokens.LockScreen.AUTHORIZATION_REQUEST_EXPLANATION.Get( *arrayOf( GetViewModel().EmailAddress(), GetViewModel().ServiceName() ) )

    findViewById<eButton>( R.id.lock_back ).text = eLczTokens.LockScreen.BACK.Get()
    findViewById<TextView>( R.id.lock_back_explanation ).text = eLczTokens.LockScreen.BACK_EXPLANATION.Get()
  }
}
