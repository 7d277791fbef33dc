/*
 * Supplies a navigation action with no arguments that leads to the global email-compose
 * destination.
 */
package com.app.stealthmail;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

public class NavGraphEmailSendDirections {
  private NavGraphEmailSendDirections() {
  }

  public static NavDirections actionGlobalEmailSendCompose() {
    return new ActionOnlyNavDirections(R.id.action_global_email_send_compose);
  }
}
