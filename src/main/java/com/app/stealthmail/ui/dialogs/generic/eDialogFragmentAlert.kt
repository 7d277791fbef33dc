/*
 * Alert-style dialog base that inflates the dialog_alert layout, keeps references to its title,
 * description and two button views, and sizes the window each time the dialog starts. Subclasses
 * and callers fill the dialog through the Set methods, which write straight to those views. The
 * view fields are lateinit and are set only in onCreateView. Calling any setter before that throws
 * UninitializedPropertyAccessException.
 */
package com.app.stealthmail.ui.dialogs.generic

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import com.app.stealthmail.R
import com.app.stealthmail.eCore
import com.app.stealthmail.ui.view_models.generic.eViewModel
import com.app.stealthmail.utils.eUtilsView

abstract class eDialogFragmentAlert<eActionListener, eViewModelType : eViewModel> : eDialogFragment<eActionListener, eViewModelType> {
    private lateinit var titleView          : TextView
    protected lateinit var descriptionView  : TextView
    private lateinit var positiveView       : Button
    private lateinit var negativeView       : Button

    /** constructor **/

    constructor(_actionClazz: Class<eActionListener>?, _viewModelClazz: Class<eViewModelType>) : super(_actionClazz, _viewModelClazz)

    constructor(_viewModelClazz: Class<eViewModelType>) : super(_viewModelClazz)

    /** dialog lifecycle **/

    override fun onCreateView(_inflater : LayoutInflater, _container: ViewGroup?, _savedInstanceState : Bundle?) : View {
        // attachToRoot is false because the dialog attaches the returned view itself.
        return _inflater.inflate(R.layout.dialog_alert, _container, false).apply {
            titleView = findViewById(R.id.title)
            descriptionView = findViewById(R.id.v_description)
            positiveView = findViewById(R.id.positive)
            negativeView = findViewById(R.id.negative)
        }
    }

    override fun onStart() {
        super.onStart()
        //fix dialog width
        dialog?.apply {
            // Width is three quarters of the configured screen width, truncated. For example, 1081
            // × 0.75 = 810.75 becomes 810 px. Height wraps the content.
            window?.setLayout((eCore.Get().Config().screenWidth * 0.75).toInt(), WindowManager.LayoutParams.WRAP_CONTENT)
        }
    }

    /** public api **/

    fun SetTitle(_text: CharSequence?) {
        // Like the other setters, this requires onCreateView to have run. A null text shows an
        // empty title.
        titleView.text = _text
    }

    fun SetDescription(_text: CharSequence?) {
        descriptionView.text = _text
    }

    fun SetPositiveText(_text: CharSequence?) {
        positiveView.text = _text
    }

    fun SetNegativeText(_text: CharSequence?) {
        negativeView.text = _text
    }

    fun SetPositiveButtonVisible(_visible: Boolean) {
        // Visibility is delegated to eUtilsView.Visibility with the given flag.
        eUtilsView.Visibility(positiveView, _visible)
    }

    fun SetNegativeButtonVisible(_visible: Boolean) {
        eUtilsView.Visibility(negativeView, _visible)
    }

    fun SetPositiveButtonOnClickListener(_listener: View.OnClickListener?) {
        // Passing null removes any handler set earlier on this button.
        positiveView.setOnClickListener(_listener)
    }

    fun SetNegativeButtonOnClickListener(_listener: View.OnClickListener?) {
        negativeView.setOnClickListener(_listener)
    }
}
