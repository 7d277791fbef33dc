/*
 * Provides the navigation action from the delivery-info recipients screen to recipient tracking.
 */
package com.app.stealthmail.ui.activities.email.email_loader.fragments;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.app.stealthmail.R;

public class eFragmentEmailLoadDeliveryInfoRecipientDirections {
  private eFragmentEmailLoadDeliveryInfoRecipientDirections() {
  }

  /**
   * ActionOnlyNavDirections carries just the action id and no argument bundle, so the destination
   * receives nothing extra.
   */
  @NonNull
  public static NavDirections actionNavGraphEmailLoadDeliveryInfoRecipientsToRecipientTracking() {
    return new ActionOnlyNavDirections(R.id.action_nav_graph_email_load_delivery_info_recipients_to_recipient_tracking);
  }
}
