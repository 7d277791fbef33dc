/*
 * Supplies the two navigation actions that lead away from the approve-code screen, to the
 * password-check and password-set destinations, each as a NavDirections carrying only a resource
 * action id and no arguments.
 */
package com.app.stealthmail.ui.fragments.sm_account;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.app.stealthmail.R;

public class eFragmentSMAccountAuthorizeApproveCodeDirections {
    /**
     * Private so the class serves only as a holder of the static factories.
     */
    private eFragmentSMAccountAuthorizeApproveCodeDirections() {
    }

    @NonNull
    public static NavDirections actionNavGraphSmAccountAuthorizeApproveCodeToNavGraphSmAccountAuthorizePasswordCheck() {
        return new ActionOnlyNavDirections(R.id.action_nav_graph_sm_account_authorize_approve_code_to_nav_graph_sm_account_authorize_password_check);
    }

    @NonNull
    public static NavDirections actionNavGraphSmAccountAuthorizeApproveCodeToNavGraphSmAccountAuthorizePasswordSet() {
        return new ActionOnlyNavDirections(R.id.action_nav_graph_sm_account_authorize_approve_code_to_nav_graph_sm_account_authorize_password_set);
    }
}
