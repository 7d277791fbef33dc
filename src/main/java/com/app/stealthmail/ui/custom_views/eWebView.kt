/*
 * Shows HTML in a WebView that runs JavaScript but blocks network loads, and hands the page's
 * content back to the app through a JavaScript bridge. After each finished load, the client
 * injects the bundled style.css and viewer.js, which are Base64-encoded in Kotlin and decoded in
 * the page with atob, and then adds a viewport tag. Navigation to any URL other than about:blank
 * is handed to an external activity instead of loading here. ExtractContent stores a listener and
 * calls the page's getHTML. The result arrives at the bridge object's OnHTMLLoaded and is posted
 * to the UI thread before the listener sees it.
 */
package com.app.stealthmail.ui.custom_views

import android.annotation.TargetApi
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.util.AttributeSet
import android.util.Base64
import android.webkit.JavascriptInterface
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.app.stealthmail.api.eLog
import com.app.stealthmail.utils.eUtilsUiThread
import java.io.IOException

/**
 *  WebView with extract content functionality
 *
 *
 */
class eWebView : WebView
{
	companion object
	{
		/** TAG constant **/
		private const val TAG = "eWebView"

		/** User agent **/
		private const val USER_AGENT =	"Mozilla/5.0 (Linux; Android 5.1.1; Nexus 5 Build/LMY48B; wv) AppleWebKit/537.36 (KHTML, like" +
										" Gecko) Version/4.0 Chrome/43.0.2357.65 Mobile Safari/537.36"
	}

	/** Listener **/
	private var listener : eWebViewEditable.eHTMLLoadListener? = null


    // -----------------------------------------------------------------------------------------
    //
	// Constructor
	//
    // -----------------------------------------------------------------------------------------

	constructor(_context : Context) : this(_context, null)
    // The shorter constructors only fill in defaults and chain down; only the four-argument one
    // runs init().
    constructor(_context : Context, attrs : AttributeSet?) : this(_context, attrs, 0)

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	constructor(_context : Context, attrs : AttributeSet?, defStyleAttr : Int) : this(_context, attrs, defStyleAttr, 0)

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(_context : Context, attrs : AttributeSet?, defStyleAttr : Int, defStyleRes : Int) :
			super(_context, attrs, defStyleAttr, defStyleRes)
    { init() }

	/**
	 *  Disabled copy actions
	 *
	 */
	fun CopyDisable()
	{
        // Returning true consumes every long press, so the WebView never starts text selection and
        // copy; nothing here undoes it.
        setOnLongClickListener { true }
    }

	// The bridge name registered here must match the window.eJSCallbackListener name used in
	// ExtractContent's script, or the extracted HTML never reaches Kotlin.
	private fun init()
	{
		/** Set user agent **/
		settings.userAgentString = USER_AGENT

		/** Enable JavaScript **/
		settings.javaScriptEnabled = true

		/** Block network loads **/
		settings.blockNetworkLoads = true

		/** Enable built-in zoom, hide zoom controls **/
		settings.builtInZoomControls = true
		settings.setDisplayZoomControls(false)

		/** Add functional javascript callback **/
		addJavascriptInterface(eJSCallbackListener(), "eJSCallbackListener")

		settings.setSupportZoom(true)

		webViewClient = object : WebViewClient()
		{
			override fun onPageFinished(view : WebView?, url : String?)
			{
				super.onPageFinished(view, url)

				// The stylesheet, then viewer.js, then the viewport tag are appended, each as a
				// separate evaluateJavascript call, run in that order.
				CSSStyleAttach()
				JavaScriptAttach()
				ViewPortAttach()
			}

			@TargetApi(Build.VERSION_CODES.BASE)
			override fun shouldOverrideUrlLoading(view : WebView?, request : WebResourceRequest?): Boolean
			{
				// Any URL except about:blank is kept out of this view: a tapped https link, for
				// example, goes to whatever app handles ACTION_VIEW, while about:blank still loads
				// here.
				if((request != null) && (request.url != null) && (request.url.toString() != "about:blank"))
				{
					try
					{
						context.startActivity(Intent(Intent.ACTION_VIEW,  request.url))
					}
					catch(ex : ActivityNotFoundException)
					{
						// With no app to open the URI, the error is only printed, and the
						// navigation is still cancelled because true is returned either way.
						ex.printStackTrace()
					}

					return true
				}

				return super.shouldOverrideUrlLoading(view, request)
			}

			override fun shouldOverrideUrlLoading(view : WebView?, _url : String?) : Boolean
			{
				if((_url != null) && (_url  != "about:blank"))
				{
					try
					{
						context.startActivity(Intent(Intent.ACTION_VIEW,  Uri.parse(_url)))
					}
					catch(ex : ActivityNotFoundException)
					{
						ex.printStackTrace()
					}

					return true
				}

				return false
			}
		}
	}

	/**
     *  Extract content from WebView
     *
	 */
	fun ExtractContent(_listener : eWebViewEditable.eHTMLLoadListener, _withQuote : Boolean)
	{
		/** Set listener **/
		listener = _listener

		/** Extract text **/
		evaluateJavascript("javascript:window.eJSCallbackListener.OnHTMLLoaded(getHTML(" + _withQuote + "));", null)
	}

	/**
	 *  Attach CSS styles to loaded page
	 *
	 */
	private fun CSSStyleAttach()
	{
		eLog.DEBUG(TAG, "[AttachCSSStyle]")

		try
		{
			val stream = context.assets.open("style.css")

			// The buffer is sized from available() and filled by one read. NO_WRAP keeps the
			// Base64 on one line so it fits inside the single-quoted JavaScript literal.
			val buf = ByteArray(stream.available())

			stream.read(buf)

			stream.close()

			evaluateJavascript("javascript:" +
					"(function() {" +
						"var parent\t\t= document.getElementsByTagName('head').item(0);" +
						"var style\t\t= document.createElement('style');" +
						"style.type\t\t= 'text/css';" +
						"style.innerHTML\t= window.atob('" + Base64.encodeToString(buf, Base64.NO_WRAP) + "');" +
						"parent.appendChild(style)" +
					"})()", null)
		}
		catch(ex : IOException)
		{
			// A missing asset is only printed, and onPageFinished still goes on to the script and
			// viewport steps.
			ex.printStackTrace()
		}
	}

	/**
	 *  Attach JavaScript handles
	 *
	 */
	private fun JavaScriptAttach()
	{
		eLog.DEBUG(TAG, "[AttachJavaScript]")

		try
		{
			val stream = context.assets.open("viewer.js")

			val buf = ByteArray(stream.available())

			stream.read(buf)

			stream.close()

			evaluateJavascript("javascript:" +
					"(function() {" +
						"var parent\t\t\t= document.getElementsByTagName('head').item(0);" +
						"var script\t\t\t= document.createElement('script');" +
						"script.type\t\t\t= 'text/javascript';" +
						"script.innerHTML\t= window.atob('" + Base64.encodeToString(buf, Base64.NO_WRAP) + "');" +
						"parent.appendChild(script)" +
					"})()", null)
		}
		catch(ex : IOException)
		{
			ex.printStackTrace()
		}
	}

	/**
	 *  Add view port meta tag to loaded page
	 *
	 */
	private fun ViewPortAttach()
	{
		eLog.DEBUG(TAG, "[ViewPortAttach]")

		evaluateJavascript("javascript:" +
				"(function() {" +
					"var meta\t\t= document.createElement('meta');" +
					"meta.setAttribute('name', 'viewport');" +
					"meta.setAttribute('content', 'width=device-width, initial-scale=1');" +
					"document.head.appendChild(meta);" +
				"})()", null)
	}

    // -----------------------------------------------------------------------------------------
    //
	// Listeners / Receivers
	//
    // -----------------------------------------------------------------------------------------

	inner class eJSCallbackListener
	{
		// The page calls this on the WebView's JavaScript bridge thread, not the UI thread, so the
		// result is posted before any listener is touched.
		@JavascriptInterface
		fun OnHTMLLoaded(_html : String)
		{
			/** Log **/
			eLog.DEBUG(TAG, "[processHTML] $_html")

			/** Pass received content **/
			eUtilsUiThread.Post {
				if(listener != null)
				{
					// The listener is read when the posted block runs, so the one set by the
					// latest ExtractContent call gets the HTML; if it is null, the HTML is
					// dropped.
					listener?.OnHTMLLoaded(_html)
				}
			}
		}
	}
}
