/*
 * Tracks one email send operation by its id and turns the update events of that operation and its
 * sub operations into LiveData that the sender screen observes. InitOperationId must run before
 * Init, because Init returns false while the id is still unset. Init then fills the sender
 * LiveData from the operation found through the email control and replays its current root state.
 * After that, OnEvent passes each event to a typed handler, which drops updates meant for other
 * operation ids and maps the state to ProcessingNotify text, to stateLiveData, or to both.
 * Clearing the view model destroys the operation.
 */
package com.app.stealthmail.ui.activities.email.email_sender

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.app.stealthmail.api.controls.email.email_send.operations.eOperationEmailSend
import com.app.stealthmail.api.controls.email.email_send.operations.sub_operations.eOperationEmailSendConnectionCheck
import com.app.stealthmail.api.controls.email.email_send.operations.sub_operations.eOperationEmailSendConnectionCheckStateUpdate
import com.app.stealthmail.api.controls.email.email_send.operations.sub_operations.eOperationEmailSendContentSet
import com.app.stealthmail.api.controls.email.email_send.operations.sub_operations.eOperationEmailSendContentSetStateUpdate
import com.app.stealthmail.api.controls.email.email_send.operations.sub_operations.eOperationEmailSendRecipientsSet
import com.app.stealthmail.api.controls.email.email_send.operations.sub_operations.eOperationEmailSendRecipientsSetStateUpdate
import com.app.stealthmail.api.controls.email.email_send.operations.sub_operations.eOperationEmailSendSMAccountPrepare
import com.app.stealthmail.api.controls.email.email_send.operations.sub_operations.eOperationEmailSendSMAccountPrepareStateUpdate
import com.app.stealthmail.api.controls.email.email_send.operations.sub_operations.eOperationEmailSendSending
import com.app.stealthmail.api.controls.email.email_send.operations.sub_operations.eOperationEmailSendSendingStateUpdate
import com.app.stealthmail.api.controls.email.email_send.types.eOperationEmailSendOperationId
import com.app.stealthmail.api.controls.email.email_send.types.eOperationEmailSendSenderInfo
import com.app.stealthmail.api.controls.email.email_send.types.eOperationEmailSendStateUpdate
import com.app.stealthmail.api.controls.localization.eLczTokens
import com.app.stealthmail.api.eLog
import com.app.stealthmail.api.operation.eOperation
import com.app.stealthmail.eCore
import com.app.stealthmail.events.ui.eEventType
import com.app.stealthmail.events.ui.ePayload
import com.app.stealthmail.ui.view_models.generic.eMutableLiveData
import com.app.stealthmail.ui.view_models.generic.eViewModelActivityWithAuthorization
import com.app.stealthmail.utils.eUtilsConst
import com.app.stealthmail.utils.eUtilsUiThread

/**
 * The event types passed to the base class are the ones OnEvent dispatches below; any other event
 * falls through to super.OnEvent.
 */
