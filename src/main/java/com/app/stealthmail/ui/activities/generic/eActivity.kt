/*
 * Base screen that builds a full window layout around a subclass's body view, shaped by a bit set
 * of feature flags passed to the constructor. OnCreate, called from the lifecycle in
 * eActivityGeneric, sends the user to the splash when the core is not ready. Otherwise it asks the
 * subclass for its body through OnCreateView and wraps it in an optional scroll view, an optional
 * collapsing toolbar and an optional top app bar. The same flags steer back handling (double press
 * to exit, closing the task or navigating up) and whether the permission checker is registered in
 * onResume. The built app bar and toolbar are kept in fields so the public setters and the
 * no-internet listener can update them later.
 */
package com.app.stealthmail.ui.activities.generic

import android.app.Activity
import android.app.TaskStackBuilder
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams

import androidx.annotation.IntDef
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.NavUtils

import com.app.stealthmail.R
import com.app.stealthmail.api.controls.localization.eLczTokens
import com.app.stealthmail.api.eLog
import com.app.stealthmail.eCore
import com.app.stealthmail.events.ui.eEventListener
import com.app.stealthmail.events.ui.eEventRouter
import com.app.stealthmail.events.ui.eEventType
import com.app.stealthmail.events.ui.ePayload
import com.app.stealthmail.ui.activities.aSplash
import com.app.stealthmail.ui.custom_views.eAppBar
import com.app.stealthmail.ui.custom_views.eNestedScrollView
import com.app.stealthmail.ui.custom_views.eToolbarView
import com.app.stealthmail.ui.view_models.generic.eViewModelActivity
import com.app.stealthmail.utils.eUtilsKeyboard
import com.app.stealthmail.utils.permissions.ePermissionChecker
import com.google.android.material.appbar.AppBarLayout

abstract class eActivity<eViewModelType : eViewModelActivity>(_viewModelClazz: Class<eViewModelType>, private val features: Int = DEFAULT_FEATURES) : eActivityGeneric<eViewModelType>(_viewModelClazz) {
    /**
     * flag = true lets the constants be combined with or; composite constants already include
     * their base bit, e.g. FEATURE_APP_BAR_START_MENU_ITEM is 4 or 8 = 12, so turning it on also
     * turns on the app bar.
     */
    @Retention(AnnotationRetention.RUNTIME)
    @IntDef(value = [FEATURE_NONE, FEATURE_DOUBLE_BACK_TO_EXIT, FEATURE_APP_BAR, FEATURE_APP_BAR_START_MENU_ITEM, FEATURE_APP_BAR_END_MENU_ITEM, FEATURE_PERMISSION_CHECKER, FEATURE_CLOSE_TASK_ON_BACK, FEATURE_UI_TOOLBAR, FEATURE_UI_TOOLBAR_COLLAPSING, FEATURE_NESTED_SCROLL_DISABLE, FEATURE_UI_TOOLBAR_DETAIL, FEATURE_UI_TOOLBAR_DETAIL_COLLAPSING], flag = true)
    annotation class eFeatures

    companion object {
        private const val TAG = "eActivity"

        @eFeatures
        const val FEATURE_NONE = 0

        @eFeatures
        const val FEATURE_PERMISSION_CHECKER = 1 shl 5

        @eFeatures
        const val FEATURE_DOUBLE_BACK_TO_EXIT = 1 shl 1

        @eFeatures
        const val FEATURE_APP_BAR = 1 shl 2

        @eFeatures
        const val FEATURE_APP_BAR_START_MENU_ITEM = FEATURE_APP_BAR or (1 shl 3)

        @eFeatures
        const val FEATURE_APP_BAR_END_MENU_ITEM = FEATURE_APP_BAR or (1 shl 4)

        @eFeatures
        const val FEATURE_CLOSE_TASK_ON_BACK = 1 shl 6

        @eFeatures
        const val FEATURE_UI_TOOLBAR = 1 shl 7

        /**
         * Private, so subclasses get collapsing only through the composite toolbar constants, e.g.
         * FEATURE_UI_TOOLBAR_COLLAPSING is 128 or 1 = 129.
         */
        private const val FEATURE_COLLAPSING = 1 shl 0

        @eFeatures
        const val FEATURE_UI_TOOLBAR_COLLAPSING = FEATURE_UI_TOOLBAR or FEATURE_COLLAPSING

        @eFeatures
        const val FEATURE_NESTED_SCROLL_DISABLE = 1 shl 9

        @eFeatures
        const val FEATURE_UI_TOOLBAR_DETAIL = FEATURE_UI_TOOLBAR or (1 shl 8)

        @eFeatures
        const val FEATURE_UI_TOOLBAR_DETAIL_COLLAPSING = FEATURE_UI_TOOLBAR_DETAIL or FEATURE_COLLAPSING

        /**
         * 4 or 32 = 36: an app bar without menu items, plus the permission checker.
         */
        @eFeatures
        const val DEFAULT_FEATURES = FEATURE_APP_BAR or FEATURE_PERMISSION_CHECKER

        /**
         * Milliseconds, compared with differences of System.currentTimeMillis values in
         * onBackPressed.
         */
        private const val TIME_TO_EXIT = 3000
    }

