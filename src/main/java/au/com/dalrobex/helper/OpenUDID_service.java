/*
 * Runs a bound service whose binder answers every transaction the same way: it echoes the caller's
 * leading int, then writes the string stored under "openudid" in private preferences, or null if
 * that key is missing.
 */
package au.com.dalrobex.helper;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

public class OpenUDID_service extends Service {
  @Override
  public IBinder onBind(Intent intent) {
    return new Binder() {
      @Override
      public boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        final SharedPreferences preferences = getSharedPreferences("openudid_prefs", Context.MODE_PRIVATE);
        reply.writeInt(data.readInt()); //Echo the caller's int back
        // The reply carries the int first and the string second, so a reader must unpack them in
        // that order.
        reply.writeString(preferences.getString("openudid", null));
        return true;
      }
    };
  }
}
