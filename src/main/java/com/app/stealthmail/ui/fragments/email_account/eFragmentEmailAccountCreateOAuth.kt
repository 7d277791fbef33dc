/*
 * Runs an OAuth sign-in inside a WebView and hands the final redirect to the view model. Setup
 * wipes cookies, cache, history and form data so each attempt starts without an earlier session.
 * The view model supplies the login page URL and a visibility flag through observers. The WebView
 * client intercepts navigations whose scheme matches the auth or app scheme and passes the full
 * URL to RedirectURLApply instead of loading it.
 */
package com.app.stealthmail.ui.fragments.email_account

import android.net.Uri
import android.os.Build
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.app.stealthmail.R
import com.app.stealthmail.api.eLog
import com.app.stealthmail.ui.activities.generic.eActivityWithProgress
import com.app.stealthmail.ui.fragments.email_account.view_models.eViewModelFragmentEmailAccountCreateOAuth
import com.app.stealthmail.ui.fragments.generic.eFragment

class eFragmentEmailAccountCreateOAuth : eFragment<eViewModelFragmentEmailAccountCreateOAuth>(
  eViewModelFragmentEmailAccountCreateOAuth::class.java,
  R.layout.fragment_email_account_create_oauth
) {

  private var webView: WebView? = null

  override fun ConfigureViewControls(rootView: View) {
    super.ConfigureViewControls(rootView)
    webView = rootView.findViewById(R.id.fragment_email_account_create_office_web_view)
    // Cookies are cleared for the whole app's CookieManager, not just this WebView, and no
    // callback is given, so nothing waits for the removal to finish.
    CookieManager.getInstance().removeAllCookies(null)
    webView?.apply {
      eLog.DEBUG(TAG, "[ConfigureViewControls] setup web view")
      clearCache(true)
      clearHistory()
      clearFormData()
      clearMatches()
      clearSslPreferences()
      val wSettings = settings
      wSettings.apply {
        setUserAgentString("Mozilla/5.0 (Linux; Android 4.1.1; Galaxy Nexus Build/JRO03C) AppleWebKit/535.19 (KHTML, like Gecko) Chrome/18.0.1025.166 Mobile Safari/535.19")
        javaScriptEnabled = true
        blockNetworkLoads = false
        builtInZoomControls = false
        displayZoomControls = false
        // Since the cache was just cleared, LOAD_CACHE_ELSE_NETWORK can reuse only resources
        // fetched after that point.
        cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        setSupportZoom(false)
      }
      // Redirects back into the app end the OAuth flow and go to the view model
      webViewClient = object: WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
          eLog.DEBUG(TAG, "[shouldOverrideUrlLoading] _url/$url")
          // This overload acts only before N; on N and later it returns false and the
          // WebResourceRequest overload below handles the redirect.
          return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            if (url != null) {
              eLog.DEBUG(TAG, "[WebView_1] url/$url")
              val wUri = Uri.parse(url)
              if (wUri.scheme?.contains(MS_SCHEME) == true && wUri.host?.contains(APP_PACKAGE) == true) {
                ViewModel().RedirectURLApply(url)
                return true
              }
              if (wUri.scheme?.contains(APP_PACKAGE) == true) {
                ViewModel().RedirectURLApply(url)
                return true
              }
            }
            // Returning false lets the WebView load any other URL itself.
            return false
          } else false
        }

        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
          eLog.DEBUG(TAG, "[WebView_2] request url/${request?.url}")
          return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (request != null) {
              val wUri = request.url
              if (wUri != null) {
                eLog.DEBUG(TAG, "[WebView_2] host/${wUri.host}")
                val scheme = wUri.scheme
                // On N and later either scheme match is enough, with no host check.
                if (scheme?.contains(MS_SCHEME) == true || scheme?.contains(APP_PACKAGE) == true) {
                  ViewModel().RedirectURLApply(request.url!!.toString())
                  return true
                }
              }
            }
            return false
          } else false
        }
      }
    }

  }

  override fun ConfigureViewModelObservers() {
    super.ConfigureViewModelObservers()
    ViewModel().apply {
      ObserveServerURL(viewLifecycleOwner) { url -> OnServerURLUpdate(url) }
      ObserveIsEnabled(viewLifecycleOwner) { on -> OnIsEnabledUpdate(on)}
    }
  }

  private fun OnServerURLUpdate(serverURL: String?) {
    // Null means no URL yet, so nothing is loaded.
    if (serverURL == null) return
    eLog.DEBUG(TAG, "[OnServerURLUpdate] _serverURL/$serverURL")
    // Posting queues the load on the WebView's message queue instead of running it inside the
    // observer callback.
    webView?.post { webView?.loadUrl(serverURL) }
    activity?.apply {
      // Only a progress-capable host activity gets its app bar spinner hidden and its title
      // cleared once the login URL is handed over.
      if (this is eActivityWithProgress<*>) {
        SetAppBarProgressVisible(false)
        SetAppBarTitle(null)
      }

    }
  }

  private fun OnIsEnabledUpdate(on: Boolean) {
    // GONE also removes the WebView from layout, not just from view.
    val visibility = if (on) View.VISIBLE else View.GONE
    webView?.visibility = visibility
  }

  companion object {
    private const val TAG = "eFragmentEmailAccountCreateOAuth"
    private const val APP_PACKAGE = "com.app.stealthmail"
    private const val MS_SCHEME = "msauth"
  }

}
