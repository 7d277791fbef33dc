/*
 * Base fragment bound to one view model class. It gets the view model lazily from a
 * ViewModelProvider scoped to this fragment. Its lifecycle overrides are final and call open hooks
 * in a fixed order. Each time a view is created, it configures controls, registers observers,
 * passes the fragment arguments to the view model, calls Init and then triggers one localisation
 * update. A non-zero layout id is inflated directly, and a zero id lets the subclass build the
 * view.
 */
package com.app.stealthmail.ui.fragments.generic

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.app.stealthmail.api.eLog
import com.app.stealthmail.ui.view_models.generic.eViewModelFragment

abstract class eFragment<eViewModelType : eViewModelFragment>(
    private val viewModelClazz: Class<eViewModelType>,
    private val layoutResourceId : Int = 0
) : Fragment() {
    // ---------------------------------------------------------------------
    // View Model
    private val viewModel by lazy { ViewModelProvider(this).get(viewModelClazz) }
    /**
     * The first call creates the instance through ViewModelProvider(this), which keeps it across
     * configuration changes of this fragment.
     */
    protected fun ViewModel() : eViewModelType = viewModel

    // ---------------------------------------------------------------------
    // Fragment LifeCycle
    final override fun onCreate(_savedInstanceState: Bundle?) {
        // do nothing
        super.onCreate(_savedInstanceState)
    }

    final override fun onCreateView(
        _inflater: LayoutInflater,
        _container: ViewGroup?,
        _savedInstanceState: Bundle?
    ): View? {
        // With no layout id, the subclass hook builds the view, and the default hook returns null,
        // which means no view.
        return if (layoutResourceId == 0){
            // create view
            OnCreateView(_inflater, _container, _savedInstanceState)
        } else {
            // attachToRoot is false because the fragment manager attaches the returned view
            // itself.
            _inflater.inflate(layoutResourceId,_container,false)
        }
    }
    final override fun onViewCreated(_view: View, _savedInstanceState: Bundle?) {
        eLog.DEBUG(this::class.java.simpleName,"[onViewCreated]")
        super.onViewCreated(_view, _savedInstanceState)

        ConfigureViewControls(_view)
        ConfigureViewModelObservers()

        // The view model outlives the view, so Arguments and Init run again on the same instance
        // every time the view is recreated. Observers are already registered when Init runs.
        viewModel.Arguments(arguments)
        viewModel.Init()

        // trigger initial Lcz update
        OnLczUpdate()
    }

    final override fun onResume() {
        eLog.DEBUG(this::class.java.simpleName,"[onResume]")
        super.onResume()

        OnResume()
    }

    final override fun onPause() {
        eLog.DEBUG(this::class.java.simpleName,"[onPause]")
        super.onPause()
        OnPause()
    }

    /**
     * Not final, unlike the other lifecycle overrides. The hook runs before super, while the view
     * still exists.
     */
    override fun onDestroyView() {
        eLog.DEBUG(this::class.java.simpleName,"[onDestroyView]")
        OnDestroyView()
        super.onDestroyView()
    }


    // -----------------------------------------------------------------------------
    // OnView
    protected open fun OnCreateView(_inflater: LayoutInflater, _container: ViewGroup?, _savedInstanceState: Bundle?): View? = null
    protected open fun ConfigureViewControls(_rootView: View){}
    protected open fun ConfigureViewModelObservers(){
        // Bound to viewLifecycleOwner, so the observer stops when the view is destroyed.
        // Subclasses that override this must call super to keep it.
        viewModel.ObserveLczUpdate(viewLifecycleOwner) { OnLczUpdate() }
    }
    protected open fun OnDestroyView() {}

    protected open fun OnLczUpdate(){}
    protected open fun OnPause() {}
    protected open fun OnResume() {}
}
