/*
 * Hands this fragment the send graph's global compose action by calling the graph-level directions
 * class.
 */
package com.app.stealthmail.ui.activities.email.email_sender.fragment;

import androidx.navigation.NavDirections;

import com.app.stealthmail.NavGraphEmailSendDirections;

public class eFragmentEmailSendInvalidAddressDirections {
  private eFragmentEmailSendInvalidAddressDirections() {
  }

  public static NavDirections actionGlobalEmailSendCompose() {
    return NavGraphEmailSendDirections.actionGlobalEmailSendCompose();
  }
}
