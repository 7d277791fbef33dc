/*
 * A single navigation action that leads from the IMAP settings step to the SMTP settings step,
 * carrying an optional int operationId. The caller takes it from the static factory, may set
 * operationId, and passes it to navigation, which uses getActionId and getArguments. An unset
 * operationId reaches the destination as -1.
 */
package com.app.stealthmail.ui.fragments.email_account;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.app.stealthmail.R;

import java.util.HashMap;

public class eFragmentEmailAccountCreateIMAPCredentialsIMAPDirections {
  private eFragmentEmailAccountCreateIMAPCredentialsIMAPDirections() {
  }

  /**
   * Each call returns a new action with an empty argument map.
   */
  @NonNull
  public static NavActionEmailAccountCreateImapSettingsImapToSmtp navActionEmailAccountCreateImapSettingsImapToSmtp(
      ) {
    return new NavActionEmailAccountCreateImapSettingsImapToSmtp();
  }

  public static class NavActionEmailAccountCreateImapSettingsImapToSmtp implements NavDirections {
    private final HashMap arguments = new HashMap();

    private NavActionEmailAccountCreateImapSettingsImapToSmtp() {
    }

    @NonNull
    public NavActionEmailAccountCreateImapSettingsImapToSmtp setOperationId(int operationId) {
      this.arguments.put("operationId", operationId);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      // Fills the Bundle on each call; operationId is always present, defaulting to -1 when not
      // set.
      Bundle __outBundle = new Bundle();
      if (arguments.containsKey("operationId")) {
        int operationId = (int) arguments.get("operationId");
        __outBundle.putInt("operationId", operationId);
      } else {
        __outBundle.putInt("operationId", -1);
      }
      return __outBundle;
    }

    @SuppressWarnings("unchecked")
    public int getOperationId() {
      return (int) arguments.get("operationId");
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      NavActionEmailAccountCreateImapSettingsImapToSmtp that = (NavActionEmailAccountCreateImapSettingsImapToSmtp) object;
      // Actions that differ in whether operationId was set are never equal, even before the values
      // are compared.
      if (arguments.containsKey("operationId") != that.arguments.containsKey("operationId")) {
        return false;
      }
      if (getOperationId() != that.getOperationId()) {
        return false;
      }
      if (getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      // With operationId 0: 31*1+0 = 31, then 31*31 = 961 plus the action id.
      result = 31 * result + getOperationId();
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    @SuppressWarnings("unchecked")
    public String toString() {
      return "NavActionEmailAccountCreateImapSettingsImapToSmtp(actionId=" + getActionId() + "){"
          + "operationId=" + getOperationId()
          + "}";
    }

    @Override
    public int getActionId() {
      return R.id.nav_action_email_account_create_imap_settings_imap_to_smtp;
    }
  }
}
