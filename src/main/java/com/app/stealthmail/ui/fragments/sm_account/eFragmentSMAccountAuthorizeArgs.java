/*
 * Holds the two required string arguments, service name and email address, for the
 * account-authorize screen, and converts them between a Bundle, a SavedStateHandle and typed
 * getters. Both factory methods and the Builder write into one private map keyed by the argument
 * names, and every other method reads from that map. The factories reject a missing or null value
 * with IllegalArgumentException, so an instance built through them holds both keys. The Builder
 * copies values into its own map and out again, so callers can derive a changed copy without
 * touching the original.
 */
package com.app.stealthmail.ui.fragments.sm_account;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.SavedStateHandle;
import androidx.navigation.NavArgs;

import java.util.HashMap;

public class eFragmentSMAccountAuthorizeArgs implements NavArgs {
    /**
     * Raw map from argument key to value. The keys "service_name" and "email_address" must match
     * the Bundle and SavedStateHandle keys used below, or lookups return null.
     */
    private final HashMap arguments = new HashMap();

    private eFragmentSMAccountAuthorizeArgs() {
    }

    /**
     * Used by Builder.build. putAll copies the entries, so later changes to the builder's map do
     * not reach this instance.
     */
    private eFragmentSMAccountAuthorizeArgs(HashMap argumentsMap) {
        this.arguments.putAll(argumentsMap);
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public static eFragmentSMAccountAuthorizeArgs fromBundle(@NonNull Bundle bundle) {
        eFragmentSMAccountAuthorizeArgs __result = new eFragmentSMAccountAuthorizeArgs();
        // Sets the bundle's class loader to this class's loader before any value is read from it.
        bundle.setClassLoader(eFragmentSMAccountAuthorizeArgs.class.getClassLoader());
        // Each argument is checked in turn, and both an absent key and a key mapped to null throw.
        // The service name is validated before the email address, so a bundle missing both reports
        // only the service name.
        if (bundle.containsKey("service_name")) {
            String serviceName;
            serviceName = bundle.getString("service_name");
            if (serviceName == null) {
                throw new IllegalArgumentException("Argument \"service_name\" is marked as non-null but was passed a null value.");
            }
            __result.arguments.put("service_name", serviceName);
        } else {
            throw new IllegalArgumentException("Required argument \"service_name\" is missing and does not have an android:defaultValue");
        }
        if (bundle.containsKey("email_address")) {
            String emailAddress;
            emailAddress = bundle.getString("email_address");
            if (emailAddress == null) {
                throw new IllegalArgumentException("Argument \"email_address\" is marked as non-null but was passed a null value.");
            }
            __result.arguments.put("email_address", emailAddress);
        } else {
            throw new IllegalArgumentException("Required argument \"email_address\" is missing and does not have an android:defaultValue");
        }
        return __result;
    }

    /**
     * Applies the same checks and order as fromBundle, but reads from a SavedStateHandle, so no
     * class loader step is needed.
     */
    @NonNull
    @SuppressWarnings("unchecked")
    public static eFragmentSMAccountAuthorizeArgs fromSavedStateHandle(
            @NonNull SavedStateHandle savedStateHandle) {
        eFragmentSMAccountAuthorizeArgs __result = new eFragmentSMAccountAuthorizeArgs();
        if (savedStateHandle.contains("service_name")) {
            String serviceName;
            serviceName = savedStateHandle.get("service_name");
            if (serviceName == null) {
                throw new IllegalArgumentException("Argument \"service_name\" is marked as non-null but was passed a null value.");
            }
            __result.arguments.put("service_name", serviceName);
        } else {
            throw new IllegalArgumentException("Required argument \"service_name\" is missing and does not have an android:defaultValue");
        }
        if (savedStateHandle.contains("email_address")) {
            String emailAddress;
            emailAddress = savedStateHandle.get("email_address");
            if (emailAddress == null) {
                throw new IllegalArgumentException("Argument \"email_address\" is marked as non-null but was passed a null value.");
            }
            __result.arguments.put("email_address", emailAddress);
        } else {
            throw new IllegalArgumentException("Required argument \"email_address\" is missing and does not have an android:defaultValue");
        }
        return __result;
    }

    /**
     * Casts whatever the map holds for the key. It returns null only if the key is absent, which
     * the factories and the Builder do not allow.
     */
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

    /**
     * Writes each present key back as a string under the same name, so calling fromBundle on the
     * result yields an equal instance.
     */
    @SuppressWarnings("unchecked")
    @NonNull
    public Bundle toBundle() {
        Bundle __result = new Bundle();
        if (arguments.containsKey("service_name")) {
            String serviceName = (String) arguments.get("service_name");
            __result.putString("service_name", serviceName);
        }
        if (arguments.containsKey("email_address")) {
            String emailAddress = (String) arguments.get("email_address");
            __result.putString("email_address", emailAddress);
        }
        return __result;
    }

    /**
     * Mirrors toBundle for a new SavedStateHandle, which fromSavedStateHandle can read again.
     */
    @SuppressWarnings("unchecked")
    @NonNull
    public SavedStateHandle toSavedStateHandle() {
        SavedStateHandle __result = new SavedStateHandle();
        if (arguments.containsKey("service_name")) {
            String serviceName = (String) arguments.get("service_name");
            __result.set("service_name", serviceName);
        }
        if (arguments.containsKey("email_address")) {
            String emailAddress = (String) arguments.get("email_address");
            __result.set("email_address", emailAddress);
        }
        return __result;
    }

    /**
     * Two instances are equal when they hold the same set of keys and equal values for each.
     * Comparing key presence first keeps an absent key distinct from a key mapped to null.
     */
    @SuppressWarnings("unchecked")
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        eFragmentSMAccountAuthorizeArgs that = (eFragmentSMAccountAuthorizeArgs) object;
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
        return true;
    }

