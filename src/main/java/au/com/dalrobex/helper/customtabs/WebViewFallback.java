package au.com.dalrobex.helper.customtabs;

import android.content.Context;
import android.content.Intent;

/*
 * Fallback that replaces starting a Custom Tab with starting a WebView.
 */
public class WebViewFallback implements CustomTabFallback{

    // Reference to the WebView Intent.
    private final Intent webViewIntent;

    /**
     * The intent is kept as given and started unchanged on every openUri call.
     */
    public WebViewFallback(Intent webViewIntent) {
        this.webViewIntent = webViewIntent;
    }

    @Override
    public void openUri(Context context) {
        context.startActivity(webViewIntent);
    }
}
