/*
 * Volley HurlStack subclass that adds nothing, so it behaves exactly like HurlStack.
 */
package au.com.dalrobex.api;

import com.android.volley.toolbox.HurlStack;

public class OkHttpStack extends HurlStack {
}
