/*
 * Tests push messages, scheduled reminders and in-app banners. push() hands MessagingService a
 * RemoteMessage built from string pairs, then runs the main looper. fire() makes the alarm shadow
 * send an alarm's broadcast. The checks read the posted notifications and scheduled alarms through
 * their shadows. Before each test the network is marked connected and exact alarms are allowed;
 * pushRules switches the alarms off partway through.
 */
package au.com.dalrobex.background

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import android.os.Looper
import android.widget.EditText
import androidx.test.core.app.ApplicationProvider
import au.com.dalrobex.R
import au.com.dalrobex.helper.MessagingService
import au.com.dalrobex.helper.NotificationHelper
import au.com.dalrobex.helper.Utils
import au.com.dalrobex.models.ScheduledReminder
import au.com.dalrobex.onWifi
import au.com.dalrobex.prepareHost
import au.com.dalrobex.signup.PhoneVerification
import com.google.firebase.messaging.RemoteMessage
import java.time.Duration
import java.util.Date
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class RemindersTest {
    companion object {
        /**
         * Runs once, before any test in this class.
         */
        @JvmStatic @BeforeClass fun host() { prepareHost() }
    }

    private val context: Context = ApplicationProvider.getApplicationContext()
    private val alarms = context.getSystemService(AlarmManager::class.java)
    private val notifications = context.getSystemService(NotificationManager::class.java)

    @Before
    fun exactAlarmsAllowed() {
        onWifi()
        // Scheduled pushes need exact alarms. pushRules turns them off partway through to cover
        // the drop.
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
    }

    /** Delivers a push as Firebase does: a RemoteMessage made from the message's bundle. */
    private fun push(vararg data: Pair<String, String>) {
        val service = Robolectric.buildService(MessagingService::class.java).create().get()
        // The bundle's string pairs become the message's data map. The looper is then run so that
        // work the service posts gets done.
        service.onMessageReceived(RemoteMessage(Bundle().apply { data.forEach { putString(it.first, it.second) } }))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The host's alarm clock reaches the alarm: its broadcast goes out to the receiver it names. */
    private fun fire(alarm: ShadowAlarmManager.ScheduledAlarm) {
        // The shadow sends the alarm's PendingIntent, and the idle call then runs the receiver.
        shadowOf(alarms).fireAlarm(alarm)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun scheduledPushSetsAnAlarmThatPostsTheReminder() {
        // A type 3 push with a future scheduledDateTime isn't shown at once.
        push("type" to "3", "notificationID" to "42", "title" to "Parking expires soon",
            "body" to "Zone 10001234 expires at 10:00", "scheduledDateTime" to "2031-05-01 09:50:00")
        assertTrue(shadowOf(notifications).allNotifications.isEmpty())
        // One alarm is scheduled instead.
        val alarm = shadowOf(alarms).peekNextScheduledAlarm()
        assertNotNull(alarm)
        fire(alarm!!)
        // The reminder is shown under the push's notificationID, here 42.
        val shown = shadowOf(notifications).getNotification(42)
        assertEquals("Parking expires soon", shadowOf(shown).contentTitle)
        assertEquals("Zone 10001234 expires at 10:00", shadowOf(shown).contentText)
    }

    @Test
    fun pushRules() {
        // No scheduled time: shown at once on its type's channel; an unknown type uses the generic one.
        push("type" to "7", "title" to "Zone closed", "body" to "Zone 10001234 is closed today")
        // A type 7 push without a notificationID is shown under id 5349, and the RemoteMessage
        // channel is created.
        assertEquals("Zone closed", shadowOf(shadowOf(notifications).getNotification(5349)).contentTitle)
        assertNotNull(notifications.getNotificationChannel("RemoteMessage"))
        // No body, or no type: nothing. Without exact alarms a scheduled message is dropped.
        push("type" to "1", "title" to "Stopped", "body" to "")
        // A push without a type shows nothing.
        push("title" to "Stopped", "body" to "Your parking stopped")
        ShadowAlarmManager.setCanScheduleExactAlarms(false)
        push("type" to "3", "title" to "Later", "body" to "Later", "scheduledDateTime" to "2031-05-01 09:50:00")
        // Of the four pushes, only the first is shown.
        assertEquals(1, shadowOf(notifications).size())
        // The scheduled push made no alarm once exact alarms were disallowed.
        assertNull(shadowOf(alarms).peekNextScheduledAlarm())
    }

    /**
     * A reminder for transaction `id`, due at `at`, whose title is built from its tag.
     */
    private fun reminder(id: Long, reminderTag: String, at: Date) = ScheduledReminder().apply {
        transactionId = id; tag = reminderTag; title = "Expires $reminderTag"; message = "Move on"; scheduledDate = at
    }

    @Test
    fun sessionRemindersAreShownWhenDueScheduledOtherwiseAndCancelledWhenTheTicketEnds() {
        // One reminder fell due a minute ago. The other is due in an hour.
        val due = reminder(9001, "ticket-1-expiry", Date(System.currentTimeMillis() - 60_000))
        val later = reminder(9002, "ticket-2-expiry", Date(System.currentTimeMillis() + 3_600_000))
        Utils.scheduleTicketNotifications(context, listOf(due, later))
        // The past-due reminder is shown at once, under its uniqueReminderIdentifier.
        assertEquals("Expires ticket-1-expiry", shadowOf(shadowOf(notifications).getNotification(due.uniqueReminderIdentifier)).contentTitle)
        // Only the future reminder becomes an alarm.
        assertEquals(1, shadowOf(alarms).scheduledAlarms.size)
        // Still active: the alarm stays; once the ticket is gone from the active list it is cancelled.
        Utils.updateTicketExpiryNotifications(context, JSONArray().put(JSONObject().put("TransactionId", 9002)))
        assertEquals(1, shadowOf(alarms).scheduledAlarms.size)
        // An empty active list cancels the reminder alarm.
        Utils.updateTicketExpiryNotifications(context, JSONArray())
        assertTrue(shadowOf(alarms).scheduledAlarms.isEmpty())
    }

    @Test
    fun inAppNotificationShowsOnTheScreenInFront() {
        // onboarding is set to false before PhoneVerification opens.
        context.getSharedPreferences("userDetails", Context.MODE_PRIVATE).edit().putBoolean("onboarding", false).commit()
        val screen = Robolectric.buildActivity(PhoneVerification::class.java).setup().get()
        // "12" fails the phone number format check, which shows the alert that is read below.
        screen.findViewById<EditText>(R.id.signup_phone_verification_number).setText("12")
        screen.findViewById<android.view.View>(R.id.signup_phone_verification_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(context.getString(R.string.alert_phone_number_format_fail), shadowOf(dialog).message.toString())
        // From a non-activity context the banner comes a second later, to whatever screen is in front.
        NotificationHelper.showNotification(context, "Saved", "Your details were saved", 0)
        var banner: androidx.fragment.app.Fragment? = null
        // Polls up to 40 times at 150 ms each, about 6 seconds. Each round sleeps real time and
        // moves the main looper's clock forward by the same amount, so the delay passes whichever
        // clock it runs on.
        for (i in 1..40) {
            Thread.sleep(150); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150))
            // Stops at the first round where the fragment tagged "notification" exists and has a
            // view.
            banner = screen.supportFragmentManager.findFragmentByTag("notification")?.takeIf { it.view != null } ?: continue
            break
        }
        assertEquals("Your details were saved", banner?.view?.findViewById<android.widget.TextView>(R.id.tvAlertMessage)?.text.toString())
    }
}