    /**
     * Starts at 0, so the first back press is always more than TIME_TO_EXIT after it and only arms
     * the exit.
     */
    private var firstBackPressTime: Long = 0
    /**
     * Records what onResume did, so onPause unregisters the checker only when it was registered.
     */
    private var permissionCheckerRegistered = false
    /**
     * toolbar and appBar stay null unless their feature is set; the setters at the end rely on
     * that to do nothing.
     */
    private var toolbar: eToolbarView? = null
    private var appBar: eAppBar? = null
    // The connectivity control reports a lost network as NO_INTERNET, possibly off the UI thread.
    private val noInternetListener = object : eEventListener {
        override fun OnEvent(_event: eEventType, _payload: ePayload?) { runOnUiThread { AppBarTitleNoInternet() } }
    }
    /**
     * True only when OnCreate built and set the content view; onDestroy uses it so the OnDestroy
     * hook never runs for a screen that redirected to the splash or got no body.
     */
    private var created = false

    //----------------------------------------------------------------------------------------------
    //  r e t u r n e d   v a l u e s
    //----------------------------------------------------------------------------------------------
    protected fun GetStartMenuItemStyle(): Int {
        return R.style.eMenuItem_eBack
    }

    protected fun GetEndMenuItemStyle(): Int {
        return R.style.eMenuItem
    }

    private fun GetStartMenuItemTitle(): String? {
        return eLczTokens.General.BACK.Get()
    }

    private fun GetEndMenuItemTitle(): String? {
        return null
    }

    /**
     * The home/up action bar item goes to the same handler as the app bar's start item.
     */
    override fun onOptionsItemSelected(_item: MenuItem): Boolean {
        if (_item.itemId == android.R.id.home) {
            OnSoftBackClick()
            return true
        }
        return super.onOptionsItemSelected(_item)
    }

    /**
     * The result is set to RESULT_CANCELED before leaving, whichever way the screen is left.
     */
    protected open fun OnSoftBackClick() {
        eLog.DEBUG(javaClass.simpleName, "[OnSoftBackClick]")
        setResult(Activity.RESULT_CANCELED)
        if (FeaturesIsAvailable(FEATURE_CLOSE_TASK_ON_BACK))
            finishAndRemoveTask()
        else
            NavigateUp()
    }

    override fun onBackPressed() {
        eLog.DEBUG(javaClass.simpleName, "[onBackPressed]")
        // With double back set, the hardware back never uses FEATURE_CLOSE_TASK_ON_BACK or
        // NavigateUp; a confirmed press always removes the task.
        if (FeaturesIsAvailable(FEATURE_DOUBLE_BACK_TO_EXIT)) {
            val nowSystemTime = System.currentTimeMillis()
            // Example: a first press at 10000 ms arms (10000 - 0 > 3000) and shows the hint; a
            // press at 12000 ms (difference 2000) closes the task, while one at 14000 ms
            // (difference 4000) re-arms instead.
            if (nowSystemTime - firstBackPressTime > TIME_TO_EXIT) {
                firstBackPressTime = nowSystemTime
                eCore.ShowAlarm(eLczTokens.General.TAP_BACK_AGAIN_TO_EXIT.Get())
            } else {
                setResult(Activity.RESULT_CANCELED)
                finishAndRemoveTask()
            }
        } else {
            setResult(Activity.RESULT_CANCELED)
            if (FeaturesIsAvailable(FEATURE_CLOSE_TASK_ON_BACK))
                finishAndRemoveTask()
            else
                NavigateUp()
        }
    }

