/*
 * Shows a RawHtml value inside an Android WebView hosted in Compose. The factory builds the
 * WebView once, and the update block unescapes the HTML, base64-encodes its bytes and loads them
 * as UTF-8 HTML data.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.components

import android.util.Base64
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView

/**
 * DalroBex HTML view
 */
@Composable
fun DalroBexHtmlView(rawHtml: (RawHtml), modifier: Modifier = Modifier) {
	// Update runs after the factory and again whenever recomposition passes a new rawHtml,
	// reloading the whole page each time.
	AndroidView(
		// Sets up a WebView that loads the HTML content.
		factory = { context ->
			WebView(context).apply {
				// Full width with wrap-content height lets the page's content decide the view's
				// height.
				layoutParams = ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT,
				)
				settings.javaScriptEnabled = true
				settings.mixedContentMode = android.webkit.WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
				webChromeClient = WebChromeClient()
				// A plain WebViewClient keeps navigation inside this WebView.
				webViewClient = WebViewClient()
			}
		},
		modifier = Modifier
			.fillMaxWidth()
			.then(modifier),
		update = { webView ->
			val html = rawHtml.getUnescapedHtml().toByteArray()
			val base64 = Base64.encodeToString(html, Base64.NO_PADDING)
			webView.loadData(base64, "text/html; charset=utf-8", "base64")
		},
	)
}
