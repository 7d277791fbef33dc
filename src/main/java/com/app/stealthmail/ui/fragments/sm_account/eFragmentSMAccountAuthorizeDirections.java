/*
 * Exposes the graph-wide action to the email compose screen for the account-authorize screen by
 * delegating to the email-send graph's shared directions.
 */
package com.app.stealthmail.ui.fragments.sm_account;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.app.stealthmail.NavGraphEmailSendDirections;

public class eFragmentSMAccountAuthorizeDirections {
    private eFragmentSMAccountAuthorizeDirections() {
    }

    @NonNull
    public static NavDirections actionGlobalEmailSendCompose() {
        return NavGraphEmailSendDirections.actionGlobalEmailSendCompose();
    }
}
