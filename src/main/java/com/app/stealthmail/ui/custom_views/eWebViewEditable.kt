/*
 * Combines a WebView and a row of formatting buttons into a rich-text editor, loaded from
 * editor.html in assets and driven through the page's RE object. The constructor inflates the
 * layout, loads the page and wires each button to an RE command. When the page finishes, it
 * reports through the eJSCallback bridge whether an element with id editor exists. On the first
 * true report, the main thread injects normalize.css, style.css and editor.js, sets the
 * placeholder and replays any queued reply text 300 ms later. The page also reports a style
 * bitmask that highlights the bold, italic and underline buttons, and the HTML requested by
 * ExtractContent, which is passed to the listener on the main thread.
 */
package com.app.stealthmail.ui.custom_views

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.util.Base64
import android.view.LayoutInflater
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import com.app.stealthmail.R
import com.app.stealthmail.api.controls.localization.eLczTokens
import com.app.stealthmail.api.eLog
import java.io.IOException

/**
 *  WebView for editable content
 *
 */
class eWebViewEditable : ConstraintLayout
{
    // Becomes true on the first positive OnEditorExist report and is never reset here, so the
    // injection runs at most once per view; AddReplayedText checks it to decide between running
    // and queueing.
    private var isStylesAttached : Boolean = false

    // Holds AddReplayedText work that arrived before injection; OnEditorExist schedules every
    // entry and then empties the list.
    private val pendingTasks = ArrayList<Runnable>()

    private val webView : WebView

    // Created with no looper argument, so it posts to the thread that built the view, normally the
    // main thread; bridge callbacks use it to leave the bridge thread.
    private val handlerMain : Handler

    // Set by ExtractContent; whichever listener was set last receives the next OnHTMLLoaded
    // result.
    private var listener : eHTMLLoadListener? = null

    // -----------------------------------------------------------------------------------------
    //
    // Companion
    //
    // -----------------------------------------------------------------------------------------

    companion object
    {
        private const val TAG = "eWebViewEditable"

        // Bit flags tested against the state from OnStyleRecognize; for example, a state of 5 (1 +
        // 4) highlights bold and underline and clears italic.
        private const val STYLE_BOLD = 1
        private const val STYLE_ITALIC = 1 shl 1
        private const val STYLE_UNDERLINE = 1 shl 2
    }

    // -----------------------------------------------------------------------------------------
    //
    // Constructor
    //
    // -----------------------------------------------------------------------------------------

    constructor(context : Context) : this(context, null)

    // The one- and two-argument constructors chain to the three-argument one, where all setup
    // happens.
    constructor(context : Context, attrs : AttributeSet?) : this(context, attrs, 0)

    constructor( context : Context, attrs : AttributeSet?, defStyle : Int ) : super(context, attrs, defStyle)
    {
        // Inflating with this as root attaches the layout's children, so the findViewById calls
        // that follow can find the WebView and the buttons.
        LayoutInflater.from(context).inflate(R.layout.web_view_editable, this)

        handlerMain = Handler()

        /** Configure WebView **/
        webView = findViewById(R.id.web_view_editable_web_view)
        // Both configuration steps use webView, so it must be assigned first.
        ConfigureWebView()
        ConfigureControlButtons()
    }

    // -----------------------------------------------------------------------------------------
    //
    // Floating controls
    //
    // -----------------------------------------------------------------------------------------

    override fun computeScroll()
    {
        super.computeScroll()

        // Only logs the WebView's measured height against its content height on each scroll
        // computation.
        eLog.DEBUG(TAG, "[computeScroll] h = ${webView.measuredHeight}, ch = ${webView.contentHeight}")
    }



    // -----------------------------------------------------------------------------------------
    //
    // Listeners / Receivers
    //
    // -----------------------------------------------------------------------------------------

