/*
 * Navigation actions from the account-type chooser screen to the IMAP, Exchange and OAuth account
 * creation flows. Each of the three classes implements NavDirections, stores an optional int
 * operationId in a private map, and returns its own fixed action id. A caller picks the factory
 * for the chosen account type, may chain setOperationId, and navigation then reads getActionId and
 * getArguments. Apart from their names and action ids, the three classes share the same argument,
 * default, equality and hashing rules.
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
public class eFragmentEmailAccountCreateTypeChooseDirections {
  private eFragmentEmailAccountCreateTypeChooseDirections() {
  }

  /**
   * Returns a new IMAP action with no operationId set.
   */
  @NonNull
  public static NavActionEmailAccountCreateChooserToImap navActionEmailAccountCreateChooserToImap(
      ) {
    return new NavActionEmailAccountCreateChooserToImap();
  }

  /**
   * Returns a new Exchange action with no operationId set.
   */
  @NonNull
  public static NavActionEmailAccountCreateChooserToExchange navActionEmailAccountCreateChooserToExchange(
      ) {
    return new NavActionEmailAccountCreateChooserToExchange();
  }

  /**
   * Returns a new OAuth action with no operationId set.
   */
  @NonNull
  public static NavActionEmailAccountCreateChooserToOauth navActionEmailAccountCreateChooserToOauth(
      ) {
    return new NavActionEmailAccountCreateChooserToOauth();
  }

  /**
   * Action toward IMAP account creation; "operationId" is the only key used in its map.
   */
  public static class NavActionEmailAccountCreateChooserToImap implements NavDirections {
    private final HashMap arguments = new HashMap();

    private NavActionEmailAccountCreateChooserToImap() {
    }

    @NonNull
    public NavActionEmailAccountCreateChooserToImap setOperationId(int operationId) {
      this.arguments.put("operationId", operationId);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      // The Bundle always gets an int operationId: the stored one, or -1 when the map lacks the
      // key.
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
      NavActionEmailAccountCreateChooserToImap that = (NavActionEmailAccountCreateChooserToImap) object;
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
      // With operationId 3: 31*1+3 = 34, then 34*31 = 1054 plus the action id.
      int result = 1;
      result = 31 * result + getOperationId();
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    @SuppressWarnings("unchecked")
    public String toString() {
      return "NavActionEmailAccountCreateChooserToImap(actionId=" + getActionId() + "){"
          + "operationId=" + getOperationId()
          + "}";
    }

    @Override
    public int getActionId() {
      return R.id.nav_action_email_account_create_chooser_to_imap;
    }
  }

  /**
   * Action toward Exchange account creation, with the same operationId handling as the IMAP
   * action.
   */
  public static class NavActionEmailAccountCreateChooserToExchange implements NavDirections {
    private final HashMap arguments = new HashMap();

    private NavActionEmailAccountCreateChooserToExchange() {
    }

    @NonNull
    public NavActionEmailAccountCreateChooserToExchange setOperationId(int operationId) {
      this.arguments.put("operationId", operationId);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      // Missing operationId is sent as -1.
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
      NavActionEmailAccountCreateChooserToExchange that = (NavActionEmailAccountCreateChooserToExchange) object;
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
      // With operationId -1: 31*1-1 = 30, then 30*31 = 930 plus the action id.
      int result = 1;
      result = 31 * result + getOperationId();
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    @SuppressWarnings("unchecked")
    public String toString() {
      return "NavActionEmailAccountCreateChooserToExchange(actionId=" + getActionId() + "){"
          + "operationId=" + getOperationId()
          + "}";
    }

    @Override
    public int getActionId() {
      return R.id.nav_action_email_account_create_chooser_to_exchange;
    }
  }

  /**
   * Action toward OAuth account creation, with the same operationId handling as the other two.
   */
  public static class NavActionEmailAccountCreateChooserToOauth implements NavDirections {
    private final HashMap arguments = new HashMap();

    private NavActionEmailAccountCreateChooserToOauth() {
    }

    @NonNull
    public NavActionEmailAccountCreateChooserToOauth setOperationId(int operationId) {
      this.arguments.put("operationId", operationId);
      return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle getArguments() {
      // Missing operationId is sent as -1, as in the other actions.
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
      NavActionEmailAccountCreateChooserToOauth that = (NavActionEmailAccountCreateChooserToOauth) object;
      // Actions that differ in whether operationId was set are unequal before the values are
      // compared.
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
      // With operationId 1: 31*1+1 = 32, then 32*31 = 992 plus the action id.
      int result = 1;
      result = 31 * result + getOperationId();
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    @SuppressWarnings("unchecked")
    public String toString() {
      return "NavActionEmailAccountCreateChooserToOauth(actionId=" + getActionId() + "){"
          + "operationId=" + getOperationId()
          + "}";
    }

    @Override
    public int getActionId() {
      return R.id.nav_action_email_account_create_chooser_to_oauth;
    }
  }
}
