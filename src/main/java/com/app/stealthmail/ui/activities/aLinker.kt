/*
 * Turns an incoming link intent into a target link, then opens the main activity with that link
 * and closes. This happens once the view model reports S_WORK and the core is initialized.
 * HandleIntent runs on creation and on every new intent, and it fills the shared link field.
 * OnStateUpdate reads that field whenever an observed state arrives. The link must be set before
 * an S_WORK update is observed; otherwise that update starts nothing.
 */
package com.app.stealthmail.ui.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View

import com.app.stealthmail.R
import com.app.stealthmail.api.eLog
import com.app.stealthmail.ui.activities.generic.eActivityGeneric
import com.app.stealthmail.ui.view_models.eViewModelLinker
import com.app.stealthmail.utils.eUtilsUiThread

class aLinker: eActivityGeneric<eViewModelLinker>(
	eViewModelLinker::class.java
)
{
	companion object
	{
		private
		const val TAG = "aLinker"
	}

	//==============================================================================================//

	private
	/**
	 * The target passed to the main activity. It stays null until HandleIntent accepts a link, and
	 * a rejected link leaves the previous value in place.
	 */
	var link: String? = null;

	//================================================================================================//

	override
	fun OnCreate(
		_savedInstanceState: Bundle?
	): View?
	{
		setContentView(
			R.layout.activity_splash
		);

		HandleIntent(
			intent
		);

		return null;
	}

	//================================================================================================//

	override
	fun onNewIntent(
		_intent: Intent?
	)
	{
		super.onNewIntent(
			_intent
		);

		HandleIntent(
			_intent
		);
	}

	//================================================================================================//

	override
	fun HasBody(): Boolean
	{
		return false;
	}

	//================================================================================================//

	override
	fun ConfigureViewModelObservers()
	{
		super.ConfigureViewModelObservers();

		GetViewModel().ObserveState(
			this,
		)
		{
			OnStateUpdate(
				it,
			);
		};
	}

	//==============================================================================================//
	//	private
	//==============================================================================================//

	private
	fun OnStateUpdate(
		_state: eViewModelLinker.eState,
	)
	{
		// A null link means no usable intent has been handled yet, so S_WORK alone does not start
		// the main activity.
		if(
			_state == eViewModelLinker.eState.S_WORK
			&&
			link != null
		)
		{
			// Deferred until the core is initialized. The link field is read only when this block
			// runs, so a newer intent can replace it first.
			eUtilsUiThread.PostWhenCoreInitialized(
				{
					eLog.DEBUG(
						TAG,
						"[HandleIntent] start main activity",
					);

					aMainActivity.Start(
						_context = this,
						_link = link
					);

					finish();
				},
			);
		}
	}

	//==============================================================================================//

	private
	fun HandleIntent(
		_intent: Intent?,
	)
	{
		eLog.DEBUG(
			TAG,
			"[HandleIntent]",
		);

		if( _intent == null )
		{
			finishAndRemoveTask();

			return;
		}

		eLog.DEBUG(
			TAG,
			"[HandleIntent] check data",
		);

		val
		data: Uri? = _intent.data;

		if( data == null )
		{
			finishAndRemoveTask();

			return;
		}

		eLog.DEBUG(
			TAG,
			"[HandleIntent] check link",
		);

		// An swc URI is kept whole. Any other URI supplies only its resource query parameter, so a
		// URI ending in ?resource=abc stores abc.
		if( data.scheme == "swc" )
		{
			link = data.toString();
		}
		else
		{
			val
			stealthMailLink: String? = data.getQueryParameter(
				"resource"
			);

			if( stealthMailLink != null )
			{
				eLog.DEBUG(
					TAG,
					"[HandleIntent] save link",
				);

				link = stealthMailLink;
			}
			else
			{
				// No link is saved here and the activity does not finish, so it stays open.
				eLog.ERROR(
					TAG,
					"[HandleIntent] invalid link/" + data
				);
			}
		}
	}
}
