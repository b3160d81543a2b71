package au.com.dalrobex.background

import android.content.Context
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import au.com.dalrobex.LauncherActivity
import au.com.dalrobex.waitFor
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The app starts as a registered user who has seen the terms and what's new, up to its first screen. */
fun launchRegistered(): Intent? {
    ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("userDetails", Context.MODE_PRIVATE).edit()
        .putBoolean("show_t_and_c_9", false).putBoolean("whats_new_5.1.0", false).commit()
    val launcher = Robolectric.buildActivity(LauncherActivity::class.java, Intent(Intent.ACTION_MAIN)).create().start().resume().get()
    waitFor { shadowOf(launcher).peekNextStartedActivity() != null }
    return shadowOf(launcher).nextStartedActivity
}