    inner class eJSCallbackListener
    {
        // Runs on the bridge thread, so each button's background change is posted to that button's
        // own view to run on the UI thread.
        @JavascriptInterface
        fun OnStyleRecognize(_state : Int)
        {
            /** Log **/
            eLog.DEBUG(TAG, "[OnStyleRecognize] _state/$_state")

            /** Normalize the flags **/
            findViewById<ImageButton>(R.id.web_view_action_bold).post {

                // A set bit gives the button the highlighted control background; a clear bit makes
                // it transparent.
                findViewById<ImageButton>(R.id.web_view_action_bold)
                        .setBackgroundResource(if((_state and STYLE_BOLD) != 0)
                                R.drawable.background_web_view_control_button
                                else R.color.transparent)
            }

            findViewById<ImageButton>(R.id.web_view_action_italic).post {

                findViewById<ImageButton>(R.id.web_view_action_italic)
                        .setBackgroundResource(if((_state and STYLE_ITALIC) != 0)
                                R.drawable.background_web_view_control_button
                                else R.color.transparent)
            }

            findViewById<ImageButton>(R.id.web_view_action_underline).post {

                findViewById<ImageButton>(R.id.web_view_action_underline)
                        .setBackgroundResource(if((_state and STYLE_UNDERLINE) != 0)
                                R.drawable.background_web_view_control_button
                                else R.color.transparent)
            }
        }

        @JavascriptInterface
        fun OnEditorExist(_exist : Boolean)
        {
            // The flag is set on the bridge thread before the post, so a second true report
            // arriving before the posted block runs cannot queue another injection; a false report
            // does nothing.
            if(_exist && !isStylesAttached)
            {
                isStylesAttached = true

                handlerMain.post {

                    // The stylesheets go in before editor.js, and the placeholder and queued tasks
                    // come after both, in the order the evaluateJavascript calls are made.
                    CSSStyleAttach()
                    JavaScriptAttach()

                    // The localized hint is placed directly inside a single-quoted JavaScript
                    // string.
                    webView.evaluateJavascript("javascript:" +
                            "RE.setPlaceholder('${eLczTokens.Email.BODY_HINT.Get()}');", null)

                    pendingTasks.forEach {

                        // Every queued task gets the same 300 ms delay, so the tasks run in the
                        // order they were queued.
                        handlerMain.postDelayed(it, 300)
                    }
                    // Clearing stops the tasks from running twice; later AddReplayedText calls see
                    // the flag set and run at once.
                    pendingTasks.clear()
                }
            }
        }

        @JavascriptInterface
        fun OnHTMLLoaded(_html : String)
        {
            // The HTML arrives on the bridge thread and is handed to the listener on the handler's
            // thread.
            handlerMain.post {

                if(listener != null)
                {
                    listener?.OnHTMLLoaded(_html)
                }
            }
        }
    }

    // -----------------------------------------------------------------------------------------
    //
    // Methods
    //
    // -----------------------------------------------------------------------------------------

    /**
     *  Extract content from WebView
     *
     */
    fun ExtractContent(_listener : eHTMLLoadListener)
    {
        // The listener is stored before the script runs, so the callback finds it; the page
        // answers through the eJSCallback bridge with RE.getHTML(false).
        listener = _listener

        webView.evaluateJavascript("javascript:window.eJSCallback.OnHTMLLoaded(RE.getHTML(false));", null)
    }

    /**
     *  Enable / Disable controls
     *
     */
    fun Enable( _on : Boolean)
    {
        // All eight toolbar buttons are switched together, and the page's editing is switched to
        // match through RE.enable or RE.disable.
        findViewById<ImageButton>(R.id.web_view_action_bold).isEnabled = _on
        findViewById<ImageButton>(R.id.web_view_action_italic).isEnabled = _on
        findViewById<ImageButton>(R.id.web_view_action_underline).isEnabled = _on
        findViewById<ImageButton>(R.id.web_view_action_list_numbered).isEnabled = _on
        findViewById<ImageButton>(R.id.web_view_action_list).isEnabled = _on
        findViewById<ImageButton>(R.id.web_view_action_indent_left).isEnabled = _on
        findViewById<ImageButton>(R.id.web_view_action_indent_right).isEnabled = _on
        findViewById<ImageButton>(R.id.web_view_action_remove_format).isEnabled = _on

        if(_on)
        {
            webView.evaluateJavascript("javascript:" + "RE.enable();", null)
        }
        else
        {
            webView.evaluateJavascript("javascript:" + "RE.disable();", null)
        }
    }

