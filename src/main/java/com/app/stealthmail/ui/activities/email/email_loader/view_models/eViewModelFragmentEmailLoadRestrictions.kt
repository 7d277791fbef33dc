/*
 * Reads the copy, reply and forward permissions of the email behind an email load operation and
 * exposes each one as a Boolean live data for the fragment. Arguments stores the operation id, and
 * Init resolves the operation, the email and its restrictions once, then writes all three flags
 * together.
 */
package com.app.stealthmail.ui.activities.email.email_loader.view_models

import android.os.Bundle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.app.stealthmail.api.eLog
import com.app.stealthmail.eCore
import com.app.stealthmail.ui.view_models.generic.eMutableLiveData
import com.app.stealthmail.ui.view_models.generic.eViewModelFragment
import com.app.stealthmail.utils.eUtilsConst

class eViewModelFragmentEmailLoadRestrictions : eViewModelFragment() {

///////////////////////////////////////////////////////////////////////////////////////////////////
// COMMON

    companion object {

        private const val TAG = "eViewModelFragmentEmailLoadRestrictions"

    }

///////////////////////////////////////////////////////////////////////////////////////////////////
// DATA

    private val copyRestrictionLiveData = eMutableLiveData(false)
    fun ObserveCopyRestriction(_owner : LifecycleOwner, _observer : Observer<Boolean>) {

        copyRestrictionLiveData.observe(_owner, _observer)
    }

    /**
     * As with the other two flags, true means the action is allowed, since Init stores
     * IsReplyAllowed() here; false is also the value before Init runs.
     */
    private val replyRestrictionLiveData = eMutableLiveData(false)
    fun ObserveReplyRestriction(_owner: LifecycleOwner, _observer: Observer<Boolean>) {

        replyRestrictionLiveData.observe(_owner, _observer)
    }

    private val forwardRestrictionLiveData = eMutableLiveData(false)
    fun ObserveForwardRestriction(_owner: LifecycleOwner, _observer: Observer<Boolean>) {

        forwardRestrictionLiveData.observe(_owner, _observer)
    }

///////////////////////////////////////////////////////////////////////////////////////////////////
// FRAGMENT INIT

    private var operationId = -1

    override fun Arguments(_args : Bundle?) {

        super.Arguments(_args)

        // A null bundle or a missing key leaves -1.
        operationId = _args?.getInt(
            "operation_id",
            -1
        ) ?: -1
    }

    override fun Init() {

        super.Init()

        // If the id is rejected, the loader is gone, or the email or its restrictions are null,
        // all three flags keep their false default, so the fragment sees every action as not
        // allowed.
        if (eUtilsConst.IsValidId(operationId)) {

            val eEmail = eCore.Get().EmailControl().EmailLoaderFind(operationId)?.Email()

            if (eEmail != null) {

                eEmail.Restrictions()?.let { eEmailRestrictions ->

                    eLog.DEBUG(TAG, "[Init]")

                    copyRestrictionLiveData.value = eEmailRestrictions.IsCopyAllowed()

                    replyRestrictionLiveData.value = eEmailRestrictions.IsReplyAllowed()

                    forwardRestrictionLiveData.value = eEmailRestrictions.IsForwardAllowed()

                }

            }

        }

    }

}
