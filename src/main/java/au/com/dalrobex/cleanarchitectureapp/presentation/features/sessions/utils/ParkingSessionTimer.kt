/*
 * Once constructed, the timer polls the clock every 100 ms on the IO dispatcher and writes the
 * fraction of the session still remaining into a state flow. That value is 1 before the start and
 * falls to 0 at the end. Two derived flows map each progress change to a remaining-time string and
 * to a flag that turns on in the last minute. Polling stops after the end time, when start is
 * after end, or on an exception.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.sessions.utils

import au.com.dalrobex.cleanarchitectureapp.domain.utils.ParkingTimeUtils.progressToTimeRemainingString
import java.time.Duration
import java.time.LocalDateTime
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

data class ParkingSessionTimer(
  private val startTime: LocalDateTime,
  private val endTime: LocalDateTime,
  private val coroutineScope: CoroutineScope
) {
  /**
   * Starts at 0 until the first tick, 100 ms after launch.
   */
  private val _progress = MutableStateFlow(0.0f)
  val progress: StateFlow<Float> = _progress.asStateFlow()

  private val duration = Duration.between(startTime, endTime)

  /**
   * Each emission re-reads the clock instead of using the progress value. For a 60-minute session,
   * it becomes true once about 59 minutes have elapsed.
   */
  val shouldDisableStopParking: StateFlow<Boolean> = _progress.map {
    val timeElapsed = Duration.between(startTime, LocalDateTime.now()).toMillis().toDouble()
    val timeRemaining = duration.toMillis() - timeElapsed

    timeRemaining <= TimeUnit.MINUTES.toMillis(ALLOW_STOP_PARKING_WINDOW_IN_MIN.toLong())
  }.stateIn(coroutineScope, SharingStarted.Lazily, false)

  val timeRemaining: StateFlow<String> = _progress.map { progress -> progress.progressToTimeRemainingString(duration) }
    .stateIn(coroutineScope, SharingStarted.Lazily, "")

  private val running = AtomicBoolean(false)

  /**
   * Runs after every property initializer above, so the derived flows already exist when ticking
   * begins.
   */
  init {
    start()
  }

  private fun start() {
    val exceptionHandler = CoroutineExceptionHandler { _, _ ->
      running.set(false)
    }

    // If the loop throws, the handler clears running.
    coroutineScope.launch(exceptionHandler) {
      withContext(Dispatchers.IO) {
        running.set(true)
        while (running.get()) {
          delay(100)
          // Ticking continues only while the update reports the session is still trackable.
          running.set(updateProgressWithCurrentTime())
        }
      }
    }
  }

  private fun updateProgressWithCurrentTime(now: LocalDateTime = LocalDateTime.now()): Boolean {
    // Start after end: no valid range to track
    if (startTime > endTime) {
      _progress.value = 0f
      return false
    }

    val timeElapsed = Duration.between(startTime, now)
    when {
      timeElapsed < Duration.ZERO -> {
        _progress.value = 1f
      }
      // Past the end: progress goes to 0, and false ends the polling loop.
      timeElapsed > duration -> {
        _progress.value = 0f
        return false
      }
      else -> {
        // For example, 15 minutes into a 60-minute session gives (60 - 15) / 60 = 0.75.
        val durationCompleted =
          (duration.toMillis().toDouble() - timeElapsed.toMillis().toDouble()) / duration.toMillis().toDouble()
        _progress.value = durationCompleted.toFloat()
      }
    }
    return true
  }

  companion object {
    private val TAG = "ParkingSessionTimer"
    private const val ALLOW_STOP_PARKING_WINDOW_IN_MIN = 1
  }
}
