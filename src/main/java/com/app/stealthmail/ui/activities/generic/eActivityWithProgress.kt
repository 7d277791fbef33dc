/*
 * Base activity that mirrors a view model's processing title and busy flag onto the app bar.
 * Subclass feature flags are always combined with eActivity.DEFAULT_FEATURES. The two observers
 * are added after the parent's, so a subclass that overrides ConfigureViewModelObservers must call
 * super to keep them.
 */
package com.app.stealthmail.ui.activities.generic

import com.app.stealthmail.ui.view_models.generic.eViewModelActivityWithProgress

// e-Activity with title and progress around loading
abstract class eActivityWithProgress<eViewModelType: eViewModelActivityWithProgress>(_viewModelClazz: Class<eViewModelType>, _features: Int = 0)

    : eActivity<eViewModelType>(_viewModelClazz, _features or eActivity.DEFAULT_FEATURES)
{
    override fun ConfigureViewModelObservers() {
        super.ConfigureViewModelObservers()
        GetViewModel().ObserveProcessingTitle(this, { _status -> OnProcessingTitleUpdate(_status) })
        GetViewModel().ObserveProcessingProgress(this, { _on -> OnProcessingProgressUpdate(_on) })
    }



    // ---------------------------------------------------------------------------------------------
    // region Observers
    // -----------------------------------------------------------------------------------------


    private fun OnProcessingTitleUpdate(_status: String?) {
        // A null status is passed straight through to the app bar title.
        SetAppBarTitle(_status)
    }


    private fun OnProcessingProgressUpdate(_on: Boolean) {
        SetAppBarProgressVisible(_on)
    }


    // endregion
}
