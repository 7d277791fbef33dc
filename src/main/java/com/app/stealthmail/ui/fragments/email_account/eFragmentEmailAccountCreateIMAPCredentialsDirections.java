/*
 * Navigation actions that lead from the IMAP credentials screen to the IMAP settings and SMTP
 * settings screens. Each of the two action classes implements NavDirections and carries one
 * optional int argument, operationId. A caller gets an action from a static factory, may chain
 * setOperationId, and hands the object to navigation, which reads getActionId and getArguments.
 * The two classes differ only in their name and their action id.
 */
package com.app.stealthmail.ui.fragments.email_account;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.app.stealthmail.R;

import java.util.HashMap;

/**
 * Only holds static factories; the private constructor prevents instances.
 */
public class eFragmentEmailAccountCreateIMAPCredentialsDirections {
  private eFragmentEmailAccountCreateIMAPCredentialsDirections() {
  }

  /**
   * Returns a new action with no operationId stored, so getArguments would send -1.
   */
  @NonNull
  public static NavActionEmailAccountCreateImapToSettingsImap navActionEmailAccountCreateImapToSettingsImap(
      ) {
    return new NavActionEmailAccountCreateImapToSettingsImap();
  }

  @NonNull
  public static NavActionEmailAccountCreateImapToSettingsSmtp navActionEmailAccountCreateImapToSettingsSmtp(
      ) {
    return new NavActionEmailAccountCreateImapToSettingsSmtp();
  }

  /**
   * Arguments are kept in a raw HashMap keyed by argument name, and "operationId" is the only key
   * used.
   */
  public static class NavActionEmailAccountCreateImapToSettingsImap implements NavDirections {
    private final HashMap arguments = new HashMap();

    private NavActionEmailAccountCreateImapToSettingsImap() {
    }

    /**
     * Stores the value as a boxed Integer and returns this for chaining, e.g.
     * navActionEmailAccountCreateImapToSettingsImap().setOperationId(7).
     */
    @NonNull
    public NavActionEmailAccountCreateImapToSettingsImap setOperationId(int operationId) {
      this.arguments.put("operationId", operationId);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      // Always puts an int operationId into the Bundle: the stored value if set, otherwise -1, so
      // the destination never finds the key missing.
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
      NavActionEmailAccountCreateImapToSettingsImap that = (NavActionEmailAccountCreateImapToSettingsImap) object;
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
      result = 31 * result + getOperationId();
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    @SuppressWarnings("unchecked")
    public String toString() {
      return "NavActionEmailAccountCreateImapToSettingsImap(actionId=" + getActionId() + "){"
          + "operationId=" + getOperationId()
          + "}";
    }

    @Override
    public int getActionId() {
      return R.id.nav_action_email_account_create_imap_to_settings_imap;
    }
  }

  /**
   * Same argument handling as NavActionEmailAccountCreateImapToSettingsImap, but it leads to the
   * SMTP settings destination.
   */
  public static class NavActionEmailAccountCreateImapToSettingsSmtp implements NavDirections {
    private final HashMap arguments = new HashMap();

    private NavActionEmailAccountCreateImapToSettingsSmtp() {
    }

    @NonNull
    public NavActionEmailAccountCreateImapToSettingsSmtp setOperationId(int operationId) {
      this.arguments.put("operationId", operationId);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      Bundle __outBundle = new Bundle();
      // An unset operationId is sent as -1.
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
      NavActionEmailAccountCreateImapToSettingsSmtp that = (NavActionEmailAccountCreateImapToSettingsSmtp) object;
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
      // With operationId 2: 31*1+2 = 33, then 33*31 = 1023 plus the action id.
      int result = 1;
      result = 31 * result + getOperationId();
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    @SuppressWarnings("unchecked")
    public String toString() {
      return "NavActionEmailAccountCreateImapToSettingsSmtp(actionId=" + getActionId() + "){"
          + "operationId=" + getOperationId()
          + "}";
    }

    @Override
    public int getActionId() {
      return R.id.nav_action_email_account_create_imap_to_settings_smtp;
    }
  }
}
