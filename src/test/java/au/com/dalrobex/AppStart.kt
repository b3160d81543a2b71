package au.com.dalrobex

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import java.io.File
import java.time.Duration
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer

/**
 * Host for running the app (README, "Start"): starts the backend stand-in, launches the manifest's
 * launcher activity as a first launch does, lets the app route as its code decides, and writes a
 * PNG of each screen it reaches to target/screens. Run on its own with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    companion object {
        @JvmStatic @BeforeClass fun host() { prepareHost() }
    }

    @Test
    fun start() {
        onWifi()
        // Frames run only as the clock moves, so the splash's endless animation can't hold an idle.
        ShadowChoreographer.setPaused(true)
        val server = startBackend()
        val folder = File("target/screens").apply { mkdirs() }
        try {
            var intent: Intent? = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("au.com.dalrobex", "au.com.dalrobex.LauncherActivity")
            var step = 1
            while (intent != null && step <= 6) {
                val activityClass = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
                val activity = Robolectric.buildActivity(activityClass, intent).setup().get()
                repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250)) }
                val view = activity.window.decorView
                val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                val png = File(folder, "%02d-%s.png".format(step, activityClass.simpleName))
                png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("Showing ${activityClass.name} -> $png")
                intent = shadowOf(activity).nextStartedActivity
                step++
            }
        } finally {
            server.stop()
        }
    }
}
