/*
 * Binds the generic email account chooser to the send flow's own view model class and adds no
 * behavior of its own.
 */
package com.app.stealthmail.ui.activities.email.email_sender.fragment

import com.app.stealthmail.ui.activities.email.email_sender.view_model.eViewModelFragmentEmailSendAccountChoose
import com.app.stealthmail.ui.activities.email.generic.eFragmentEmailAccountChoose

class eFragmentEmailSendAccountChoose :
    eFragmentEmailAccountChoose<eViewModelFragmentEmailSendAccountChoose>(eViewModelFragmentEmailSendAccountChoose::class.java)
