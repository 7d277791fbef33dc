/*
 * Builds NavDirections for the actions that leave the compose screen. Four of them lead to
 * restrictions, recall, external user add and invalid address, and each wraps only its action id
 * with no arguments. The fifth is the graph's global compose action, passed through from the
 * graph-level directions class.
 */
package com.app.stealthmail.ui.activities.email.email_sender.fragment;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.app.stealthmail.NavGraphEmailSendDirections;
import com.app.stealthmail.R;

public class eFragmentEmailSendComposeDirections {
  private eFragmentEmailSendComposeDirections() {
  }

  public static NavDirections actionNavGraphEmailSendComposeToNavGraphEmailSendRestrictions() {
    return new ActionOnlyNavDirections(R.id.action_nav_graph_email_send_compose_to_nav_graph_email_send_restrictions);
  }

  public static NavDirections actionNavGraphEmailSendComposeToNavGraphEmailSendRecall() {
    return new ActionOnlyNavDirections(R.id.action_nav_graph_email_send_compose_to_nav_graph_email_send_recall);
  }

  /**
   * Like its siblings here, it yields a fresh argument-free object on every call.
   */
  public static NavDirections actionNavGraphEmailSendComposeToNavGraphEmailSendExternalUserAdd() {
    return new ActionOnlyNavDirections(R.id.action_nav_graph_email_send_compose_to_nav_graph_email_send_external_user_add);
  }

  public static NavDirections actionNavGraphEmailSendComposeToNavGraphEmailSendInvalidAddress() {
    return new ActionOnlyNavDirections(R.id.action_nav_graph_email_send_compose_to_nav_graph_email_send_invalid_address);
  }

  /**
   * Delegates so this fragment reaches compose the same way the other send-flow fragments here do.
   */
  public static NavDirections actionGlobalEmailSendCompose() {
    return NavGraphEmailSendDirections.actionGlobalEmailSendCompose();
  }
}
