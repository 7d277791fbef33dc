/*
 * Receives a redirect intent, passes its data URI as a string to the view model's RedirectURL, and
 * then closes. The first launch and every later intent go through the same handler, so each
 * delivery forwards at most one URI.
 */
package com.app.stealthmail.ui.activities

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.app.stealthmail.api.eLog
import com.app.stealthmail.ui.activities.generic.eActivityGeneric
import com.app.stealthmail.ui.view_models.eViewModelBrowserListener

class aBrowserListener: eActivityGeneric<eViewModelBrowserListener>(
	eViewModelBrowserListener::class.java
)
{
	companion object
	{
		private
		const val TAG = "aBrowserListener"
	}

	//================================================================================================//

	override
	fun OnCreate(
		_savedInstanceState: Bundle?
	): View?
	{
		eLog.DEBUG(
			TAG,
			"[OnCreate]"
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

		eLog.DEBUG(
			TAG,
			"[onNewIntent]"
		);

		HandleIntent(
			_intent
		);
	}

	//================================================================================================//
	//	private
	//================================================================================================//

	private
	fun HandleIntent(
		_intent: Intent?
	)
	{
		eLog.DEBUG(
			TAG,
			"[HandleIntent] redirect uri = " + _intent?.data
		)

		// A missing intent or missing data URI skips the forward without any error.
		_intent?.data?.also {

			GetViewModel().RedirectURL(
				it.toString(),
			);
		};

		// Finishes whether or not a URI arrived, so this screen never stays open after handling an
		// intent.
		finish();
	}
}