class eViewModelActivityEmailSender : eViewModelActivityWithAuthorization(
	eEventType.EMAIL_SEND_STATE_UPDATE,
	eEventType.EMAIL_SEND_SENDER_INFO_UPDATE,
	eEventType.EMAIL_SEND_SM_ACCOUNT_PREPARE_STATE_UPDATE,
	eEventType.EMAIL_SEND_CONNECTION_CHECK_STATE_UPDATE,
	eEventType.EMAIL_SEND_RECIPIENTS_SET_STATE_UPDATE,
	eEventType.EMAIL_SEND_CONTENT_SET_STATE_UPDATE,
	eEventType.EMAIL_SEND_SENDING_STATE_UPDATE,

	eEventType.SM_ACCOUNT_UNLOCKED
) {
	companion object {
		private const val TAG = "eViewModelActivityEmailSender"
	}

	/**
	 * State used as trigger point on which UI finds out that a particular modal
	 * needs to be shown or hidden.
	 * */
	enum class eState {
		/**
		 * OPEN is only the initial value of stateLiveData; no handler here sets it again.
		 */
		OPEN,

		ACCOUNT_CHOOSE,
		SM_ACCOUNT_CHOOSE,

		/**
		 * COMPOSE, ACCOUNT_CHOOSE, SM_ACCOUNT_CHOOSE, EXTRA_LOCK, COMPLETE and STOPPED come from
		 * root states, RECONNECTING from the account prepare step and RECIPIENTS_ADD_EXTERNAL from
		 * the recipients step.
		 */
		COMPOSE,
		RECIPIENTS_ADD_EXTERNAL,
		EXTRA_LOCK,
		RECONNECTING,

		COMPLETE,
		STOPPED
	}

	/**
	 * @var operationId Identifier of the email send operation, -1 while unset.
	 * */
	private var	operationId : Int = -1

	/**
	 * Set in Init and again on each sender info event, both times from the operation's own
	 * emailAddress.
	 */
	private val emailAddressLiveData: eMutableLiveData<String> = eMutableLiveData()
	/**
	 * Each Observe method only registers the observer on its LiveData for the owner's lifecycle,
	 * so the LiveData stay private and writable only here.
	 */
	fun ObserveEmailAddress(
		_owner: LifecycleOwner,
		_observer: Observer<String>
	) {
		emailAddressLiveData.observe(
			_owner,
			_observer
		)
	}

	/**
	 * Holds the operation's serviceId as it stands, not a looked up name.
	 */
	private val serviceNameLiveData: eMutableLiveData<String> = eMutableLiveData()
	fun ObserveServiceName(
		_owner: LifecycleOwner,
		_observer: Observer<String>
	) {
		serviceNameLiveData.observe(
			_owner,
			_observer
		)
	}

	/**
	 * Holds the localized text of operation.type, produced once in Init by Lcz().
	 */
	private val typeLiveData: eMutableLiveData<String> = eMutableLiveData()
	fun ObserveType(
		_owner: LifecycleOwner,
		_observer: Observer<String>
	) {
		typeLiveData.observe(
			_owner,
			_observer
		)
	}

	/**
	 * Observers see OPEN until the first root or sub operation state maps to a modal.
	 */
	private val stateLiveData: eMutableLiveData<eState> = eMutableLiveData(eState.OPEN)
	fun ObserveState(
		_owner: LifecycleOwner,
		_observer: Observer<eState>
	) {
		stateLiveData.observe(
			_owner,
			_observer
		)
	}

	/**
	 * Starts false and is set true only by SM_ACCOUNT_UNLOCKED for this operation; nothing in this
	 * class sets it back to false.
	 */
	private val unlockLiveData: eMutableLiveData<Boolean> = eMutableLiveData(false)
	fun ObserveUnlockSMAccount(
		_owner: LifecycleOwner,
		_observer: Observer<Boolean>
	) {
		unlockLiveData.observe(
			_owner,
			_observer
		)
	}

	/**
	 * Besides storing the id, copies the subOperationId of an account prepare step that is already
	 * running into the inherited authorization id and its LiveData, so observers get it even
	 * without a later SM_ACCOUNT_AUTHORIZATION_SUB_OPERATION_STARTED event. If no operation is
	 * found, only the id is stored.
	 */
	fun InitOperationId(_operationId: Int) {
		eLog.DEBUG(TAG, "[InitOperationId] _operationId/${_operationId}")

		operationId = _operationId

		eCore.Get().EmailControl().EmailSenderFind(operationId)?.let { operation ->
			val subOperation: eOperation? = operation.SubOperation()
			if (subOperation is eOperationEmailSendSMAccountPrepare) {
				authorizationOperationId = subOperation.subOperationId
				authorizationOperationIdLiveData.value = authorizationOperationId
			}
		}
	}

	override fun Init(): Boolean {
		eLog.DEBUG(TAG, "[Init]")

		// super.Init() runs first and short-circuits, so the id check and lookup are skipped when
		// the base fails; an id still at -1 also ends in false.
		if (super.Init() && eUtilsConst.IsValidId(operationId))
			eCore.Get().EmailControl().EmailSenderFind(operationId)?.let { operation ->
				emailAddressLiveData.value = operation.emailAddress
				serviceNameLiveData.value = operation.serviceId
				typeLiveData.value = operation.type.Lcz()

				// The current root state goes through the same mapping as live events, but it is
				// posted to the UI thread so it runs after Init returns instead of inside it.
				eUtilsUiThread.Post {
					OnOperationRootStateUpdate(operation.State())
				}

				// let is inline, so this return leaves Init itself with true.
				return true
			}

		// Reached when the base init fails, the id is invalid, or no operation exists for the id.
		eLog.DEBUG(TAG, "[Init] false")
		return false
	}

	/**
	 * Does nothing if the operation can no longer be found.
	 */
	fun ResetToEdit() {
		eCore.Get().EmailControl().EmailSenderFind(operationId)?.ResetToEdit()
	}

	fun ResetEmailAccount() {
		// Passing null clears the chosen email account on the operation; this is a no-op when the
		// operation is gone.
		eCore.Get().EmailControl().EmailSenderFind(operationId)?.EmailAccountSet(null)
	}

	override fun onCleared() {
		// The operation's lifetime is bound to this view model, so the operation is destroyed
		// before the base cleanup runs.
		eCore.Get().EmailControl().EmailSenderDestroy(operationId)
		super.onCleared()
	}

	override fun OnEvent(
		_event: eEventType,
		_payload: ePayload?
	) {
		// Each handled event must carry a payload of the type named in its branch; a null payload
		// throws at the !! and a mismatched one fails in Cast.
		when (_event) {
			eEventType.EMAIL_SEND_STATE_UPDATE -> OnEventOperationEmailSendStateUpdate(
				_payload!!.Cast<eOperationEmailSendStateUpdate>()
			)

			eEventType.EMAIL_SEND_SENDER_INFO_UPDATE -> OnEventOperationEmailSendSenderInfoUpdate(
				_payload!!.Cast<eOperationEmailSendSenderInfo>()
			)

			eEventType.EMAIL_SEND_SM_ACCOUNT_PREPARE_STATE_UPDATE -> OnEventOperationEmailSendSMAccountPrepareStateUpdate(
				_payload!!.Cast<eOperationEmailSendSMAccountPrepareStateUpdate>()
			)

			eEventType.EMAIL_SEND_CONNECTION_CHECK_STATE_UPDATE -> OnEventOperationEmailSendConnectionCheckStateUpdate(
				_payload!!.Cast<eOperationEmailSendConnectionCheckStateUpdate>()
			)

			eEventType.EMAIL_SEND_RECIPIENTS_SET_STATE_UPDATE -> OnEventOperationEmailSendRecipientsSetStateUpdate(
				_payload!!.Cast<eOperationEmailSendRecipientsSetStateUpdate>()
			)

			eEventType.EMAIL_SEND_CONTENT_SET_STATE_UPDATE -> OnEventOperationEmailSendContentSetStateUpdate(
				_payload!!.Cast<eOperationEmailSendContentSetStateUpdate>()
			)

			eEventType.EMAIL_SEND_SENDING_STATE_UPDATE -> OnEventOperationEmailSendSendingStateUpdate(
				_payload!!.Cast<eOperationEmailSendSendingStateUpdate>()
			)

			eEventType.SM_ACCOUNT_UNLOCKED -> OnEventSMAccountUnlocked(
				_payload!!.Cast<eOperationEmailSendOperationId>()
			)

			else -> super.OnEvent(
				_event,
				_payload
			)
		}
	}

	/**
	 * @brief State update of the email send operation whose Id is set on this view model.
	 * */
	private fun OnEventOperationEmailSendStateUpdate(_event: eOperationEmailSendStateUpdate) {
		// Filters by id, so for example with operationId 5 an update for operation 7 is dropped;
		// the other sub operation handlers below use the same check.
		if (operationId == _event.operationId)
			OnOperationRootStateUpdate(_event.state)
	}

	private fun OnEventOperationEmailSendSenderInfoUpdate(_event: eOperationEmailSendSenderInfo) {
		// Unlike the other handlers, this one does not compare an operation id. It reads the sender
		// info from this view model's own operation instead of the event payload.
		eLog.DEBUG(TAG, "[OnEventOperationEmailSendSenderInfoUpdate] emailAddress/${_event.emailAddress}, serviceId/${_event.serviceId}")

		eCore.Get().EmailControl().EmailSenderFind(operationId)?.let { operation ->
			emailAddressLiveData.value = operation.emailAddress
			serviceNameLiveData.value = operation.serviceId
		}
	}

	private fun OnEventOperationEmailSendSMAccountPrepareStateUpdate(_event: eOperationEmailSendSMAccountPrepareStateUpdate) {
		if (operationId == _event.operationId)
			OnOperationSMAccountPrepareStateUpdate(_event.state)
	}

	private fun OnEventOperationEmailSendConnectionCheckStateUpdate(_event: eOperationEmailSendConnectionCheckStateUpdate) {
		if (operationId == _event.operationId)
			OnOperationConnectionCheckStateUpdate(_event.state)
	}

	private fun OnEventOperationEmailSendRecipientsSetStateUpdate(_event: eOperationEmailSendRecipientsSetStateUpdate) {
		if (operationId == _event.operationId)
			OnOperationRecipientsSetStateUpdate(_event.state)
	}

	private fun OnEventOperationEmailSendContentSetStateUpdate(_event: eOperationEmailSendContentSetStateUpdate) {
		if (operationId == _event.operationId)
			OnOperationContentSetStateUpdate(_event.state)
	}

	private fun OnEventOperationEmailSendSendingStateUpdate(_event: eOperationEmailSendSendingStateUpdate) {
		if (operationId == _event.operationId)
			OnOperationSendingStateUpdate(_event.state)
	}

	private fun OnEventSMAccountUnlocked(_event: eOperationEmailSendOperationId) {
		// The unlock payload is read only for its operationId, with the same filtering as the
		// state updates.
		if (operationId == _event.operationId)
			unlockLiveData.value = true
	}

	/**
	 * @brief State receiver of the root email send operation. Maps the root operation states
	 * to progress notifications and to the UI state, so that modals get shown or hidden.
	 * */
	private fun OnOperationRootStateUpdate(_state: eOperationEmailSend.eState) {
		eLog.DEBUG(TAG, "[OnOperationRootStateUpdate] _state/$_state")

		// SM_ACCOUNT_CHECK_START and SENDING_START only change the progress text and leave
		// stateLiveData alone. States that open a modal call ProcessingNotify with null first and
		// then set stateLiveData. COMPLETE shows the completion text and also sets COMPLETE. Other
		// root states are ignored.
		when (_state) {
			eOperationEmailSend.eState.SM_ACCOUNT_CHECK_START -> {
				ProcessingNotify(
					eLczTokens.RDAccount.INITIALIZING.Get()
				)
			}

			eOperationEmailSend.eState.CHOOSE_EMAIL_ACCOUNT_START -> {
				ProcessingNotify(
					null
				)

				stateLiveData.value = eState.ACCOUNT_CHOOSE
			}

			eOperationEmailSend.eState.CHOOSE_SM_ACCOUNT_START -> {
				ProcessingNotify(
					null
				)

				stateLiveData.value = eState.SM_ACCOUNT_CHOOSE
			}

			eOperationEmailSend.eState.COMPOSE_START -> {
				ProcessingNotify(
					null
				)

				stateLiveData.value = eState.COMPOSE
			}

			eOperationEmailSend.eState.STOPPED -> {
				ProcessingNotify(
					null
				)

				stateLiveData.value = eState.STOPPED
			}

			eOperationEmailSend.eState.SENDING_START -> {
				ProcessingNotify(
					eLczTokens.Email.EMAIL_SEND_SENDING_STATE_SENDING_START.Get()
				)
			}

			eOperationEmailSend.eState.SM_ACCOUNT_LOCKED -> {
				ProcessingNotify(
					null
				)

				stateLiveData.value = eState.EXTRA_LOCK
			}

			eOperationEmailSend.eState.COMPLETE -> {
				ProcessingNotify(
					eLczTokens.Email.EMAIL_SEND_SENDING_STATE_COMPLETE.Get()
				)

				stateLiveData.value = eState.COMPLETE
			}

			else -> {
				// no need to handle
			}
		}
	}

	/**
	 * @brief State of the sub operation of authorization and account - prepare to use by email
	 * sending.
	 * */
	private fun OnOperationSMAccountPrepareStateUpdate(_state: eOperationEmailSendSMAccountPrepare.eState) {
		eLog.DEBUG(
			TAG,
			"[OnOperationSMAccountCheckStateUpdate] _state/$_state"
		)

		when (_state) {
			// Repeats the sub operation id capture from InitOperationId for an authorization that
			// starts while the view model is live, and shows the initializing text.
			eOperationEmailSendSMAccountPrepare.eState.SM_ACCOUNT_AUTHORIZATION_SUB_OPERATION_STARTED -> {
				eCore.Get().EmailControl().EmailSenderFind(operationId)?.let { operation ->
					ProcessingNotify(eLczTokens.RDAccount.INITIALIZING.Get())

					val subOperation: eOperation? = operation.SubOperation()
					if (subOperation is eOperationEmailSendSMAccountPrepare) {
						authorizationOperationId = subOperation.subOperationId
						authorizationOperationIdLiveData.value = authorizationOperationId
					}
				}
			}

			// The only sub operation state that both updates the text and changes stateLiveData,
			// which triggers the reconnecting modal.
			eOperationEmailSendSMAccountPrepare.eState.RECONNECTING -> {
				ProcessingNotify(eLczTokens.RDAccount.TITLE_RECONNECTING.Get())
				stateLiveData.value = eState.RECONNECTING
			}

			// A failed authorization only calls ProcessingNotify with null; stateLiveData is left
			// unchanged.
			eOperationEmailSendSMAccountPrepare.eState.FAIL_SM_ACCOUNT_AUTHORIZATION -> {
				ProcessingNotify(
					null
				)
			}

			else -> {
				// no need to handle
			}
		}
	}

	private fun OnOperationConnectionCheckStateUpdate(_state: eOperationEmailSendConnectionCheck.eState) {
		eLog.DEBUG(
			TAG,
			"[OnOperationConnectionCheckStateUpdate] _state/$_state"
		)

		when (_state) {
			eOperationEmailSendConnectionCheck.eState.EMAIL_ACCOUNT_CONNECTION_CHECK -> {
				ProcessingNotify(
					eLczTokens.Email.EMAIL_SEND_SENDING_STATE_SMTP_CONNECTION_CHECK.Get()
				)
			}

			// Failure branches pass false as a second argument to ProcessingNotify, and none of
			// the progress branches do.
			eOperationEmailSendConnectionCheck.eState.FAIL_SMTP_CONNECTION -> {
				ProcessingNotify(
					eLczTokens.Email.EMAIL_SEND_SENDING_SMTP_CONNECTION_FAIL.Get(),
					false
				)
			}

			else -> {
				// no need to handle
			}
		}
	}

	private fun OnOperationRecipientsSetStateUpdate(_state: eOperationEmailSendRecipientsSet.eState) {
		eLog.DEBUG(
			TAG,
			"[OnOperationRecipientsSetStateUpdate] _state/$_state"
		)

		when (_state) {
			// The set-recipients, processing and processed states all show the same set-addresses
			// text, so the message stays the same while the step moves through them.
			eOperationEmailSendRecipientsSet.eState.NATIVE_OPERATION_SET_RECIPIENTS -> {
				ProcessingNotify(
					eLczTokens.Email.EMAIL_SEND_SENDING_STATE_API_SENDER_SET_ADDRESSES.Get()
				)
			}

			eOperationEmailSendRecipientsSet.eState.EMAIL_RECIPIENTS_PROCESSED_WITH_ERROR -> {
				ProcessingNotify(
					null
				)
			}

			// The only recipients state that changes stateLiveData, asking the UI to add external
			// users before sending goes on.
			eOperationEmailSendRecipientsSet.eState.EMAIL_RECIPIENTS_REQUIRE_EXTERNAL_USER_ADD -> {
				ProcessingNotify(
					null
				)

				stateLiveData.value = eState.RECIPIENTS_ADD_EXTERNAL
			}

			eOperationEmailSendRecipientsSet.eState.NATIVE_OPERATION_SET_RECIPIENTS_PROCESSING -> {
				ProcessingNotify(
					eLczTokens.Email.EMAIL_SEND_SENDING_STATE_API_SENDER_SET_ADDRESSES.Get()
				)
			}

			eOperationEmailSendRecipientsSet.eState.EMAIL_RECIPIENTS_PROCESSED -> {
				ProcessingNotify(
					eLczTokens.Email.EMAIL_SEND_SENDING_STATE_API_SENDER_SET_ADDRESSES.Get()
				)
			}

			eOperationEmailSendRecipientsSet.eState.FAIL_ADD_EMAIL_RECIPIENTS -> {
				ProcessingNotify(
					eLczTokens.Email.EMAIL_SEND_ADDRESSEE_SETUP_FAIL.Get(),
					false
				)
			}

			else -> {
				// no need to handle
			}
		}
	}

	private fun OnOperationContentSetStateUpdate(_state: eOperationEmailSendContentSet.eState) {
		eLog.DEBUG(
			TAG,
			"[OnOperationContentSetStateUpdate] _state/$_state"
		)

		when (_state) {
			// Each content step (subject, attachments, body) shows its own progress text; no
			// content state changes stateLiveData.
			eOperationEmailSendContentSet.eState.NATIVE_OPERATION_SET_SUBJECT -> {
				ProcessingNotify(
					eLczTokens.Email.EMAIL_SEND_SENDING_STATE_API_SENDER_SET_SUBJECT.Get()
				)
			}

			eOperationEmailSendContentSet.eState.NATIVE_OPERATION_SET_ATTACHMENTS -> {
				ProcessingNotify(
					eLczTokens.Email.EMAIL_SEND_SENDING_STATE_API_SENDER_SET_ATTACHMENTS.Get()
				)
			}

			eOperationEmailSendContentSet.eState.NATIVE_OPERATION_SET_BODY -> {
				ProcessingNotify(
					eLczTokens.Email.EMAIL_SEND_SENDING_STATE_API_SENDER_SET_BODY.Get()
				)
			}

			else -> {
				// no need to handle
			}
		}
	}

	private fun OnOperationSendingStateUpdate(_state: eOperationEmailSendSending.eState) {
		eLog.DEBUG(
			TAG,
			"[OnOperationSendingStateUpdate] _state/$_state"
		)

		// All four sending sub-states show the same sending-start text as the root SENDING_START,
		// so the message does not change between uploading and sending.
		when (_state) {
			eOperationEmailSendSending.eState.SENDING_UPLOADING_ATTACHMENTS -> {
				ProcessingNotify(
					eLczTokens.Email.EMAIL_SEND_SENDING_STATE_SENDING_START.Get()
				)
			}

			eOperationEmailSendSending.eState.SENDING_UPLOADING_CONTENT -> {
				ProcessingNotify(
					eLczTokens.Email.EMAIL_SEND_SENDING_STATE_SENDING_START.Get()
				)
			}

			eOperationEmailSendSending.eState.SENDING_DELAY_RECALL_SETUP -> {
				ProcessingNotify(
					eLczTokens.Email.EMAIL_SEND_SENDING_STATE_SENDING_START.Get()
				)
			}

			eOperationEmailSendSending.eState.SENDING_EMAIL_SENDING -> {
				ProcessingNotify(
					eLczTokens.Email.EMAIL_SEND_SENDING_STATE_SENDING_START.Get()
				)
			}

			else -> {
				// no need to handle
			}
		}
	}
}
