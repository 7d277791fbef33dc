package com.app.stealthmail.ui.activities.generic

import android.app.ActivityManager.TaskDescription
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider

import com.app.stealthmail.BuildConfig
import com.app.stealthmail.R
import com.app.stealthmail.api.eLog
import com.app.stealthmail.ui.view_models.generic.eViewModelActivity

/**
 * Base activity that ties a screen to a ViewModel of the given class and keeps the window secure.
 */
abstract class eActivityGeneric<eViewModelType : eViewModelActivity>(private val viewModelClazz: Class<eViewModelType>) : AppCompatActivity() {
    //----------------------------------------------------------------------------------------------
    //  c o m m o n   m e t h o d s   fo   e A c t i v i t y
    //----------------------------------------------------------------------------------------------
    /**
     * @return true if body of current screen exist
     * false, if only logic with viewModel
     */
    protected open fun HasBody() = true

    /**
     * Action create screen - init root view of activity, which can by added in setContentView().
     * Also restore all saved data from bundle.
     *
     * @param _savedInstanceState Bundle for restore data
     *
     * @return null, if body of current screen doesn't exist or
     * When activity is kill & need launch splash. So activity will finished immediately
     */
    protected abstract fun OnCreate(_savedInstanceState: Bundle?): View?

    /**
     * Actions for configure widgets on activity.
     *
     * @param _rootView
     */
    protected open fun ConfigureViewControls(_rootView: View) {}

    /**
     * Case per baseActivity init ViewModel, for observe model in [.ConfigureViewModelObservers]
     */
    protected open fun ViewModelPreInit() {}

    /**
     * Cover baseActivity like UIHandler. All changing view of viewModel in this method
     */
    protected open fun ConfigureViewModelObservers() {
        // Localization updates are observed with this activity as owner, so they stop when it is
        // destroyed.
        GetViewModel().ObserveLczUpdate(this) { (OnLczUpdate()) }
    }

    protected open fun OnLczUpdate() {}

    //----------------------------------------------------------------------------------------------
    //  l i f e c y c l e   m e t h o d s
    //----------------------------------------------------------------------------------------------
    final override fun onCreate(_savedInstanceState: Bundle?) {
        // Task description and the secure flag are set before OnCreate, so a subclass that goes to
        // the splash and finishes still gets them.
        super.onCreate(_savedInstanceState)
        InitTaskDescription()
        InitScreenShots()
        val rootView = OnCreate(_savedInstanceState)
        eLog.DEBUG(javaClass.simpleName, "[eActivityGeneric][onCreate] rootContentView != null = ${rootView != null} , !HasBody() = ${!HasBody()}")
        // если надо показать body и rootView == null, тогда завершаем Activity
        if (rootView == null && HasBody()) {
            eLog.DEBUG(javaClass.simpleName, "[eActivityGeneric][onCreate] finish 1")
            finish()
        } else {
            // Safe to unwrap: this branch is reached with a null root only when HasBody() is
            // false.
            if (HasBody()) ConfigureViewControls(rootView!!)
            ConfigureViewModelObservers()
            ViewModelPreInit()
            // The ViewModel may refuse to start; the activity is then finished after the observers
            // were already registered.
            if (!viewModel.value.Init()) {
                eLog.DEBUG(javaClass.simpleName, "[eActivityGeneric][onCreate] finish")
                finish()
            }
        }
    }

    private fun InitTaskDescription() {
        val taskDescription: TaskDescription
        // From API 28 the task icon can be given as a resource id; older releases need a decoded
        // Bitmap.
        taskDescription = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            TaskDescription(getString(R.string.app_name),
                    R.drawable.ic_stealthmail,
                    ContextCompat.getColor(this, R.color.black))
        } else {
            @Suppress("DEPRECATION") TaskDescription(getString(R.string.app_name),
                    BitmapFactory.decodeResource(resources, R.drawable.ic_stealthmail),
                    ContextCompat.getColor(this, R.color.black))
        }
        setTaskDescription(taskDescription)
    }

    // forbid screenshots and screen recording of the window
    private fun InitScreenShots() {
        if (BuildConfig.DISABLE_SCREENSHOTS.equals("true", ignoreCase = true)) {
            // FLAG_SECURE keeps window content out of screenshots, screen recording and the
            // recent-apps preview.
            window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        }
    }

    final override fun onUserInteraction() {
        super.onUserInteraction()
        // Touching viewModel here creates the ViewModel if it does not exist yet.
        viewModel.value.OnUserInteraction()
    }

    //----------------------------------------------------------------------------------------------
    //  f i e l d s
    //----------------------------------------------------------------------------------------------
    private val viewModel = lazy {
        // Created lazily through ViewModelProvider, so the instance is kept across configuration
        // changes for this activity.
        val viewModel: eViewModelType = ViewModelProvider(this).get(viewModelClazz)
        eLog.DEBUG(this.javaClass.simpleName, "[create viewModel] ${viewModel::class.java.simpleName}")
        viewModel
    }

    protected fun GetViewModel(): eViewModelType {
        return viewModel.value
    }
}
