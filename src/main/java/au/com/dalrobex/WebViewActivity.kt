/*
 * Shows a web flow in a WebView that is set up entirely from intent extras, and watches each
 * navigation for a return URL supplied by the caller. When a visited URL matches, it can save
 * chosen query parameters to shared preferences and log an analytics event. It can also finish
 * with RESULT_OK. A JavaScript bridge lets the page start a Google Pay request through
 * paymentDataLauncher and register a callback name. The launcher's result then calls that named
 * page function with the URL-encoded token. Back presses walk the WebView history unless the
 * return URL was reached, or the start URL is showing and close-on-back is set.
 */
package au.com.dalrobex

import android.app.Activity
import android.content.pm.ApplicationInfo
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import au.com.dalrobex.cleanarchitectureapp.domain.googlepay.AndroidWebViewJSInterface
import au.com.dalrobex.cleanarchitectureapp.domain.repo.GooglePayRepository
import au.com.dalrobex.helper.Utils
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.tasks.Task
import com.google.android.gms.wallet.AutoResolveHelper
import com.google.android.gms.wallet.PaymentData
import com.google.android.gms.wallet.contract.TaskResultContracts
import dagger.hilt.android.AndroidEntryPoint
import org.json.JSONObject
import java.net.URLEncoder
import javax.inject.Inject
import kotlin.text.RegexOption

/**
 * Hilt injects googlePayRepository during super.onCreate, so it is set by the time the JavaScript
 * bridge is built.
 */
@AndroidEntryPoint(BaseActivity::class)
class WebViewActivity : Hilt_WebViewActivity() {
    private lateinit var myWebView: WebView

    private var startUrl: String? = null
    private var returnUrl: String? = null
    private var returnUrlExactMatch = false
    /**
     * In doUpdateVisitedHistory the regex, exact and prefix tests are OR'ed, so with this on and
     * exact-match off a plain prefix match still counts.
     */
    private var returnUrIsRegex = false
    /**
     * onCreate replaces this with the intent's array, which is null when the extra is absent; null
     * and empty both skip saving parameters.
     */
    private var returnParametersToSave: Array<String>? = arrayOf()
    private var closeActivityOnReturnUrl = true
    /**
     * Recomputed on every history update that does not finish the activity, and read by
     * onBackPressed.
     */
    private var atStartUrl = false
    private var closeWhenGoBackFromStartURL = false
    /**
     * Once true it is never reset, so from then on back leaves the activity instead of going back
     * in history.
     */
    private var hasReachedReturnUrl = false
    private var returnUrlFirebaseEventName: String? = null

    /**
     * Set by the page through the bridge; until then a successful payment is parsed but nothing is
     * delivered to the page.
     */
    private var onGooglePayPaymentAuthorisedCallBackFnName: String? = null

    @Inject
    lateinit var googlePayRepository: GooglePayRepository

