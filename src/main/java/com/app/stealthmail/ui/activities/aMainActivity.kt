package com.app.stealthmail.ui.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager

import com.app.stealthmail.R
import com.app.stealthmail.api.controls.localization.eLczTokens
import com.app.stealthmail.api.eLog
import com.app.stealthmail.eCore
import com.app.stealthmail.ui.activities.crash.aCrashReportDetails
import com.app.stealthmail.ui.activities.email.email_loader.aEmailLoader
import com.app.stealthmail.ui.activities.generic.eActivity
import com.app.stealthmail.ui.activities.setup.aEmailAccountCreate
import com.app.stealthmail.ui.custom_views.view_pager.eFragmentPagerAdapterMain
import com.app.stealthmail.ui.custom_views.view_pager.ePagesMain
import com.app.stealthmail.ui.dialogs.eDialogCrashReport
import com.app.stealthmail.ui.view_models.eViewModelMain
import com.app.stealthmail.utils.eUtilsConst

import kotlinx.android.synthetic.main.activity_main.*

class aMainActivity() : //----------------------------------
  eActivity<eViewModelMain>( eViewModelMain::class.java ),
  eDialogCrashReport.eActionListener {

  //-- define --------------------------------------------------------------------------------------

  companion object {
    //-- private members ----------------------------------------------------------------------

    private const val TAG : String = "aMainActivity"

    /**
     * Intent extra key shared by Start() and HandleIntent(); both must use the same string or
     * links are silently ignored.
     */
    private const val KEY_LINK_TO_EMAIL : String = "email_link"

    @JvmStatic
    fun Start(_context : Context, _link : String? = null) {
      val intent = Intent(_context, aMainActivity::class.java)
      // CLEAR_TOP finishes activities above an existing instance, so a link reuses this activity
      // and arrives through onNewIntent instead of a new copy.
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
      if(_link != null) {
        intent.putExtra(KEY_LINK_TO_EMAIL, _link)
      }

      _context.startActivity(intent)
    }

    @JvmStatic
    fun Start(_fragment : Fragment) {
      _fragment.startActivity(Intent(_fragment.requireContext(), aMainActivity::class.java))
    }
  }

  //-- members -------------------------------------------------------------------------------------

  private lateinit var homeMenuItem : MenuItem
  private lateinit var settingsMenuItem : MenuItem



  private val emailLoaderObserver = Observer{ id : Int -> OnEmailLoaderRestart(id)}
  private val emailAccountAddObserver = Observer{ id : Int -> OnEmailAccountAddRestart(id)}

  //$$-- eActivity callback --------------------------------------------------------------------------

  override fun OnCreateView(
    _savedInstanceState: Bundle?,
    _container: ViewGroup?,
    _layoutInflater: LayoutInflater): View =
    _layoutInflater.inflate(R.layout.activity_main, _container, false)

  override fun OnCreateRestoreState(_savedInstanceState: Bundle?, _contentView: View) {
    super.OnCreateRestoreState(_savedInstanceState, _contentView)

    eLog.DEBUG(TAG, "[OnCreateRestoreState]")

    // Covers a link delivered with the launching intent on first creation only; later links on a
    // reused instance arrive through onNewIntent.
    if(_savedInstanceState == null) {
      HandleIntent(intent)
    }
  }

  override fun onNewIntent(_intent: Intent?) {
    super.onNewIntent(_intent)

    eLog.DEBUG(TAG, "[onNewIntent]")

    //handle new-coming intent
    HandleIntent(_intent)
  }

  private fun HandleIntent(_intent : Intent?) {
    eLog.DEBUG(TAG, "[HandleIntent]")

    // Plain launches carry no link, so nothing is opened and no loader is started.
    if(_intent == null || !_intent.hasExtra(KEY_LINK_TO_EMAIL)) {
      return
    }

    val link = _intent.getStringExtra(KEY_LINK_TO_EMAIL)
    eLog.DEBUG(TAG, "[HandleIntent] link/$link")

    link?.let {// if there is an email inside of the link
      eLog.DEBUG(TAG, "[HandleIntent] start operation with link")

      //request the email to be presented
      val operationId = GetViewModel().OpenEmailWithLink(it)
      // An invalid id means no operation was queued, so the loader screen is not opened.
      if(eUtilsConst.IsValidId(operationId)) {
        aEmailLoader.Start(this, operationId)
      }
    }
  }

  override fun ConfigureViewControls(_rootView: View) {
    //first check if there were a crash
    CheckCrash()

    //set the view pager first

    //make some initialization for the view-pager and check what email account we have

    //initialize pager
    v_view_pager.adapter = eFragmentPagerAdapterMain(supportFragmentManager)

    //initialize the page limit
    v_view_pager.offscreenPageLimit = ePagesMain.values().size //TODO: maybe it is best not to change this!!!

    //specify that content can scroll if it reach the end or not
    v_view_pager.overScrollMode = View.OVER_SCROLL_NEVER


    //initialize the bottom navigation view
    val menu = v_bottom_nav_view.menu
    //initialize menu items
    homeMenuItem = menu.findItem(R.id.mi_home)
    settingsMenuItem = menu.findItem(R.id.mi_settings)
    //setup menu items
    homeMenuItem.icon = ContextCompat.getDrawable(this, R.drawable.ic_home)
    settingsMenuItem.icon = ContextCompat.getDrawable(this, R.drawable.ic_settings)

    //attach the bottom navigation for pager
    v_view_pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
      override fun onPageSelected(_position: Int) {
        super.onPageSelected(_position)
        // Keeps the bottom bar in step with swipes; selecting the item also fires the item
        // listener below, which sets the same page again.
        v_bottom_nav_view.selectedItemId = ePagesMain.GetMenuId(_position)
      }
    })

    //set the bottom navigation view for pager
    v_bottom_nav_view.setOnNavigationItemSelectedListener {
      v_view_pager.currentItem = ePagesMain.GetPosition(it.itemId)
      // Returning true marks the item as selected in the bottom bar.
      true
    }



    //initialize (post-action)
    //if there are no email accounts , we must show the settings
    if(eCore.Get().AccountsControl().EmailAccounts().isEmpty()) {
      // Runs after the listeners are attached so the bottom bar also switches to settings.
      v_view_pager.currentItem = ePagesMain.SETTINGS.ordinal
    }
  }

  override fun ConfigureViewModelObservers() {
    super.ConfigureViewModelObservers()

    //message observers
    GetViewModel().apply {
      // Each observer is a single stored instance so the same object can be removed again in
      // OnDestroy.
      ObserveRestartEmailAccountAdd(emailAccountAddObserver)
      ObserveRestartEmailLoader(emailLoaderObserver)
    }
  }

  override fun OnDestroy() {
    //message observers
    GetViewModel().apply {
      // Unregistered before super.OnDestroy() while the view model is still reachable, so restart
      // messages do not reach a destroyed activity.
      StopObserveRestartEmailLoader(emailLoaderObserver)
      StopObserveRestartEmailAccountAdd(emailAccountAddObserver)
    }

    super.OnDestroy()
  }

  private fun OnEmailLoaderRestart(_operationId : Int) {
    // Restart messages with an invalid id are ignored.
    if(eUtilsConst.IsValidId(_operationId)) {
      eLog.DEBUG(TAG, "[OnEmailLoaderRestart]")

      //show the email loader
      aEmailLoader.Start(this, _operationId)
    }
  }

  private fun OnEmailAccountAddRestart(_operationId : Int) {
    if(eUtilsConst.IsValidId(_operationId)) {
      eLog.DEBUG(TAG, "[OnEmailAccountAddRestart]")

      //show activity to add an account
      aEmailAccountCreate.Start(this, _operationId)
    }
  }

  override fun OnResume() {
    super.OnResume()

    //check version?
    if(GetViewModel().CheckVersionUpdateAvailable()) {
      // Checked on every resume so the badge appears or clears after returning from settings
      // without recreating the activity.
      v_bottom_nav_view.getOrCreateBadge(R.id.mi_settings)?.setBackgroundColor(
        ContextCompat.getColor(this, R.color.warning))
    }else {
      v_bottom_nav_view.removeBadge(R.id.mi_settings)
    }
  }

  //-- private members -----------------------------------------------------------------------------

  //-- private ---------------------------------------------------------------

  //crash controls
  private fun CheckCrash() {
    //check if there is a crash to shown and if there is an option to send it automatically (without feedback)
    if(eCore.Get().CrashControl().HasCrashDumps() &&//is there a crash to be reported?
        !eCore.Get().CrashControl().SendAutomatically()) {//is automatic sending disabled?
      //we have a crash to show
      eDialogCrashReport.Instance().show(supportFragmentManager, null)
    }
  }

  override fun OnCrashSendClick(_feedback : String) {
    GetViewModel().CrashSend(_feedback)
  }

  override fun OnCrashDetailsClick(_feedback : String) {
    aCrashReportDetails.Start(this, _feedback)
  }

  override fun OnCrashDiscardClick() {
    GetViewModel().CrashClean()
  }


  //-- protected members ---------------------------------------------------------------------------

  override fun OnLczUpdate() {
    super.OnLczUpdate()

    //update texts inside menu
    homeMenuItem.title = eLczTokens.General.HOME.Get()
    // Menu items are assigned in ConfigureViewControls; this must run after it or the lateinit
    // fields throw.
    settingsMenuItem.title = eLczTokens.General.SETTINGS.Get()
  }
}
