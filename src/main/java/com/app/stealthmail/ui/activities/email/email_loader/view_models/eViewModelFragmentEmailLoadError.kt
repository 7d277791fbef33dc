/*
 * Builds the error message shown when an email load operation fails, picking one localized text
 * from the state of the load operation and of its current sub-operation. Arguments stores the
 * operation id from the bundle. Init looks the operation up in the core email control once and
 * writes the link and the chosen text into two live data fields, which the fragment reads through
 * ObserveLink and ObserveErrorText. Init runs its checks in a fixed order, and each later match
 * overwrites the text set by an earlier one, so the last matching case decides what the user sees.
 */
package com.app.stealthmail.ui.activities.email.email_loader.view_models

import android.os.Bundle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.app.stealthmail.api.controls.email.email_loader.enums.eEmailApiLoaderFailReason
import com.app.stealthmail.api.controls.email.email_loader.operation.eOperationEmailLoad
import com.app.stealthmail.api.controls.email.email_loader.operation.sub_operations.eOperationEmailLoadConnectionCheck
import com.app.stealthmail.api.controls.email.email_loader.operation.sub_operations.eOperationEmailLoadLinkCheck
import com.app.stealthmail.api.controls.email.email_loader.operation.sub_operations.eOperationEmailLoadSMAccountPrepare
import com.app.stealthmail.api.controls.localization.eLczTokens
import com.app.stealthmail.eCore
import com.app.stealthmail.ui.view_models.generic.eMutableLiveData
import com.app.stealthmail.ui.view_models.generic.eViewModelFragment
import com.app.stealthmail.utils.eUtilsConst

class eViewModelFragmentEmailLoadError : eViewModelFragment() {

    companion object {

        private const val TAG = "eViewModelFragmentEmailLoadError"

    }

///////////////////////////////////////////////////////////////////////////////////////////////////
// DATA

    private val linkLiveData = eMutableLiveData<String?>(null)
    /**
     * Stays null when no case in Init matches, for instance when the operation id is rejected or
     * no operation with that id is found.
     */
    private val errorTextLiveData = eMutableLiveData<String?>(null)

///////////////////////////////////////////////////////////////////////////////////////////////////
// COMMON - ARGUMENT

    private var operationId = -1

///////////////////////////////////////////////////////////////////////////////////////////////////
// COMMON - LIFECYCLE

    override fun Arguments(_args : Bundle?) {

        super.Arguments(_args)

        if (_args != null) {

            // Uses the key "operation_id" with -1 as the default, so a missing bundle or a missing
            // key leaves the same -1 the field starts with.
            operationId = _args.getInt(
                "operation_id",
                -1
            )

        }

    }

    override fun Init() {

        super.Init()

        // Init reads the id stored by Arguments; if IsValidId rejects it or EmailLoaderFind
        // returns null, both the link and the error text keep their null values.
        if (eUtilsConst.IsValidId(operationId)) {

            val emailLoad = eCore.Get().EmailControl().EmailLoaderFind(operationId)

            if (emailLoad != null) {

                linkLiveData.value = emailLoad.link

                // Only the two native-operation failure states are matched by name; every other
                // state, including states that are not failures, falls to the sub-operation
                // branch.
                when (emailLoad.State()) {

                    // <editor-fold desc="NATIVE OPERATION ERROR">

                    eOperationEmailLoad.eState.FAIL_NATIVE_OPERATION_START -> {

                        errorTextLiveData.value =
                            emailLoad.NativeOperationStartResult().Lcz()

                    }

                    eOperationEmailLoad.eState.FAIL_NATIVE_OPERATION_PROCESSING -> {

                        when (emailLoad.NativeOperationFailReason()) {

                            eEmailApiLoaderFailReason.UNDEFINED -> {

                                // A processing failure must carry a reason; reaching this branch
                                // with UNDEFINED makes Init throw instead of showing an empty
                                // text.
                                throw IllegalArgumentException(
                                    "native operation fail reason must be initialized"
                                )

                            }

                            eEmailApiLoaderFailReason.FAIL_LINK_NOT_FOUND_IN_EMAIL_ACCOUNT -> {

                                errorTextLiveData.value =
                                    eLczTokens.Email.OPEN_FAIL_DESC.Get()

                            }

                            eEmailApiLoaderFailReason.FAIL_BY_SERVICE -> {

                                errorTextLiveData.value =
                                    emailLoad.NativeOperationServiceFailReason().Lcz()

                            }

                            else -> { }

                        }

                    }

                    // </editor-fold>

                    // <editor-fold desc="SUB OPERATIONS ERROR">

                    else -> {

                        // In this branch only a link-check sub-operation in FAIL_LINK_NOT_VALID
                        // sets a text; connection and account-preparation failures are handled
                        // after the when.
                        val eOperationEmailLoadSubOperation = emailLoad.SubOperation()

                        if (eOperationEmailLoadSubOperation is eOperationEmailLoadLinkCheck) {

                            when (eOperationEmailLoadSubOperation.state) {

                                eOperationEmailLoadLinkCheck.eState.FAIL_LINK_NOT_VALID -> {

                                    errorTextLiveData.value =
                                        eLczTokens.Email.EMAIL_LOADER_LINK_NOT_VALID.Get()

                                }

                                else -> { }

                            }

                        }

                        // Checked after the link check, so a recalled email shows the recall
                        // message even when the link check also failed.
                        if (emailLoad.IsRecalled()) {

                            errorTextLiveData.value = eLczTokens.Error
                                .LINK_OPEN_FAIL_SERVICE_RECALLED.Get()

                        }

                    }

                    // </editor-fold>

                }

                // <editor-fold desc="SUB OPERATIONS ERROR HANDLE">

                val eOperationSubOperation = emailLoad.SubOperation()

                // Runs for every state, including the two native failures above, so a connection
                // or account-authorization failure in the current sub-operation replaces any text
                // chosen earlier.
                if (eOperationSubOperation is eOperationEmailLoadConnectionCheck) {

                    if (eOperationSubOperation.State() ==
                        eOperationEmailLoadConnectionCheck.eState.FAIL_EMAIL_ACCOUNT_CONNECTION) {

                        errorTextLiveData.value =
                            eLczTokens.Email.EMAIL_LOADER_EMAIL_ACCOUNT_CONNECTION_ERROR_TITLE.Get()

                    }

                } else if (eOperationSubOperation is eOperationEmailLoadSMAccountPrepare) {

                    if (eOperationSubOperation.State() ==
                        eOperationEmailLoadSMAccountPrepare.eState.FAIL_SM_ACCOUNT_AUTHORIZATION) {

                        errorTextLiveData.value =
                            eLczTokens.Email.EMAIL_LOADER_SM_ACCOUNT_NOT_AUTHORIZED.Get()

                    }

                }

                // </editor-fold>

            }

        }

    }

///////////////////////////////////////////////////////////////////////////////////////////////////
// PUBLIC - OBSERVING

    fun ObserveLink(_owner : LifecycleOwner, _observer : Observer<String?>) {

        linkLiveData.observe(_owner, _observer)

    }

    fun ObserveErrorText(_owner: LifecycleOwner, _observer: Observer<String?>) {

        errorTextLiveData.observe(_owner, _observer)

    }

}
