/*
 * Base dialog fragment that looks up an optional action listener from its target fragment or host
 * context when attached, and lazily builds its view model through the application's
 * AndroidViewModelFactory. In onCreate it subscribes to the view model's ObserveLczUpdate and
 * forwards each update to the subclass's OnLczUpdate. Once the view exists, the window background
 * is made transparent. On detach the listener is cleared, so GetActionListener works only between
 * attach and detach, and only when an action class was given.
 */
package com.app.stealthmail.ui.dialogs.generic

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import androidx.annotation.CallSuper
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import com.app.stealthmail.eApplication
import com.app.stealthmail.ui.view_models.generic.eViewModel

abstract class eDialogFragment<eActionListener, eViewModelType : eViewModel> : DialogFragment {
    private var actionClazz: Class<eActionListener>? = null
    private lateinit var viewModelClazz: Class<eViewModelType>

    private var actionListener: eActionListener? = null
    /**
     * The view model is built once per fragment instance by calling the factory directly rather
     * than through a ViewModelStore owner; its first access happens in onCreate.
     */
    private val viewModel: Lazy<eViewModelType> = lazy { ViewModelProvider.AndroidViewModelFactory(eApplication.Instance()).create(viewModelClazz) }

    protected abstract fun OnLczUpdate()

    /**
     * Throws NullPointerException before onAttach, after onDetach, or when no action class was
     * passed.
     */
    protected fun GetActionListener() = actionListener!!

    /** constructor **/

    constructor(_actionClazz: Class<eActionListener>?, _viewModelClazz: Class<eViewModelType>) : super() {
        actionClazz = _actionClazz
        viewModelClazz = _viewModelClazz
    }

    /**
     * With no action class, onAttach skips the listener lookup entirely.
     */
    constructor(_viewModelClazz: Class<eViewModelType>) : super() {
        viewModelClazz = _viewModelClazz
    }

    /** dialog lifecycle **/

    @CallSuper @Suppress("UNCHECKED_CAST")
    override fun onAttach(_context : Context) {
        super.onAttach(_context)

        // A null action class means no listener is required.
        actionClazz?: run {
            return
        }

        // The target fragment is checked first, so if both it and the context implement the class,
        // the target fragment wins.
        if (actionClazz!!.isInstance(targetFragment)) {
            actionListener = targetFragment as eActionListener
        } else if (actionClazz!!.isInstance(_context)) {
            actionListener = _context as eActionListener
        }

        // If neither the target fragment nor the context matches, attaching fails with
        // ClassCastException.
        if (null == actionListener) {
            throw ClassCastException("Parent must inherit from ${actionClazz}")
        }
    }

    @CallSuper
    override fun onCreate(_savedInstanceState: Bundle?) {
        super.onCreate(_savedInstanceState)
        viewModel.value.ObserveLczUpdate(this)      { OnLczUpdate() }
    }

    @CallSuper
    override fun onViewCreated(_view : View, _savedInstanceState : Bundle?) {
        super.onViewCreated(_view, _savedInstanceState)
        dialog?.apply {
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    @CallSuper
    override fun onDetach() {
        super.onDetach()
        actionListener = null
    }
}
