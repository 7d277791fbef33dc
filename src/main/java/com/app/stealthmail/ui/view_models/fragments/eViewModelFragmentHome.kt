/*
 * Reports whether the service account found under the given email address is authorized; a missing
 * email account or service account yields false.
 */
package com.app.stealthmail.ui.view_models.fragments

import com.app.stealthmail.eCore
import com.app.stealthmail.ui.view_models.generic.eViewModelFragment

class eViewModelFragmentHome : eViewModelFragment()
{
    fun IsAuthorized(_emailAddress : String,
                     _serviceName : String) : Boolean
    {
        val email =
            eCore.Get().AccountsControl().EmailAccountFind(_emailAddress)

        val sm =
            email?.SMAccountFind(_serviceName)

        return sm?.IsAuthorized() ?: false
    }
}
