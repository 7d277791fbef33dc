package com.app.stealthmail.ui.activities.email.email_loader.fragments

import com.app.stealthmail.R
import com.app.stealthmail.ui.fragments.generic.eFragment
import com.app.stealthmail.ui.view_models.generic.eViewModelFragment

/**
 * Waiting a screen during email loading, presenting no information.
 */
class eFragmentEmailLoadPreviewStub : eFragment<eViewModelFragment>(
    eViewModelFragment::class.java,
    R.layout.fragment_email_load_stub){
}