    // -----------------------------------------------------------------------------------------
    //
    // Configuration
    //
    // -----------------------------------------------------------------------------------------

    private fun ConfigureWebView()
    {
        /** Load HTML **/
        webView.loadUrl("file:///android_asset/editor.html")

        /** Configure WebView settings **/
        webView.settings.userAgentString =	"Mozilla/5.0 (Linux; Android 5.1.1; Nexus 5 Build/LMY48B; wv) AppleWebKit/537.36" +
                                            " (KHTML, like Gecko) Version/4.0 Chrome/43.0.2357.65 Mobile Safari/537.36"


        // JavaScript is on for the RE editor, pages decode as UTF-8 by default, and DOM storage,
        // the app cache and extra windows are all off.
        webView.settings.javaScriptEnabled = true
        webView.settings.defaultTextEncodingName = "UTF-8"
        webView.settings.domStorageEnabled = false
        webView.settings.setAppCacheEnabled(false)
        webView.settings.setSupportMultipleWindows(false)

        /** Add JS-callback listener **/
        webView.addJavascriptInterface(eJSCallbackListener(), "eJSCallback")

        /** Configure WebView client **/
        webView.webViewClient = object : WebViewClient()
        {
            // The !! turns the element, or null, into a boolean to match OnEditorExist's Boolean
            // parameter; this runs on every finished load, but the flag lets only the first true
            // report inject anything.
            override fun onPageFinished(view : WebView, url : String)
            {
                /** Log **/
                eLog.DEBUG(TAG, "[WebViewClient][onPageFinished] url/$url")

                /** Ensure resources loaded **/
                webView.evaluateJavascript("javascript:window.eJSCallback.OnEditorExist(!!document.getElementById('editor'))", null)
            }
        }
    }

    // Each button sends one RE command: bold, italic and underline; numbered or bulleted lists;
    // outdent for indent_left and indent for indent_right; and setUnformatted to remove
    // formatting.
    private fun ConfigureControlButtons()
    {
        findViewById<ImageButton>(R.id.web_view_action_bold).setOnClickListener {

            webView.evaluateJavascript("javascript:" + "RE.setBold();", null)
        }

        findViewById<ImageButton>(R.id.web_view_action_italic).setOnClickListener {

            webView.evaluateJavascript("javascript:" + "RE.setItalic();", null)
        }

        findViewById<ImageButton>(R.id.web_view_action_underline).setOnClickListener {

            webView.evaluateJavascript("javascript:" + "RE.setUnderline();", null)
        }

        findViewById<ImageButton>(R.id.web_view_action_list_numbered).setOnClickListener {

            webView.evaluateJavascript("javascript:" + "RE.setNumbers();", null)
        }

        findViewById<ImageButton>(R.id.web_view_action_list).setOnClickListener {

            webView.evaluateJavascript("javascript:" + "RE.setBullets();", null)
        }

        findViewById<ImageButton>(R.id.web_view_action_indent_left).setOnClickListener {

            webView.evaluateJavascript("javascript:" + "RE.setOutdent();", null)
        }

        findViewById<ImageButton>(R.id.web_view_action_indent_right).setOnClickListener {

            webView.evaluateJavascript("javascript:" + "RE.setIndent();", null)
        }

        findViewById<ImageButton>(R.id.web_view_action_remove_format).setOnClickListener {

            webView.evaluateJavascript("javascript:" + "RE.setUnformatted();", null)
        }
    }

