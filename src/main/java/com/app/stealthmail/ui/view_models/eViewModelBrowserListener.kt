/*
 * Forwards a redirect URL from the browser, which may be null, to the accounts control's
 * email-account creation operation, and logs each call.
 */
package com.app.stealthmail.ui.view_models

import com.app.stealthmail.api.eLog
import com.app.stealthmail.eCore
import com.app.stealthmail.ui.view_models.generic.eViewModelActivity

class eViewModelBrowserListener : eViewModelActivity() {
    fun RedirectURL(_redirectUrl: String?) {
        eLog.DEBUG(
            TAG,
            "[RedirectURL]"
        )
        eCore.Get().AccountsControl().EmailAccountCreateOperationRedirectUrlFromBrowser(_redirectUrl)
    }

    companion object {
        private const val TAG = "eViewModelBrowserListener"
    }
}
