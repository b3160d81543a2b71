/*
 * Tests the driving reminder. A broadcast like the one Play services sends for entering a vehicle
 * makes the app queue work through JobScheduler. The shadow scheduler records each JobWorkItem,
 * and runQueuedWork() passes each recorded intent to BackgroundDrivingDetectedService.onHandleWork
 * by reflection, as the host would. The reminder is looked up under the ticket's id plus 152, so a
 * ticket with id 7 gives notification 159.
 */
package au.com.dalrobex.background

import android.app.NotificationManager
import android.app.job.JobInfo
import android.app.job.JobWorkItem
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import androidx.test.core.app.ApplicationProvider
import au.com.dalrobex.BackgroundDrivingDetectedService
import au.com.dalrobex.DrivingActivityRecognition
import au.com.dalrobex.MainActivity
import au.com.dalrobex.StandInTest
import au.com.dalrobex.registerUser
import au.com.dalrobex.startParking
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer
import com.google.android.gms.location.ActivityTransition
import com.google.android.gms.location.ActivityTransitionEvent
import com.google.android.gms.location.ActivityTransitionResult
import com.google.android.gms.location.DetectedActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowJobScheduler

/** Robolectric's JobScheduler, keeping the work that JobIntentService queues so it can be run as the host would. */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
class WorkKeepingJobScheduler : ShadowJobScheduler.ShadowJobSchedulerImpl() {
    /**
     * The list is static and shared by all tests in the process, so each test clears it first.
     */
    companion object { val work = mutableListOf<JobWorkItem>() }

    /**
     * Returns the scheduler's own result, and keeps the item only after it has been enqueued.
     */
    @Implementation
    override fun enqueue(job: JobInfo, item: JobWorkItem): Int = super.enqueue(job, item).also { work.add(item) }
}

/**
 * The Config installs the work-keeping scheduler for every test in this class.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WorkKeepingJobScheduler::class])
class DrivingTest : StandInTest() {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val notifications = context.getSystemService(NotificationManager::class.java)

    @Before
    fun start() {
        WorkKeepingJobScheduler.work.clear()
    }

    /** What Play services sends through the app's PendingIntent when the user gets into a vehicle. */
    private fun transition(activityType: Int = DetectedActivity.IN_VEHICLE) {
        // setPackage makes the broadcast explicit, so only this app's receivers get it.
        val intent = Intent(DrivingActivityRecognition.ACTION_DRIVING_TRANSITION).setPackage(context.packageName)
        // One ENTER event of activityType, stamped with the current elapsed-realtime clock, packed
        // into the intent as a SafeParcelable under that extra key.
        SafeParcelableSerializer.serializeToIntentExtra(ActivityTransitionResult(listOf(ActivityTransitionEvent(activityType,
            ActivityTransition.ACTIVITY_TRANSITION_ENTER, SystemClock.elapsedRealtimeNanos()))), intent,
            "com.google.android.location.internal.EXTRA_ACTIVITY_TRANSITION_RESULT")
        context.sendBroadcast(intent)
        // Delivers the broadcast, and runs whatever the receiver posts, on the main looper.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The job service runs each queued work item, as JobScheduler does. */
    private fun runQueuedWork() {
        // Only created: onHandleWork is called directly instead of through the job's lifecycle.
        val service = Robolectric.buildService(BackgroundDrivingDetectedService::class.java).create().get()
        // onHandleWork isn't public, so it is reached through reflection.
        val handle = BackgroundDrivingDetectedService::class.java.getDeclaredMethod("onHandleWork", Intent::class.java).apply { isAccessible = true }
        WorkKeepingJobScheduler.work.forEach { handle.invoke(service, it.intent) }
    }

    @Test
    fun drivingAwayFromAParkedVehicleRemindsTheUser() {
        // The started ticket's JSON. Its TicketId gives the notification id.
        val ticket = server.startParking(registerUser(server), drivingReminder = true)
        // The app is launched to MainActivity before the transition.
        assertEquals(MainActivity::class.java.name, launchRegistered()?.component?.className)
        transition()
        runQueuedWork()
        // For example, TicketId 7 looks up notification 159.
        val shown = shadowOf(notifications).getNotification(ticket["TicketId"].asInt + 152)
        assertEquals("Activity detected: vehicle", shadowOf(shown).contentTitle)
        assertTrue(shadowOf(shown).contentText.toString().startsWith("You may have left zone 10001234."))
    }

    @Test
    fun workRunInARestartedProcessStillReminds() {
        val ticket = server.startParking(registerUser(server), drivingReminder = true)
        launchRegistered()
        transition()
        // JobScheduler may run the queued work in a new process, where enqueueWork never ran.
        BackgroundDrivingDetectedService.mContext = null
        runQueuedWork()
        assertEquals("Activity detected: vehicle", shadowOf(shadowOf(notifications).getNotification(ticket["TicketId"].asInt + 152)).contentTitle)
    }

    @Test
    fun onlyTicketsWithADrivingReminderAreReminded() {
        server.startParking(registerUser(server), drivingReminder = false)
        launchRegistered()
        transition()
        // No work is queued, so the reminder is skipped before the job service runs.
        assertTrue(WorkKeepingJobScheduler.work.isEmpty())
    }
}