    /**
     * Registered as a field initializer because result launchers must be registered before the
     * activity reaches STARTED. Status codes other than the three handled, such as a user cancel,
     * do nothing.
     */
    private val paymentDataLauncher: ActivityResultLauncher<Task<PaymentData>> =
        registerForActivityResult(TaskResultContracts.GetPaymentDataResult()) { taskResult ->
            when (taskResult.status.statusCode) {
                CommonStatusCodes.SUCCESS -> {
                    try {
                        // The token is read from paymentMethodData.tokenizationData.token in the
                        // PaymentData JSON. A missing key throws, and the catch below turns that
                        // into the error toast.
                        val paymentToken = taskResult.result!!
                            .toJson()
                            .let { JSONObject(it).getJSONObject("paymentMethodData") }
                            .getJSONObject("tokenizationData")
                            .getString("token")

                        // Hand the token to the page's registered callback
                        if (onGooglePayPaymentAuthorisedCallBackFnName != null) {
                            // The name goes through JSONObject.quote so it becomes a string index
                            // into window, and the token is URL-encoded so a quote in it cannot
                            // end the single-quoted argument. For example, the name onPay gives
                            // window["onPay"]('<encoded token>').
                            myWebView.post {
                                myWebView.evaluateJavascript(
                                    "window[" + JSONObject.quote(onGooglePayPaymentAuthorisedCallBackFnName) + "]('" +
                                            URLEncoder.encode(paymentToken, "utf-8") +
                                            "')",
                                    null
                                )
                            }
                        }
                    } catch (e: Throwable) {
                        showToast(getString(R.string.error_authorising_payment))
                    }
                }
                AutoResolveHelper.RESULT_ERROR -> {
                    showToast(getString(R.string.error_authorising_payment))
                }
                CommonStatusCodes.INTERNAL_ERROR -> {
                    showToast(getString(R.string.error_authorising_payment))
                }
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val title = intent.getStringExtra(TITLE_KEY)
        if (!title.isNullOrEmpty()) {
            this.title = title
        }
        setContentView(R.layout.activity_web_view)

        findViewById<View>(R.id.progress_spinner).visibility = View.VISIBLE
        // supportActionBar!! requires the activity theme to supply an action bar; the Up arrow
        // shows unless the hide-back-button extra is true.
        supportActionBar!!.setDisplayHomeAsUpEnabled(!intent.getBooleanExtra(HIDE_ACTION_BAR_BACK_BUTTON_KEY, false))
        supportActionBar!!.setDisplayShowTitleEnabled(true)
        myWebView = findViewById(R.id.webview)
        startUrl = intent.getStringExtra(URL_KEY)
        returnUrl = intent.getStringExtra(RETURN_URL_KEY)
        // Each boolean extra defaults to the field's initial value, so a missing extra keeps that
        // default.
        returnUrlExactMatch = intent.getBooleanExtra(RETURN_URL_EXACT_MATCH_KEY, returnUrlExactMatch)
        returnUrIsRegex = intent.getBooleanExtra(RETURN_URL_IS_REGEX_KEY, returnUrIsRegex)
        returnParametersToSave = intent.getStringArrayExtra(RETURN_PARAMETERS_TO_SAVE_KEY)
        closeActivityOnReturnUrl = intent.getBooleanExtra(CLOSE_ON_RETURN_URL_KEY, closeActivityOnReturnUrl)
        closeWhenGoBackFromStartURL = intent.getBooleanExtra(CLOSE_ON_BACK_FROM_URL_KEY, closeWhenGoBackFromStartURL)
        returnUrlFirebaseEventName = intent.getStringExtra(FIREBASE_EVENT_NAME_KEY)
        val hideActionBar = intent.getBooleanExtra(HIDE_ACTION_BAR_KEY, false)
        if (hideActionBar)
            supportActionBar!!.hide()

        myWebView.settings.javaScriptEnabled = true
        myWebView.settings.domStorageEnabled = true
        // Page scripts see this as window.AndroidWebViewJSInterface; the method reference lets the
        // bridge store the callback name on this activity.
        myWebView.addJavascriptInterface(
            AndroidWebViewJSInterface(
                this,
                googlePayRepository,
                paymentDataLauncher,
                ::onGooglePayPaymentAuthorisedCallBackFnNameChange
            ), "AndroidWebViewJSInterface"
        )
        myWebView.isVerticalScrollBarEnabled = true
        myWebView.isVerticalFadingEdgeEnabled = true
        myWebView.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
        myWebView.isNestedScrollingEnabled = true
        myWebView.settings.setSupportZoom(false)
        myWebView.webChromeClient = WebChromeClient()

        val appInfo = applicationInfo
        // Remote inspection of web contents is switched on only for debuggable builds.
        if (appInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0) {
            WebView.setWebContentsDebuggingEnabled(true)
        }
        val customUserAgent = intent.getStringExtra(CUSTOM_USER_AGENT_KEY)
        if (!TextUtils.isEmpty(customUserAgent)) {
            myWebView.settings.userAgentString = customUserAgent
        }
        // startUrl!! throws if the caller did not pass URL_KEY.
        myWebView.loadUrl(startUrl!!)
        myWebView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                // Skips touching views once finish has been called, for example after a return URL
                // closed the activity.
                if (!this@WebViewActivity.isFinishing) {
                    findViewById<View>(R.id.progress_spinner).visibility = View.GONE
                }
            }

            override fun shouldOverrideUrlLoading(
                view: WebView,
                request: WebResourceRequest
            ): Boolean {
                val url = request.url.toString()
                // Links ending in .pdf or .pdf/ go to Utils.HandleURL, and the result is started
                // as a new activity with a fixed title. Returning true keeps the WebView from
                // loading them itself.
                if (url.endsWith(".pdf") || url.endsWith(".pdf/")) {
                    startActivity(Utils.HandleURL(url, view.context, "Terms & Conditions"))
                    return true
                }
                return super.shouldOverrideUrlLoading(view, request)
            }

            override fun doUpdateVisitedHistory(view: WebView, url: String, isReload: Boolean) {
                if (returnUrl != null) {
                    if ((returnUrIsRegex && returnUrl!!.toRegex(RegexOption.IGNORE_CASE)
                            .matches(url)) || (returnUrlExactMatch && url == returnUrl) ||
                        (!returnUrlExactMatch && url.startsWith(returnUrl!!))
                    ) {
                        hasReachedReturnUrl = true
                        // Each listed parameter is stored under its own name. A parameter missing
                        // from the URL gives null, and SharedPreferences treats a null value as
                        // removing that key.
                        if (!returnParametersToSave.isNullOrEmpty()) {
                            val uri = Uri.parse(url)
                            val editor = this@WebViewActivity
                                .getSharedPreferences("userDetails", MODE_PRIVATE).edit()
                            for (param in returnParametersToSave!!) {
                                editor.putString(param, uri.getQueryParameter(param))
                            }
                            editor.apply()
                        }
                        if (!TextUtils.isEmpty(returnUrlFirebaseEventName)) {
                            val eventParameters = Bundle()
                            eventParameters.putString("value", "android")
                            (applicationContext as PTApplication).getFirebaseAnalytics()
                                .logEvent(returnUrlFirebaseEventName!!, eventParameters)
                        }
                        if (closeActivityOnReturnUrl) {
                            setResult(Activity.RESULT_OK)
                            finish()
                            // Returning here skips the atStartUrl update and the super call, since
                            // the activity is closing.
                            return
                        }
                    }
                }
                // This is a plain string comparison, so a start URL that redirects or gains a
                // fragment does not count as the start.
                atStartUrl = (url == startUrl)
                super.doUpdateVisitedHistory(view, url, isReload)
            }
        }
    }

    override fun onBackPressed() {
        // Leaves the activity if the return URL was ever reached, or if the start URL is showing
        // and close-on-back is set. Otherwise it steps back in WebView history while history
        // remains.
        if (hasReachedReturnUrl || (closeWhenGoBackFromStartURL && atStartUrl)) {
            super.onBackPressed()
        } else if (myWebView.canGoBack()) {
            myWebView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    fun onGooglePayPaymentAuthorisedCallBackFnNameChange(callBackFnName: String) {
        // A later call overwrites an earlier name, so only the most recently registered callback
        // receives the token.
        this.onGooglePayPaymentAuthorisedCallBackFnName = callBackFnName
    }

    private fun showToast(toast: String) {
        Toast.makeText(this, toast, Toast.LENGTH_SHORT).show()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // The Up arrow finishes directly, without walking WebView history as back does, and
        // without setting a result.
        if (id == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun getScreenName(): String {
        return "Web View"
    }

    companion object {
        /**
         * Keys for the intent extras read in onCreate; callers set them when they start this
         * activity.
         */
        const val URL_KEY: String = "url"
        const val RETURN_URL_KEY: String = "return_url"
        const val RETURN_URL_EXACT_MATCH_KEY: String = "return_url_exact_match"
        const val RETURN_URL_IS_REGEX_KEY: String = "return_url_is_regex"
        const val RETURN_PARAMETERS_TO_SAVE_KEY: String = "return_parameters_to_save"
        const val CLOSE_ON_RETURN_URL_KEY: String = "close_on_return_url"
        const val CLOSE_ON_BACK_FROM_URL_KEY: String = "close_on_back_from_url"
        const val CUSTOM_USER_AGENT_KEY: String = "custom_user_agent_key"
        const val FIREBASE_EVENT_NAME_KEY: String = "firebase_event_key"
        const val TITLE_KEY: String = "title_act"
        const val HIDE_ACTION_BAR_BACK_BUTTON_KEY: String = "hide_action_bar_back_button"
        const val HIDE_ACTION_BAR_KEY: String = "hide_action_bar"
    }
}
