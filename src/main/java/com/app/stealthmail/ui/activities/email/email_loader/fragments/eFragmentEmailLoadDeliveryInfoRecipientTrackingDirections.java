/*
 * Provides the navigation action from the recipient tracking screen to its tracking timeline. The
 * private constructor keeps the class a static holder.
 */
package com.app.stealthmail.ui.activities.email.email_loader.fragments;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.app.stealthmail.R;

public class eFragmentEmailLoadDeliveryInfoRecipientTrackingDirections {
  private eFragmentEmailLoadDeliveryInfoRecipientTrackingDirections() {
  }

  @NonNull
  public static NavDirections actionNavGraphEmailLoadDeliveryInfoRecipientTrackingToTrackingTimeline(
      ) {
    // Only the action id is wrapped, with no arguments attached.
    return new ActionOnlyNavDirections(R.id.action_nav_graph_email_load_delivery_info_recipient_tracking_to_tracking_timeline);
  }
}