    @Override
    public int hashCode() {
        int result = 1;
        // Combines the two values with multiplier 31, starting from 1. With both values null this
        // gives 31 * 1 + 0 = 31, then 31 * 31 + 0 = 961. It reads the same values as equals, so
        // the two stay consistent.
        result = 31 * result + (getServiceName() != null ? getServiceName().hashCode() : 0);
        result = 31 * result + (getEmailAddress() != null ? getEmailAddress().hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "eFragmentSMAccountAuthorizeArgs{"
                + "serviceName=" + getServiceName()
                + ", emailAddress=" + getEmailAddress()
                + "}";
    }

    /**
     * Mutable builder over its own map, used to create new arguments or to adjust a copy of
     * received ones.
     */
    public static final class Builder {
        private final HashMap arguments = new HashMap();

        /**
         * Copies the original's map, so setters on this builder leave the original unchanged.
         */
        public Builder(eFragmentSMAccountAuthorizeArgs original) {
            this.arguments.putAll(original.arguments);
        }

        /**
         * Both values are required: the service name is checked and stored before the email
         * address is checked.
         */
        public Builder(@NonNull String serviceName, @NonNull String emailAddress) {
            if (serviceName == null) {
                throw new IllegalArgumentException("Argument \"service_name\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("service_name", serviceName);
            if (emailAddress == null) {
                throw new IllegalArgumentException("Argument \"email_address\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("email_address", emailAddress);
        }

        @NonNull
        public eFragmentSMAccountAuthorizeArgs build() {
            // The new instance copies the map, so the same builder can keep changing and build
            // again without altering earlier results.
            eFragmentSMAccountAuthorizeArgs result = new eFragmentSMAccountAuthorizeArgs(arguments);
            return result;
        }

        /**
         * Replaces the stored service name and returns this builder so calls can be chained. Null
         * is rejected as in the constructor.
         */
        @NonNull
        public Builder setServiceName(@NonNull String serviceName) {
            if (serviceName == null) {
                throw new IllegalArgumentException("Argument \"service_name\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("service_name", serviceName);
            return this;
        }

        @NonNull
        public Builder setEmailAddress(@NonNull String emailAddress) {
            if (emailAddress == null) {
                throw new IllegalArgumentException("Argument \"email_address\" is marked as non-null but was passed a null value.");
            }
            this.arguments.put("email_address", emailAddress);
            return this;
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
    }
}
