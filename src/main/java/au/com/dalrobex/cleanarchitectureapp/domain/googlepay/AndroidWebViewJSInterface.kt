package au.com.dalrobex.cleanarchitectureapp.domain.googlepay

import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.lifecycle.lifecycleScope
import au.com.dalrobex.cleanarchitectureapp.domain.repo.GooglePayRepository
import com.google.android.gms.tasks.Task
import com.google.android.gms.wallet.PaymentData
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Lets a payment page in the activity's WebView use Google Pay (added as "AndroidWebViewJSInterface").
 * Methods are called on the WebView's JavaScript thread; the work moves to the activity's main thread
 * through its lifecycleScope, so it stops when the activity is destroyed.
 */
class AndroidWebViewJSInterface(
    private val activity: ComponentActivity,
    private val googlePayRepository: GooglePayRepository,
    private val paymentDataLauncher: ActivityResultLauncher<Task<PaymentData>>,
    private val onCallbackFnNameChange: (String) -> Unit,
) {
    /** Calls window[callbackFnName](true|false) in the page: whether Google Pay can be used. */
    @JavascriptInterface
    fun canUseGooglePay(callbackFnName: String) {
        activity.lifecycleScope.launch {
            val canUse =
                try {
                    googlePayRepository.fetchCanUseGooglePay()
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    Log.w(TAG, "Google Pay readiness check failed", e)
                    false
                }
            findWebView(activity.window?.decorView)?.evaluateJavascript(
                "window[" + JSONObject.quote(callbackFnName) + "](" + canUse + ")",
                null,
            )
        }
    }

    /**
     * Opens Google Pay for priceCents (minor units of currencyCode). The activity hands the payment
     * token to window[callbackFnName] once the payment is authorised.
     */
    @JavascriptInterface
    fun startGooglePayPayment(priceCents: Long, currencyCode: String, callbackFnName: String) {
        activity.lifecycleScope.launch {
            val task =
                try {
                    googlePayRepository.getLoadPaymentDataTask(priceCents, currencyCode)
                } catch (e: IllegalArgumentException) {
                    Log.w(TAG, "Invalid Google Pay payment request", e)
                    return@launch
                }
            onCallbackFnNameChange(callbackFnName)
            paymentDataLauncher.launch(task)
        }
    }

    private fun findWebView(view: View?): WebView? =
        when (view) {
            is WebView -> view
            is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findWebView(view.getChildAt(it)) }
            else -> null
        }

    private companion object {
        const val TAG = "AndroidWebViewJSInterface"
    }
}
