/*
 * Builds the navigation action from the password-change password-check screen to the
 * password-setup screen, carrying a service name, an email address and an integer operation id.
 * The static factory passes its parameters to a private constructor that validates them into a
 * private map, and the setters replace entries. getArguments turns the map into the Bundle that
 * the navigation component delivers, together with the action id from getActionId. Equality and
 * hashing cover all three arguments plus the action id.
 */
package com.app.stealthmail.ui.fragments.sm_account;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.app.stealthmail.R;

import java.util.HashMap;

public class eFragmentSMAccountPasswordChangePasswordCheckDirections {
    /**
     * Private so the outer class serves only as a holder of the factory and the nested action
     * class.
     */
    private eFragmentSMAccountPasswordChangePasswordCheckDirections() {
    }

    @NonNull
    public static ActionNavGraphSmAccountPasswordChangePasswordCheckToPasswordSetup actionNavGraphSmAccountPasswordChangePasswordCheckToPasswordSetup(
            @NonNull String serviceName, @NonNull String emailAddress, int operationId) {
        return new ActionNavGraphSmAccountPasswordChangePasswordCheckToPasswordSetup(serviceName, emailAddress, operationId);
    }

    public static class ActionNavGraphSmAccountPasswordChangePasswordCheckToPasswordSetup implements NavDirections {
        /**
         * Maps argument key to value. The int operation id is stored boxed as an Integer and
         * unboxed again by its getter and by getArguments.
         */
        private final HashMap arguments = new HashMap();

        /**
         * Rejects a null service name or email address with IllegalArgumentException. The
         * operation id is always stored, and getOperationId relies on this, since a missing key
         * would make its unboxing throw a NullPointerException.
         */
        private ActionNavGraphSmAccountPasswordChangePasswordCheckToPasswordSetup(
                @NonNull String serviceName, @NonNull String emailAddress, int operationId) {
            if (serviceName == null) {
                throw new IllegalArgumentException("Argument \"service_name\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("service_name", serviceName);
            if (emailAddress == null) {
                throw new IllegalArgumentException("Argument \"email_address\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("email_address", emailAddress);
            this.arguments.put("operation_id", operationId);
        }

        @SuppressWarnings("unchecked")
        @NonNull
        public ActionNavGraphSmAccountPasswordChangePasswordCheckToPasswordSetup setServiceName(
                @NonNull String serviceName) {
            if (serviceName == null) {
                throw new IllegalArgumentException("Argument \"service_name\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("service_name", serviceName);
            return this;
        }

        @SuppressWarnings("unchecked")
        @NonNull
        public ActionNavGraphSmAccountPasswordChangePasswordCheckToPasswordSetup setEmailAddress(
                @NonNull String emailAddress) {
            if (emailAddress == null) {
                throw new IllegalArgumentException("Argument \"email_address\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("email_address", emailAddress);
            return this;
        }

        /**
         * Accepts any int, including zero and negatives, since no range is checked.
         */
        @SuppressWarnings("unchecked")
        @NonNull
        public ActionNavGraphSmAccountPasswordChangePasswordCheckToPasswordSetup setOperationId(
                int operationId) {
            this.arguments.put("operation_id", operationId);
            return this;
        }

        /**
         * Copies each present key into a fresh Bundle under the same name, using putString for the
         * strings and putInt for the operation id. For example, service "s", email "e" and id 7
         * give a bundle with exactly those three entries.
         */
        @SuppressWarnings("unchecked")
        @NonNull
        @Override
        public Bundle getArguments() {
            Bundle __result = new Bundle();
            if (arguments.containsKey("service_name")) {
                String serviceName = (String) arguments.get("service_name");
                __result.putString("service_name", serviceName);
            }
            if (arguments.containsKey("email_address")) {
                String emailAddress = (String) arguments.get("email_address");
                __result.putString("email_address", emailAddress);
            }
            if (arguments.containsKey("operation_id")) {
                int operationId = (Integer) arguments.get("operation_id");
                __result.putInt("operation_id", operationId);
            }
            return __result;
        }

        /**
         * Fixed resource id of this action, independent of the argument values.
         */
        @Override
        public int getActionId() {
            return R.id.action_nav_graph_sm_account_password_change_password_check_to_password_setup;
        }

        @SuppressWarnings("unchecked")
        @NonNull
        public String getServiceName() {
            return (String) arguments.get("service_name");
        }

        @SuppressWarnings("unchecked")
        @NonNull
        public String getEmailAddress() {
            return (String) arguments.get("email_address");
        }

        @SuppressWarnings("unchecked")
        public int getOperationId() {
            // Unboxes the stored Integer. The constructor always stores one, so this never meets
            // null.
            return (Integer) arguments.get("operation_id");
        }

        /**
         * Equal only for the same class with the same key presence and equal values. Strings
         * compare with equals and the operation id with ==. The action id check always passes
         * between two instances of this class, because the id is a constant.
         */
        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object == null || getClass() != object.getClass()) {
                return false;
            }
            ActionNavGraphSmAccountPasswordChangePasswordCheckToPasswordSetup that = (ActionNavGraphSmAccountPasswordChangePasswordCheckToPasswordSetup) object;
            if (arguments.containsKey("service_name") != that.arguments.containsKey("service_name")) {
                return false;
            }
            if (getServiceName() != null ? !getServiceName().equals(that.getServiceName()) : that.getServiceName() != null) {
                return false;
            }
            if (arguments.containsKey("email_address") != that.arguments.containsKey("email_address")) {
                return false;
            }
            if (getEmailAddress() != null ? !getEmailAddress().equals(that.getEmailAddress()) : that.getEmailAddress() != null) {
                return false;
            }
            if (arguments.containsKey("operation_id") != that.arguments.containsKey("operation_id")) {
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
            result = 31 * result + (getServiceName() != null ? getServiceName().hashCode() : 0);
            result = 31 * result + (getEmailAddress() != null ? getEmailAddress().hashCode() : 0);
            // Adds the operation id directly and then the action id, each after multiplying the
            // running value by 31. Int overflow wraps around, as Java defines.
            result = 31 * result + getOperationId();
            result = 31 * result + getActionId();
            return result;
        }

        @Override
        public String toString() {
            // Prints the action id and all three arguments on one line.
            return "ActionNavGraphSmAccountPasswordChangePasswordCheckToPasswordSetup(actionId=" + getActionId() + "){"
                    + "serviceName=" + getServiceName()
                    + ", emailAddress=" + getEmailAddress()
                    + ", operationId=" + getOperationId()
                    + "}";
        }
    }
}