    /**
     *  Add replied text as reply body of the editor
     *
     *  _text      -> text to be added as reply body
     *  _quoteNeed -> whether the reply body is quoted
     *
     *  Runs after the editor styles are attached.
     *
     */
    fun AddReplayedText(_text : String, _quoteNeed : Boolean = false)
    {
        // Kotlin's toByteArray() encodes as UTF-8, and NO_WRAP Base64 lets any text, including
        // quotes and newlines, sit inside the single-quoted literal; _quoteNeed is written as a
        // true or false literal.
        val task = Runnable {

            val textB64 = Base64.encodeToString(_text.toByteArray(), Base64.NO_WRAP)

            webView.evaluateJavascript("javascript:" +
                    "RE.addReplyBody('$textB64', ${_quoteNeed});", null)
        }

        // Before injection the task is queued. For example, a call made right after construction
        // runs 300 ms after the first positive OnEditorExist; once the flag is set, it runs at
        // once on the calling thread.
        if(isStylesAttached)
        {
            /** Post task instantly **/
            task.run()
        }
        else
        {
            /** Post it later **/
            pendingTasks.add(task)
        }
    }

    /**
     *  Attach CSS styles to loaded page
     *
     */
    private fun CSSStyleAttach()
    {
        // Each stylesheet has its own try, so a missing normalize.css still lets style.css be
        // injected, and style.css is appended after it.
        try
        {
            var stream = context.assets.open("normalize.css")

            var buf = ByteArray(stream.available())

            stream.read(buf)

            stream.close()

            // NO_WRAP keeps the encoded sheet on one line, and the page's atob turns it back into
            // CSS text.
            val encoded = Base64.encodeToString(buf, Base64.NO_WRAP)

            webView.evaluateJavascript("javascript:" +
                    "(function() {" +
                        "var parent\t\t= document.getElementsByTagName('head').item(0);" +
                        "var style\t\t= document.createElement('style');" +
                        "style.type\t\t= 'text/css';" +
                        "style.innerHTML\t= window.atob('" + encoded + "');" +
                        "parent.appendChild(style)" +
                    "})()", null)
        }
        catch(ex : IOException)
        {
            // A read failure is only printed, and the method goes on to the next stylesheet.
            ex.printStackTrace()
        }

        try
        {
            val stream = context.assets.open("style.css")

            val buf = ByteArray(stream.available())

            stream.read(buf)

            stream.close()

            val encoded = Base64.encodeToString(buf, Base64.NO_WRAP)

            webView.evaluateJavascript("javascript:" +
                    "(function() {" +
                        "var parent\t\t= document.getElementsByTagName('head').item(0);" +
                        "var style\t\t= document.createElement('style');" +
                        "style.type\t\t= 'text/css';" +
                        "style.innerHTML\t= window.atob('" + encoded + "');" +
                        "parent.appendChild(style)" +
                    "})()", null)
        }
        catch(ex : IOException)
        {
            ex.printStackTrace()
        }
    }

    /**
     *  Attach JavaScript handles
     *
     */
    private fun JavaScriptAttach()
    {
        try
        {
            val stream = context.assets.open("editor.js")

            val buf = ByteArray(stream.available())

            stream.read(buf)

            stream.close()

            val encoded = Base64.encodeToString(buf, Base64.NO_WRAP)

            // Appending a created script element runs its text, so editor.js's definitions are
            // available to scripts evaluated after it.
            webView.evaluateJavascript("javascript:" +
                    "(function() {" +
                        "var parent\t\t\t= document.getElementsByTagName('head').item(0);" +
                        "var script\t\t\t= document.createElement('script');" +
                        "script.type\t\t\t= 'text/javascript';" +
                        "script.innerHTML\t= window.atob('" + encoded + "');" +
                        "parent.appendChild(script)" +
                    "})()", null)
        }
        catch(ex : IOException)
        {
            // If editor.js cannot be read, the failure is only printed, and the placeholder call
            // and queued tasks are still sent.
            ex.printStackTrace()
        }
    }

    // -----------------------------------------------------------------------------------------
    //
    // Interfaces
    //
    // -----------------------------------------------------------------------------------------
    interface eHTMLLoadListener
    {
        // Implemented by callers of both ExtractContent methods; the parameter is nullable.
        fun OnHTMLLoaded(_html : String?)
    }
}
