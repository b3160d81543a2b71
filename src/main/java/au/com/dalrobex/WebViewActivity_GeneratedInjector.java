/*
 * Declares a hook that injects dependencies into a WebViewActivity.
 */
package au.com.dalrobex;

public interface WebViewActivity_GeneratedInjector {
  void injectWebViewActivity(WebViewActivity webViewActivity);
}
