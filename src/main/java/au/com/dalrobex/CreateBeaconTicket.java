/*
 * Shows the inherited ticket-creation screen with success toasts turned on and its action bar
 * hidden, setting the title before the parent's setup runs.
 */
package au.com.dalrobex;

import android.os.Bundle;
import android.view.View;

public class CreateBeaconTicket extends CreateTicket implements
		View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTitle(getString(R.string.app_name));
		super.onCreate(savedInstanceState);
		showSuccessToast = true;
		getSupportActionBar().hide();
	}
}