    /**
     * Only the request code is passed on to ePermissionChecker; the permissions and grant results
     * are not.
     */
    override fun onRequestPermissionsResult(_requestCode: Int, _permissions: Array<String>, _grantResults: IntArray) {
        super.onRequestPermissionsResult(_requestCode, _permissions, _grantResults)
        ePermissionChecker.PermissionCheckResult(_requestCode)
    }

    /**
     * Runs right after setContentView, so the whole layout, including the app bar and toolbar,
     * exists when state is restored.
     */
    protected open fun OnCreateRestoreState(_savedInstanceState: Bundle?, _contentView: View) {
    }

    /**
     * Final so every screen goes through the splash check; a null return makes eActivityGeneric
     * finish the activity when HasBody is true.
     */
    final override fun OnCreate(_savedInstanceState: Bundle?): View? {
        eLog.DEBUG(javaClass.simpleName, "[onCreate]")

        // Every subclass is locked to portrait before any view is built.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        val intent = intent
        // если ядро не инициализировано, тогда стартуем Splash и там инициализимся с помощью ядра
        if (!eCore.IsInitialized()) {
            created = false
            // The splash gets this activity and its intent; no view is built here.
            aSplash.StartInitFor(this, intent)
            return null
        } else {
            val rootContentView = InitView(_savedInstanceState)
            if (rootContentView == null) {
                created = false
                return null
            } else {
                created = true
                setContentView(rootContentView)
                OnCreateRestoreState(_savedInstanceState, rootContentView)
                // Autofill flags exist from API 26 on; this value keeps the decor view and all its
                // descendants out of autofill, and a failure is only logged.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    try {
                        window.decorView.importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS
                    } catch (e: Exception) {
                        eLog.WARNING(TAG, e.localizedMessage)
                    }
                }
                return rootContentView
            }
        }
    }

    /**
     * Returns the outer ConstraintLayout, or null when OnCreateView returns null. From outside in:
     * ConstraintLayout with the app bar on top, then a CoordinatorLayout (toolbar only), then the
     * scroll view (unless disabled), then the body.
     */
    private fun InitView(_savedInstanceState: Bundle?): View? {
        var rootContentView: View?
        val bodyView: View
        val rootLayoutId: Int
        val containerLayout: ConstraintLayout
        // весь body обернут в NestedScrollView
        if (FeaturesIsAvailable(FEATURE_NESTED_SCROLL_DISABLE)) {
            // если не надо чтобы body обарчивался внутри NestedScrollView
            val activityRootView: ViewGroup = findViewById(android.R.id.content)
            // The body is added to another parent later, so OnCreateView must not attach its view
            // to this container; a view that already has a parent cannot be added again.
            rootContentView = OnCreateView(_savedInstanceState, activityRootView, layoutInflater)
            if (rootContentView == null) return null
            bodyView = rootContentView
        } else {
            // если надо чтобы body обарчивался внутри NestedScrollView, тогда тут строим нижлежащее
            val activityRootView = eNestedScrollView(this)
            // Fill viewport stretches a short body to the viewport height; overscroll and scroll
            // bars are turned off.
            activityRootView.isFillViewport = true
            activityRootView.overScrollMode = View.OVER_SCROLL_NEVER
            activityRootView.isHorizontalScrollBarEnabled = false
            activityRootView.isVerticalScrollBarEnabled = false
            rootContentView = OnCreateView(_savedInstanceState, activityRootView, layoutInflater)
            if (rootContentView == null) return null
            activityRootView.addView(rootContentView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            bodyView = activityRootView
        }
        containerLayout = ConstraintLayout(this)
        containerLayout.fitsSystemWindows = true
        // Passing 0 anchors the app bar to the parent's top; the returned id then anchors the
        // body, or is 0 again when there is no app bar.
        rootLayoutId = AddAppBar(containerLayout, 0)
        rootContentView = bodyView
        // если надо добавить toolbar
        if (FeaturesIsAvailable(FEATURE_UI_TOOLBAR)) {
            val coordinatorLayout = CoordinatorLayout(this)
            AddToolbar(coordinatorLayout)
            val layoutParams = CoordinatorLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            // ScrollingViewBehavior places the body below the AppBarLayout and lets its scrolling
            // drive the toolbar's collapse.
            layoutParams.behavior = AppBarLayout.ScrollingViewBehavior()
            coordinatorLayout.addView(rootContentView, layoutParams)
            rootContentView = coordinatorLayout
        }
        // Width and height 0 mean match constraint: the body spans start to end and from the
        // anchor down to the parent's bottom, where id 0 is the parent.
        val params = ConstraintLayout.LayoutParams(0, 0)
        params.endToEnd = 0
        params.startToStart = 0
        params.bottomToBottom = 0
        containerLayout.addView(rootContentView, AddConstraint(params, rootLayoutId))
        return containerLayout
    }

    private fun AddToolbar(_coordinatorLayout: CoordinatorLayout) {
        val appbars = AppBarLayout(this)
        appbars.elevation = this.resources.getDimension(R.dimen.toolbar_elevation)
        appbars.background = null
        val detailMode = FeaturesIsAvailable(FEATURE_UI_TOOLBAR_DETAIL)
        val toolbar = eToolbarView(this, detailMode)
        toolbar.id = R.id.activity_toolbar
        val appBarParams = AppBarLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        // enable/Disable скролинга
        if (FeaturesIsAvailable(FEATURE_COLLAPSING)) {
            // Only the composite collapsing constants set bit 0. The collapse and snap flags are
            // added to the flags the params already hold; without collapsing, the toolbar does not
            // scroll at all.
            appBarParams.scrollFlags = appBarParams.scrollFlags + (AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS_COLLAPSED or AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP)
        } else {
            appBarParams.scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_NO_SCROLL
        }
        appbars.addView(toolbar, appBarParams)
        this.toolbar = toolbar
        _coordinatorLayout.addView(appbars, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
    }

    /**
     * Add AppBar to eActivity. If eActivity has FEATURE_APP_BAR flag.
     *
     * @param _containerLayout  Layout in which eAppBar will be added as first child. Height of added view is R.dimen.toolbar_height and Width - MATCH_PARENT.
     * @param _topLayoutId      Id of child - parent for added eAppBar. Id 0 is ConstraintLayout parent.
     * @return Id of AppBar if FEATURE_APP_BAR flag specified. If not, So returned _topLayoutId, which means nobody will added to _containerLayout.
     */
    private fun AddAppBar(_containerLayout: ConstraintLayout, _topLayoutId: Int): Int {
        // Without the app bar nothing is added and the anchor id passes through unchanged.
        if (!FeaturesIsAvailable(FEATURE_APP_BAR)) return _topLayoutId
        val appBarHeight = resources.getDimensionPixelOffset(R.dimen.toolbar_height)
        val appBar = eAppBar(this, GetStartMenuItemStyle(), GetEndMenuItemStyle())
        appBar.id = R.id.activity_app_bar
        appBar.elevation = this.resources.getDimension(R.dimen.toolbar_elevation)
        // FeaturesIsAvailable needs every bit of the composite, so the item shows only when both
        // the app bar bit and its own bit are set.
        if (FeaturesIsAvailable(FEATURE_APP_BAR_START_MENU_ITEM)) {
            appBar.SetStartMenuItemVisible(true)
            appBar.SetStartMenuItemOnClickListener { OnSoftBackClick() }
        } else
            appBar.SetStartMenuItemVisible(false)
        if (FeaturesIsAvailable(FEATURE_APP_BAR_END_MENU_ITEM)) {
            appBar.SetEndMenuItemVisible(true)
            appBar.SetEndMenuItemOnClickListener { OnSecondMenuItemClick() }
        } else
            appBar.SetEndMenuItemVisible(false)
        this.appBar = appBar
        val layoutParams = ConstraintLayout.LayoutParams(LayoutParams.MATCH_PARENT, appBarHeight)
        _containerLayout.addView(appBar, AddConstraint(layoutParams, _topLayoutId))
        return R.id.activity_app_bar
    }

    private fun OnSecondMenuItemClick() {}
    /**
     * Id 0 means the parent, so the view's top meets the parent's top; any other id puts the
     * view's top under that view's bottom.
     */
    private fun AddConstraint(_params: ConstraintLayout.LayoutParams, _topLayoutId: Int): ConstraintLayout.LayoutParams {
        if (_topLayoutId == 0)
            _params.topToTop = _topLayoutId
        else
            _params.topToBottom = _topLayoutId
        return _params
    }

    /**
     * Must return the body without attaching it to the container; returning null aborts creation
     * and finishes the screen.
     */
    protected abstract fun OnCreateView(_savedInstanceState: Bundle?, _container: ViewGroup?, _layoutInflater: LayoutInflater): View?

    protected open fun OnResume() {
    }

    /**
     * Called from the view model's localization observer; re-reads the menu item titles so they
     * follow a language change.
     */
    override fun OnLczUpdate() {
        val appBar = appBar
        if (appBar != null) {
            appBar.SetStartMenuItemTitle(GetStartMenuItemTitle())
            appBar.SetEndMenuItemTitle(GetEndMenuItemTitle())
        }
    }

    override fun onResume() {
        eLog.DEBUG(javaClass.simpleName, "[onResume]")
        super.onResume()
        if (FeaturesIsAvailable(FEATURE_PERMISSION_CHECKER)) {
            permissionCheckerRegistered = true
            ePermissionChecker.RegisterActivity(this)
        } else
            permissionCheckerRegistered = false
        // The listener is unregistered in onPause, so NO_INTERNET events sent while paused are
        // missed; the direct connectivity check covers a network lost in that time.
        eEventRouter.Register(noInternetListener, eEventType.NO_INTERNET)
        if (!eCore.Get().ConnectivityManager().IsInternetAvailable()) AppBarTitleNoInternet()
        OnResume()
    }

    override fun onPause() {
        eLog.DEBUG(javaClass.simpleName, "[onPause]")
        super.onPause()
        eEventRouter.Unregister(noInternetListener)
        if (permissionCheckerRegistered) {
            ePermissionChecker.UnregisterActivity(this)
        }
        // Only when the screen is finishing, the soft keyboard is hidden from whichever view still
        // has focus.
        if (isFinishing) {
            val currentFocus = currentFocus
            if (currentFocus != null) eUtilsKeyboard.Hide(currentFocus)
        }
    }

    protected open fun OnDestroy() {
    }

    override fun onDestroy() {
        eLog.DEBUG(javaClass.simpleName, "[onDestroy]")
        super.onDestroy()
        if (created) OnDestroy()
    }

    /**
     * && binds before ||, so this finishes when there is no parent intent, or when no task
     * recreation is needed and this is not the task root; otherwise the parent stack is rebuilt
     * and started.
     */
    protected open fun NavigateUp() {
        eLog.DEBUG(javaClass.simpleName, "[NavigateUp]")
        val parentActivityIntent = NavUtils.getParentActivityIntent(this)
        if (parentActivityIntent == null || !NavUtils.shouldUpRecreateTask(this, parentActivityIntent) && !isTaskRoot) {
            eLog.DEBUG(javaClass.simpleName, "[NavigateUp] finish")
            finish()
        } else TaskStackBuilder.create(this).addNextIntentWithParentStack(parentActivityIntent).startActivities()
    }

    /**
     * These forward to the app bar or toolbar and return null with no effect when that bar was not
     * built.
     */
    fun SetAppBarTitle(_text: String?) = appBar?.SetTitle(_text)
    fun AppBarTitleNoInternet() = appBar?.TitleNoInternet()
    fun SetToolbarTitle(_text: String?) = toolbar?.SetTitle(_text)
    fun SetToolbarSubtitle(_text: String?) = toolbar?.SetSubtitle(_text)
    fun SetToolbarDescription(_text: String?) = toolbar?.SetDescription(_text)
    fun SetToolbarDescription(_text: SpannableStringBuilder?) = toolbar?.SetDescription(_text)
    fun SetAppBarProgressVisible(_visible: Boolean) = appBar?.SetProgressVisible(_visible)
    fun SetProgress(_progress: Int) = appBar?.SetProgress(_progress)

    /**
     * True only when every bit of the argument is set, e.g. with features 36, checking
     * FEATURE_APP_BAR_START_MENU_ITEM (12) gives 36 and 12 = 4, not 12, so false.
     */
    private fun FeaturesIsAvailable(@eFeatures _features: Int) = (features and _features) == _features
}
