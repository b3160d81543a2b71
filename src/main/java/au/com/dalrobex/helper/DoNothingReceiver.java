package au.com.dalrobex.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// BroadcastReceiver that ignores every broadcast it receives
    class DoNothingReceiver extends BroadcastReceiver {

        /**
         * Empty body, so any intent delivered here is consumed with no effect.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }
