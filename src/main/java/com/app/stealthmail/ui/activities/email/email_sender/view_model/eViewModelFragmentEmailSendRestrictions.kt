/*
 * Reads and edits the copy, reply and forward restriction flags of one send operation, and reports
 * whether it has attachments. Init loads the restriction mask and the attachment flag from the
 * operation found by the stored id. Each Restriction*Enable method changes one field on the
 * operation's restrictions object, then publishes the whole mask read back from that object, so
 * the screen follows the operation's state rather than a local copy.
 */
package com.app.stealthmail.ui.activities.email.email_sender.view_model

import android.os.Bundle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.app.stealthmail.api.controls.email.enums.eEmailRestrictionField
import com.app.stealthmail.eCore
import com.app.stealthmail.ui.view_models.generic.eMutableLiveData
import com.app.stealthmail.ui.view_models.generic.eViewModelFragment

class eViewModelFragmentEmailSendRestrictions : eViewModelFragment() {

    companion object{

        private const val TAG = "eViewModelFragmentEmailSendRestrictions"
    }

    private var operationId = -1

    /**
     * Holds the RESTRICTION_ALL mask until Init replaces it, and keeps it if no operation is
     * found.
     */
    private val restrictionsLiveData = eMutableLiveData(eEmailRestrictionField.RESTRICTION_ALL.IntMask())
    /**
     * False until Init reads HasAttachments from the operation.
     */
    private val attachmentsLiveData = eMutableLiveData(false)

    fun ObserveRestrictions(
        _owner: LifecycleOwner,
        _observer: Observer<Int>
    ){

        restrictionsLiveData.observe(
            _owner,
            _observer
        )
    }

    fun ObserveAttachments(
        _owner: LifecycleOwner,
        _observer: Observer<Boolean>
    ){

        attachmentsLiveData.observe(
            _owner,
            _observer
        )
    }

    override fun Arguments(_args: Bundle?) {
        super.Arguments(_args)

        operationId = _args?.getInt("operation_id", -1) ?: -1
    }

    override fun Init() {
        super.Init()

        eCore.Get().EmailControl()
            .EmailSenderFind(operationId)
            ?.let { emailSender ->

                restrictionsLiveData.setValue(emailSender.EmailRestrictions().Restrictions())
                attachmentsLiveData.setValue(emailSender.HasAttachments())
            }
    }

    /**
     * Both the change and the publish sit inside let, so when the operation or its restrictions
     * object is missing, the toggle does nothing and observers keep the old mask.
     */
    fun RestrictionCopyEnable(_on: Boolean){

        eCore.Get().EmailControl()
            .EmailSenderFind(operationId)
            ?.EmailRestrictions()
            ?.let { restrictions ->

                restrictions.Enable(
                    eEmailRestrictionField.RESTRICTION_COPY,
                    _on
                )

                // Reading the mask back after Enable means the value shown is the one the
                // operation holds, including any other bits it may have changed.
                restrictionsLiveData.setValue(restrictions.Restrictions())
            }
    }

    fun RestrictionReplyEnable(_on: Boolean){

        eCore.Get().EmailControl()
            .EmailSenderFind(operationId)
            ?.EmailRestrictions()
            ?.let { restrictions ->

                restrictions.Enable(
                    eEmailRestrictionField.RESTRICTION_REPLY,
                    _on
                )

                restrictionsLiveData.setValue(restrictions.Restrictions())
            }
    }

    fun RestrictionForwardEnable(_on: Boolean){

        eCore.Get().EmailControl()
            .EmailSenderFind(operationId)
            ?.EmailRestrictions()
            ?.let { restrictions ->

                restrictions.Enable(
                    eEmailRestrictionField.RESTRICTION_FORWARD,
                    _on
                )

                restrictionsLiveData.setValue(restrictions.Restrictions())
            }
    }
}
