/*
 * Exposes the send graph's global compose action to this fragment by delegating to the graph-level
 * directions class.
 */
package com.app.stealthmail.ui.activities.email.email_sender.fragment;

import androidx.navigation.NavDirections;

import com.app.stealthmail.NavGraphEmailSendDirections;

public class eFragmentEmailSendSMAccountChooseDirections {
  private eFragmentEmailSendSMAccountChooseDirections() {
  }

  public static NavDirections actionGlobalEmailSendCompose() {
    return NavGraphEmailSendDirections.actionGlobalEmailSendCompose();
  }
}
