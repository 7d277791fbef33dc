/*
 * Reuses the send graph's global compose action for this fragment, with no action of its own.
 */
package com.app.stealthmail.ui.activities.email.email_sender.fragment;

import androidx.navigation.NavDirections;

import com.app.stealthmail.NavGraphEmailSendDirections;

public class eFragmentEmailSendPreviewLockDirections {
  private eFragmentEmailSendPreviewLockDirections() {
  }

  public static NavDirections actionGlobalEmailSendCompose() {
    return NavGraphEmailSendDirections.actionGlobalEmailSendCompose();
  }
}
