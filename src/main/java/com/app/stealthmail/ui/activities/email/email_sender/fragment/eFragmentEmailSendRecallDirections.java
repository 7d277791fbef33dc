/*
 * Gives this fragment access to the send graph's global compose action by delegating to the graph
 * directions.
 */
package com.app.stealthmail.ui.activities.email.email_sender.fragment;

import androidx.navigation.NavDirections;

import com.app.stealthmail.NavGraphEmailSendDirections;

public class eFragmentEmailSendRecallDirections {
  private eFragmentEmailSendRecallDirections() {
  }

  public static NavDirections actionGlobalEmailSendCompose() {
    return NavGraphEmailSendDirections.actionGlobalEmailSendCompose();
  }
}
