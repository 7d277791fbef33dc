/*
 * Supplies the three navigation actions that leave the email preview screen, toward delivery-info
 * recipients, recall and restrictions. Each is an ActionOnlyNavDirections built from its action id
 * and carries no arguments.
 */
package com.app.stealthmail.ui.activities.email.email_loader.fragments;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.app.stealthmail.R;

public class eFragmentEmailLoadPreviewDirections {
  private eFragmentEmailLoadPreviewDirections() {
  }

  @NonNull
  public static NavDirections actionNavGraphEmailLoadEmailPreviewToNavGraphEmailLoadDeliveryInfoRecipients(
      ) {
    // Opens the recipients part of the delivery-info flow, where the tracking actions continue.
    return new ActionOnlyNavDirections(R.id.action_nav_graph_email_load_email_preview_to_nav_graph_email_load_delivery_info_recipients);
  }

  @NonNull
  public static NavDirections actionNavGraphEmailLoadEmailPreviewToNavGraphEmailLoadRecall() {
    // A new directions object is built on each call, so callers need not cache it.
    return new ActionOnlyNavDirections(R.id.action_nav_graph_email_load_email_preview_to_nav_graph_email_load_recall);
  }

  @NonNull
  public static NavDirections actionNavGraphEmailLoadEmailPreviewToNavGraphEmailLoadRestrictions() {
    return new ActionOnlyNavDirections(R.id.action_nav_graph_email_load_email_preview_to_nav_graph_email_load_restrictions);
  }
}
