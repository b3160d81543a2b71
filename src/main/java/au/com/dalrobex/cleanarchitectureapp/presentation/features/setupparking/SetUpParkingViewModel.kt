/*
 * Backs the set-up-parking screen: it holds the duration slider, vehicle, reminder, promotion and
 * prebook start state as Compose state and StateFlows, and turns them into cost lookups, an
 * end-time label and a ticket-creation request. Zone and active details reach the screen through
 * setUpParkingUiState, rebuilt each time retryChannel is retried. Moving the slider writes
 * timeSelectedState, and the init block keeps two collectors on it: one debounces the value and
 * either fetches the cost or snaps to a permitted duration, the other recomputes endTimeString.
 * Slider values are minutes for hourly zones and days for multi-day zones, and the InMinutes
 * getters convert them. startParking, validatePromotion and getTicketCost each launch in
 * viewModelScope and pass results to collectors or alerts.
 */
package au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking

import android.content.Context
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.viewModelScope
import au.com.dalrobex.R
import au.com.dalrobex.cleanarchitectureapp.core.DateUtils
import au.com.dalrobex.cleanarchitectureapp.core.Formatter
import au.com.dalrobex.cleanarchitectureapp.core.PermissionUtils
import au.com.dalrobex.cleanarchitectureapp.core.RetryChannel
import au.com.dalrobex.cleanarchitectureapp.data.network.api.model.request.CreateTicketRequest
import au.com.dalrobex.cleanarchitectureapp.domain.BaseViewModel
import au.com.dalrobex.cleanarchitectureapp.domain.asyncstates.AsyncState
import au.com.dalrobex.cleanarchitectureapp.domain.model.ActiveDetails
import au.com.dalrobex.cleanarchitectureapp.domain.model.PromotionDetail
import au.com.dalrobex.cleanarchitectureapp.domain.model.Rego
import au.com.dalrobex.cleanarchitectureapp.domain.model.ReminderOption
import au.com.dalrobex.cleanarchitectureapp.domain.model.TextSource
import au.com.dalrobex.cleanarchitectureapp.domain.usecase.SetUpParkingUseCase
import au.com.dalrobex.cleanarchitectureapp.domain.utils.ParkingTimeUnit
import au.com.dalrobex.cleanarchitectureapp.domain.utils.ParkingTimeUtils
import au.com.dalrobex.cleanarchitectureapp.domain.utils.TariffRate
import au.com.dalrobex.cleanarchitectureapp.presentation.components.abstractview.alert.DalroBexAlert
import au.com.dalrobex.cleanarchitectureapp.presentation.components.abstractview.alert.DalroBexAlertOnClick
import au.com.dalrobex.cleanarchitectureapp.presentation.components.dialog.materialdialog.MaterialDialogState
import au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.models.ParkingCostItem
import au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.models.PendingScrollReason
import au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.models.Reminder
import au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.models.ReminderType
import au.com.dalrobex.cleanarchitectureapp.presentation.features.setupparking.utils.SetUpParkingUtils
import au.com.dalrobex.models.ExternalProviderDetails
import au.com.dalrobex.models.Zone
import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.time.LocalDateTime
import java.util.Calendar
import java.util.Date
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.min
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import au.com.dalrobex.cleanarchitectureapp.domain.utils.TicketDisplayUtils

/**
 * Assisted injection supplies the zone name, meter id and initialisation type for each screen,
 * while Hilt provides the use case and application context. zoneName is a var, and startParking
 * and getTicketCost return early when it is null or empty.
 */
@HiltViewModel(assistedFactory = SetUpParkingViewModel.SetUpParkingViewModelFactory::class)
class SetUpParkingViewModel @AssistedInject constructor(
    @Assisted("zoneName") var zoneName: String?,
    @Assisted("meterId") val meterId: String?,
    @Assisted("initialisationType") val initialisationType: String?,
    internal val setUpParkingUseCase: SetUpParkingUseCase,
    @ApplicationContext private val context: Context,
) : BaseViewModel() {

    @AssistedFactory
    interface SetUpParkingViewModelFactory {
        fun create(
            @Assisted("zoneName") zoneName: String?,
            @Assisted("meterId") meterId: String?,
            @Assisted("initialisationType") initialisationType: String?
        ): SetUpParkingViewModel
    }

    /**
     * reloadZoneAndActiveDetails calls retry on this, and setUpParkingUiState builds its flow
     * through this channel's flatMapLatest.
     */
    private val retryChannel = RetryChannel()

    /**
     * Chooses the slider unit: when true, slider, min and max values are days; otherwise they are
     * minutes. setUpDuration sets it from the tariff.
     */
    val isMultiDayParking = mutableStateOf(false)

    /**
     * Permitted durations normalised to the same units as the slider:
     * - Hourly zones: minutes
     * - Multi-day zones: days
     */
    val normalisedPermittedDurations = mutableStateOf<MutableList<Int>?>(null)

    // duration dialog
    val durationPickerDialogState = MaterialDialogState()
    /**
     * Slider lower bound in slider units. It starts at 0 and setUpDuration replaces it with a
     * value of at least 1. It is declared before timeSelectedState, which reads it as its starting
     * value.
     */
    private val _minDuration: MutableState<Int> = mutableIntStateOf(0)
    val minDuration: MutableState<Int> = _minDuration
    /**
     * Slider upper bound in slider units. It is 180 until setUpDuration applies the tariff's max
     * stay, which may be lowered to the last permitted duration.
     */
    private val _maxDuration: MutableState<Int> = mutableIntStateOf(180)
    val maxDuration: MutableState<Int> = _maxDuration

    // vehicles
    internal val _vehicles = mutableStateOf<List<Rego>>(emptyList())
    val vehicles: MutableState<List<Rego>> = _vehicles

    // time and cost
    internal val _selectedVehicleState = mutableStateOf<Rego?>(null)
    val selectedVehicleState: MutableState<Rego?> = _selectedVehicleState

    internal val _ratesList = MutableStateFlow<List<TariffRate>>(emptyList())
    val ratesList: StateFlow<List<TariffRate>> = _ratesList.asStateFlow()

    /**
     * Starts as Loading and is reset to Loading on every slider move and before a snap to a
     * permitted duration, so the screen never shows the cost of a duration that is no longer
     * selected.
     */
    internal val _parkingCostItemState = MutableStateFlow<AsyncState<ParkingCostItem>>(AsyncState.Loading)
    val parkingCostItemState = _parkingCostItemState.asStateFlow()

    /**
     * Set back to false by startParking's exception handler and by onCompletion of the ticket
     * flow.
     */
    internal val _isCreatingTicket = mutableStateOf(false)
    val isCreatingTicket: MutableState<Boolean> = _isCreatingTicket

    internal val _allowDurationSelect = mutableStateOf(false)
    val allowDurationSelect: MutableState<Boolean> = _allowDurationSelect

    // reminders

    private var parkingReminderAlways = false
    /**
     * Set by setUpReminder when an option is AlwaysSend. Such a reminder is on without being
     * offered as a toggle.
     */
    private var drivingReminderAlways = false
    /**
     * Toggle values bound into the Reminder entries. They default to on and keep their value
     * across setUpReminder calls, which only rebuild the list.
     */
    val parkingReminderState = mutableStateOf(true)
    val drivingReminderState = mutableStateOf(true)
    /**
     * Rebuilt by setUpReminder and holds only the reminders whose option is AskEachTime.
     */
    val reminders = mutableListOf<Reminder>()

    // promotions

    internal val _providerDetails = MutableStateFlow<ExternalProviderDetails?>(null)
    val providerDetails = _providerDetails.asStateFlow()

    /**
     * True only while promotionsEligible holds and the promotion limit is not reached. It is
     * recomputed whenever a promotion is added or removed.
     */
    internal val _isScanPromotionAvailable = MutableStateFlow(false)
    val isScanPromotionAvailable = _isScanPromotionAvailable.asStateFlow()

    /**
     * Promotions in the order they were validated; onRemoveDiscountClicked drops the newest.
     */
    private val _applicablePromotions = MutableStateFlow<List<PromotionDetail>>(emptyList())
    val applicablePromotions: StateFlow<List<PromotionDetail>> = _applicablePromotions
    /**
     * Stays Int.MAX_VALUE until the first successful validation, so promotionLimitExceeded is
     * false before then.
     */
    private var maxPromotionsAllowed = Int.MAX_VALUE

    /**
     * Label written by calculateTicketExpiryTime; it is empty until the first recompute.
     */
    val endTimeString = mutableStateOf("")

    val timeSelectorListState = LazyListState()
    /**
     * Current slider value in slider units, starting at minDuration's initial 0. It drives
     * updateCostDetails, updateEndTimeString and timeSelectedStringState.
     */
    val timeSelectedState = MutableStateFlow(minDuration.value)
    /**
     * Target slider value paired with the reason it is wanted. setUpDuration,
     * onDurationPickerDismiss and the permitted-duration snap set it. While it is non-null,
     * updateCostDetails fetches the cost without snapping.
     */
    val pendingScrollPosition = mutableStateOf<Pair<Int, PendingScrollReason>?>(null)
    val timePickerDialogState = MaterialDialogState()

    /**
     * Held so each new fetch cancels the previous one and only the cost for the latest duration is
     * collected.
     */
    private var getTicketCostJob: Job? = null
    /**
     * Held so a new promotion validation cancels one still in flight.
     */
    private var validatePromotionJob: Job? = null

    // prebooking
    val isPrebookedZone = mutableStateOf(false)
    /**
     * Hours ahead that dateTimePickerRange uses to build the prebook picker range.
     */
    internal val preBookHoursInAdvance = mutableStateOf(1)

    /**
     * Start time chosen by the user. It is null when the isWithinMinutes(1) check in onTimeChange
     * passed.
     */
    val prebookStartDateTime = mutableStateOf<LocalDateTime?>(null)

    val tariffStartDateTime = mutableStateOf<LocalDateTime?>(null)

    // LocalDateTime Min & Max range that user can pick their start time from.
    val dateTimePickerRange
        get() = SetUpParkingUtils.getPrebookDateTimeRange(preBookHoursInAdvance.value, tariffStartDateTime.value)

    /**
     * Combines the prebook and tariff starts through SetUpParkingUtils and converts the result to
     * Date. When that helper returns null, calculateTicketExpiryTime uses the current time, and
     * the cost and ticket requests pass no start.
     */
    val ticketStartDateTime: Date?
        get() {
            val date = SetUpParkingUtils.getTicketStartDateTime(
                prebookStartDateTime.value,
                tariffStartDateTime.value
            )
            return if (date != null)
                with(DateUtils) { date.toDate() }
            else null
        }

    // multi-day parking

    /**
     * A list of displayable permitted durations
     */
    val permittedDurationsDisplay: List<String>?
        get() {
            // Null when the zone has no permitted durations, so callers can tell a free slider
            // from a fixed list.
            return normalisedPermittedDurations.value?.let {
                SetUpParkingUtils.getPermittedDurationsDisplayList(
                    it,
                    isMultiDayParking.value
                )
            }
        }

    /**
     * Hourly zones already hold minutes. Multi-day values are days, so 3 becomes 3 ×
     * MINUTES_IN_DAY. Read by startParking, getTicketCost, validatePromotion and
     * calculateTicketExpiryTime.
     */
    val durationInMinutes: Int
        get() {
            return if (timeUnit == ParkingTimeUnit.HOURS) timeSelectedState.value
            else timeSelectedState.value * TicketDisplayUtils.MINUTES_IN_DAY
        }

    /**
     * Applies the same unit conversion as durationInMinutes to the slider maximum.
     */
    val maxDurationInMinutes: Int
        get() {
            return if (timeUnit == ParkingTimeUnit.HOURS) _maxDuration.value
            else _maxDuration.value * TicketDisplayUtils.MINUTES_IN_DAY
        }

    /**
     * Applies the same unit conversion as durationInMinutes to the slider minimum.
     */
    val minDurationInMinutes: Int
        get() {
            return if (timeUnit == ParkingTimeUnit.HOURS) _minDuration.value
            else _minDuration.value * TicketDisplayUtils.MINUTES_IN_DAY
        }

    /**
     * AlwaysSend wins; otherwise the user's toggle in the ParkingReminder entry decides.
     */
    private val parkingReminderOn: Boolean
        get() {
            return if (parkingReminderAlways) true
            else with(Reminder) { reminders.isReminderTypeOn(ReminderType.ParkingReminder) }
        }

    /**
     * AlwaysSend wins; otherwise the user's toggle in the DrivingReminder entry decides.
     */
    private val drivingReminderOn: Boolean
        get() {
            return if (drivingReminderAlways) true
            else with(Reminder) { reminders.isReminderTypeOn(ReminderType.DrivingReminder) }
        }

    /**
     * These callbacks must be assigned before any code path reads them, because reading an
     * unassigned lateinit property throws.
     */
    lateinit var onStartParkingSuccessCallback: () -> Unit
    lateinit var onTicketRecentlyStarted: DalroBexAlertOnClick
    lateinit var onUpdateCardDetailsClick: DalroBexAlertOnClick
    lateinit var onNetworkSettingClick: DalroBexAlertOnClick

    /**
     * Combined with promotionLimitExceeded to decide whether scanning another promotion is
     * offered.
     */
    internal var promotionsEligible = false

    /**
     * Example: with maxPromotionsAllowed 2 and two promotions applied this is true. An empty list
     * is never over the limit, even when the maximum is 0.
     */
    internal val promotionLimitExceeded
        get() = applicablePromotions.value.isNotEmpty() && applicablePromotions.value.size >= maxPromotionsAllowed

    /**
     * Formats each slider value with the same helper as the permitted-duration list, by wrapping
     * it in a one-item list. Replay is Int.MAX_VALUE, so a new subscriber receives every formatted
     * value emitted so far.
     */
    val timeSelectedStringState: SharedFlow<String> =
        timeSelectedState.map {
            SetUpParkingUtils.getPermittedDurationsDisplayList(listOf(it), isMultiDayParking.value).first()
        }.shareIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(),
            replay = Int.MAX_VALUE
        )

    /**
     * Fetches the ticket cost each time the selected time settles. The first value is the
     * placeholder from before the zone's range is known, which the slider never settled on.
     */
    @OptIn(FlowPreview::class, ExperimentalCoroutinesApi::class)
    internal val updateCostDetails: Flow<Unit> = timeSelectedState
        .drop(1)
        .debounce(800)
        .mapLatest { timeSelected ->
            if (pendingScrollPosition.value != null)
                // This step runs 800 ms after the value stops changing, and mapLatest cancels a
                // step still running when a newer value arrives. While a scroll target is pending,
                // the cost is fetched without checking permitted durations.
                return@mapLatest getTicketCost()

            val permittedDurations = normalisedPermittedDurations.value
            // Zones with a free slider fetch the cost for any value.
            if (permittedDurations.isNullOrEmpty())
                return@mapLatest getTicketCost()

            /*
             If the selected time is a permitted duration -> Allow get ticket cost
             */
            val isPermittedDuration = permittedDurations.contains(timeSelected)
            // An exact match, such as 120 in [60, 120, 180], fetches the cost at once.
            if (isPermittedDuration)
                return@mapLatest getTicketCost()

            /*
             If the time selected is not a permitted duration
             Set pending scroll position to the nearest permitted duration.
             */
            val nearestPermittedDuration = permittedDurations.minByOrNull {
                // Example: with [60, 120, 180] and 100 selected, the distances are 40, 20 and 80,
                // so 120 wins. On a tie minByOrNull keeps the earlier entry, so 90 picks 60.
                abs(it - timeSelectedState.value)
            } ?: return@mapLatest
            // No cost is fetched for the off-list value. Loading is shown and the scroll target is
            // set instead.
            _parkingCostItemState.emit(AsyncState.Loading)
            pendingScrollPosition.value =
                Pair(nearestPermittedDuration, PendingScrollReason.PERMITTED_DURATION)
        }

    /**
     * Maps each slider value to a recompute of endTimeString. The flow's values are Unit and
     * matter only for this side effect.
     */
    internal val updateEndTimeString: Flow<Unit> = timeSelectedState.map { calculateTicketExpiryTime() }

    // ui state

    val snackbarHostState = SnackbarHostState()

    /**
     * Kotlin runs property initialisers and init blocks in declaration order, so both flows must
     * be declared above this block or they would still be null here. Each collector runs in its
     * own child coroutine so neither blocks the other, and both end when viewModelScope is
     * cancelled.
     */
    init {
        viewModelScope.launch {
            launch {
                updateCostDetails.collect()
            }
            launch {
                updateEndTimeString.collect()
            }
        }
    }

    /**
     * Keeps the upstream active for five seconds after the last subscriber leaves, so a
     * resubscription within that window reuses it. Loading is the value until the first state
     * arrives.
     */
    val setUpParkingUiState: StateFlow<SetUpParkingUiState> = setUpParkingUiState()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), SetUpParkingUiState.Loading)

    /**
     * Last value from the duration picker in minutes; it is null until the picker reports one.
     */
    val selectedDurationInMinutes = mutableStateOf<Int?>(null)
    /**
     * Becomes true whenever a cost-fetch flow completes, including on error or cancellation.
     */
    val fetchedInitialValidTicketCost = mutableStateOf(false)

    /**
     * When set, calculateTicketExpiryTime appends an exceeded notice once the duration reaches
     * this value.
     */
    internal var durationLimitInMinutes: Int? = null
    /**
     * Compared with the selected vehicle's id in mightAskPrimaryVehicleUpdate. While it is null,
     * any selected vehicle counts as different.
     */
    internal var primaryVehicleId: Int? = null
    internal var motoristId: Int? = null

    // observe

    @OptIn(ExperimentalCoroutinesApi::class)
    private fun setUpParkingUiState(): Flow<SetUpParkingUiState> {
        // Each rebuild asks the use case for zone and active details using the current zoneName
        // and meterId.
        return retryChannel.flatMapLatest {
            SetUpParkingUiStateFlow(setUpParkingUseCase.getZoneAndActiveDetails(zoneName, meterId), this)
        }
    }

    /**
     * Rebuilds the screen state through retryChannel.
     */
    fun reloadZoneAndActiveDetails() {
        retryChannel.retry()
    }

    /**
     * Removes only the most recently applied promotion and does nothing when the list is empty.
     * maxPromotionsAllowed stays as the last response set it, so dropping below the limit
     * re-enables scanning when promotionsEligible is true.
     */
    fun onRemoveDiscountClicked() {
        if (applicablePromotions.value.isEmpty())
            return

        val mutablePromotions = applicablePromotions.value.dropLast(1)
        _applicablePromotions.value = mutablePromotions
        _isScanPromotionAvailable.value = promotionsEligible && !promotionLimitExceeded
    }

    /**
     * Set up the offered reminders for this parking session
     */
    internal fun setUpReminder(zoneDetails: Zone, activeDetails: ActiveDetails) {
        // Offline mode, supress reminders
        val isOfflineZone = zoneDetails.isOfflineZone
        val allowStopParking = zoneDetails.allowStopParking
        val parkingReminderOption = activeDetails.parkingReminderOption
        val drivingReminderOption = activeDetails.drivingReminderOption
        // State is reset before the offline check, so a reload never keeps reminders or AlwaysSend
        // flags from a previous zone.
        reminders.clear()
        parkingReminderAlways = false
        drivingReminderAlways = false
        // Offline zones stop here, with no reminders offered and both always-flags off.
        if (isOfflineZone) return

        if (parkingReminderOption == ReminderOption.AskEachTime) reminders.add(
            Reminder(
                ReminderType.ParkingReminder,
                context.getString(R.string.parking_reminder),
                context.getString(R.string.parking_reminder_label),
                parkingReminderState,
            )
        )

        // AlwaysSend is not listed as a toggle; the flag alone turns the reminder on.
        if (parkingReminderOption == ReminderOption.AlwaysSend) parkingReminderAlways = true

        // Driving reminders are only considered for zones that allow stopping parking; otherwise
        // drivingReminderAlways stays false.
        if (!allowStopParking) return

        if (drivingReminderOption == ReminderOption.AskEachTime) reminders.add(
            Reminder(
                ReminderType.DrivingReminder,
                context.getString(R.string.driving_reminder),
                context.getString(R.string.driving_reminder_label),
                drivingReminderState,
            )
        )

        if (drivingReminderOption == ReminderOption.AlwaysSend) drivingReminderAlways = true
    }

    /**
     * Runs in viewModelScope and is cancelled if the view model is cleared before it finishes.
     */
    fun clearCachedActiveDetails() {
        viewModelScope.launch {
            setUpParkingUseCase.clearCachedActiveDetails()
        }
    }

    /**
     * Only records the value; onDurationPickerDismiss later turns it into a scroll target.
     */
    fun onDurationPickerChange(selectedDurationInMinutes: Int) {
        this.selectedDurationInMinutes.value = selectedDurationInMinutes
    }

    fun onDurationPickerDismiss() {
        // Nothing to scroll to when no duration was picked
        val selectedDurationInMinutesLocal = selectedDurationInMinutes.value ?: return
        // Multi-day slider values are days, so minutes are divided with truncation; one and a half
        // days' worth of minutes becomes 1.
        val duration =
            if (isMultiDayParking.value) selectedDurationInMinutesLocal / TicketDisplayUtils.MINUTES_IN_DAY
            else selectedDurationInMinutesLocal
        // Keeps the target on the slider: 240 minutes on a 1–180 hourly slider becomes 180. A
        // multi-day pick under one day truncates to 0 and is raised to the minimum.
        val coercedDuration = duration.coerceIn(_minDuration.value, _maxDuration.value)
        pendingScrollPosition.value = Pair(coercedDuration, PendingScrollReason.SELECT_DURATION)
    }

    fun onTimeChange(time: LocalDateTime) {
        // A time within one minute per isWithinMinutes is stored as null rather than as a prebook
        // start. The end time is recomputed either way, but the cost is not refetched here.
        if (!with(ParkingTimeUtils) { time.isWithinMinutes(1) }) {
            prebookStartDateTime.value = time
        } else {
            prebookStartDateTime.value = null
        }
        calculateTicketExpiryTime()
    }

    fun onTimeSliderValueChanged(value: Int, didSet: () -> Unit) {
        // Repeats of the current value are ignored, so didSet runs only on a real change. Loading
        // clears the old cost until updateCostDetails fetches the new one after its debounce.
        if (timeSelectedState.value != value) {
            timeSelectedState.value = value
            _parkingCostItemState.value = AsyncState.Loading
            didSet()
        }
    }

    /**
     * DAYS exactly when isMultiDayParking is true; the InMinutes getters branch on this.
     */
    internal val timeUnit: ParkingTimeUnit
        get() = if (isMultiDayParking.value) ParkingTimeUnit.DAYS else ParkingTimeUnit.HOURS

    /**
     * Does nothing when zoneName is null or empty. The request is built from state read inside the
     * coroutine.
     */
    fun startParking(ignoreRecentTickets: Boolean = false) {
        if (zoneName.isNullOrEmpty()) return
        // Clears the creating flag if the coroutine throws before or outside the ticket flow that
        // onCompletion below covers.
        val exceptionHandler = CoroutineExceptionHandler { _, _ ->
            _isCreatingTicket.value = false
        }
        viewModelScope.launch(exceptionHandler) {
            // Takes a non-null local copy of the var for the request, relying on the emptiness
            // check above.
            val zoneName = zoneName!!
            val totalDuration = durationInMinutes
            // Sends 0 when no vehicle is selected.
            val vehicleId = selectedVehicleState.value?.vehicleId ?: 0
            // When the parking reminder is on, exactly one of these two is true: the app reminder
            // if the permission check reports it enabled, otherwise the SMS flag.
            val parkingReminder = parkingReminderOn && PermissionUtils.isParkingReminderEnabled()
            val systemParkingReminder = parkingReminderOn && !PermissionUtils.isParkingReminderEnabled()
            val drivingReminder = drivingReminderOn && PermissionUtils.isDrivingReminderEnabled()
            // A null start means no start time is sent.
            val startDateTimeString = ticketStartDateTime?.let { with(Formatter) { it.toUTCDateWithMillisString() } }
            // An empty promotion list is sent as null rather than as an empty list.
            val promotionTokens = if (applicablePromotions.value.isNotEmpty())
                applicablePromotions.value.map { it.token }
            else null
            val createTicketRequest = CreateTicketRequest(
                zoneName = zoneName,
                durationMinutes = totalDuration,
                vehicleId = vehicleId,
                parkingReminder = parkingReminder,
                smsReminder = systemParkingReminder,
                drivingReminder = drivingReminder,
                ignoreRecentTickets = ignoreRecentTickets,
                ticketStartTime = startDateTimeString,
                promotionsApplied = promotionTokens,
                virtualMeterId = meterId,
                initialisationType = initialisationType
            )
            // onCompletion clears the creating flag whether the flow ends normally or with an
            // error. Each emission goes to SetUpParkingStartCollector.
            setUpParkingUseCase.createTicket(createTicketRequest)
                .onCompletion { _isCreatingTicket.value = false }
                .collect(SetUpParkingStartCollector(this@SetUpParkingViewModel))
        }
    }

    // Promotions

    fun validatePromotion(promoToken: String) {
        // Needs loaded zone details; until the UI state is a success the call returns without an
        // alert.
        val uiState = with(SetUpParkingUiState) { setUpParkingUiState.value.successStateOrNull }
        val zoneDetails = uiState?.zone ?: return
        val currentTokensList = applicablePromotions.value.map { it.token }.toMutableList()
        // A token already applied raises an alert and is not sent again.
        if (currentTokensList.contains(promoToken)) {
            emitAlert(
                DalroBexAlert(
                    message = TextSource.Res(R.string.error_promotion_already_applied)
                )
            )
            return
        }
        currentTokensList.add(promoToken)

        // Only the latest validation may update the list.
        validatePromotionJob?.cancel()
        validatePromotionJob = viewModelScope.launch {
            // The duration is read when the coroutine starts.
            val durationInMinutes = durationInMinutes
            // Only the new token is validated, against the current duration; promotions already
            // applied are not re-sent.
            val res = setUpParkingUseCase.validatePromotion(
                zoneId = zoneDetails.zoneId,
                promotionTokens = listOf(promoToken),
                duration = durationInMinutes
            )
            when (res) {
                is AsyncState.Success -> {
                    val result = res.value
                    val promotionApplied = result.promotionApplied
                    // A success with no applied promotion is shown with the same error message as
                    // a failed call.
                    if (promotionApplied.isNullOrEmpty()) return@launch emitAlert(
                        DalroBexAlert(
                            title = TextSource.Res(R.string.error),
                            message = TextSource.Res(R.string.error_validating_promotion)
                        )
                    )

                    val updatedApplicablePromotions = applicablePromotions.value.toMutableList()
                    // Only the first applied promotion in the response is appended.
                    updatedApplicablePromotions.add(promotionApplied.first())
                    _applicablePromotions.value = updatedApplicablePromotions
                    // The limit comes from the latest response, and promotionLimitExceeded is
                    // judged against it on the next line.
                    maxPromotionsAllowed = result.maxPromotionsAllowed

                    _isScanPromotionAvailable.value = promotionsEligible && !promotionLimitExceeded
                }

                is AsyncState.Offline -> {
                    emitAlert(
                        DalroBexAlert(
                            title = TextSource.Res(R.string.no_internet_conneciton),
                            message = TextSource.Res(R.string.no_internet_connection_message)
                        )
                    )
                }

                else -> {
                    emitAlert(
                        DalroBexAlert(
                            title = TextSource.Res(R.string.error),
                            message = TextSource.Res(R.string.error_validating_promotion)
                        )
                    )
                }
            }
        }
    }

    /**
     * Sets the slider range and default position from the zone tariff
     */
    internal fun setUpDuration(zoneDetails: Zone) {
        // A zone without a tariff leaves the previous range untouched.
        val tariff = zoneDetails.tariff ?: return
        isMultiDayParking.value = tariff.isMultipleDayParking()
        // Multi-day tariffs are converted to whole days by integer division.
        var minStay = if (isMultiDayParking.value) tariff.minStay / TicketDisplayUtils.MINUTES_IN_DAY else tariff.minStay
        var maxStay = if (isMultiDayParking.value) tariff.maxStay / TicketDisplayUtils.MINUTES_IN_DAY else tariff.maxStay
        // Example for an hourly tariff with minStay 30, maxStay 180 and a slider default of 0.5:
        // ceil(150 × 0.5) = 75, plus 30 gives 105. The default uses minStay before it is raised to
        // 1.
        var defaultDuration = ceil((maxStay - minStay) * zoneDetails.durationSliderDefault).toInt() + minStay
        if (minStay < 1) minStay = 1

        // Permitted durations come in minutes and are converted to slider units like the stays.
        val permittedDurations = tariff.getPermittedDurationsOrNull()
        normalisedPermittedDurations.value =
            if (isMultiDayParking.value) permittedDurations?.map { it / TicketDisplayUtils.MINUTES_IN_DAY }?.toMutableList()
            else permittedDurations?.toMutableList()

        // A zero permitted duration is shown as the smallest selectable unit
        if (normalisedPermittedDurations.value?.first() == 0) normalisedPermittedDurations.value!![0] = 1

        // Continuing the example with permitted [60, 120, 180]: the last entry not above 105 is
        // 60, so the default becomes 60, and maxStay stays min(180, 180) = 180. If every entry
        // exceeds the default, index is -1 and the first entry is used.
        normalisedPermittedDurations.value?.let { durations ->
            // Snap the default to the largest permitted duration not above it
            val index = durations.indexOfLast { it <= defaultDuration }
            defaultDuration = durations[if (index >= 0) index else 0]
            maxStay = min(durations.last(), maxStay)
        }

        _minDuration.value = minStay
        _maxDuration.value = maxStay
        // The default is delivered as a pending scroll rather than by writing timeSelectedState
        // directly.
        pendingScrollPosition.value = Pair(defaultDuration, PendingScrollReason.DEFAULT_DURATION)
    }

    /**
     * Returns without fetching when the zone name is empty or no vehicle is selected, because the
     * request needs both.
     */
    fun getTicketCost() {
        if (zoneName.isNullOrEmpty()) return
        val selectedVehicle = selectedVehicleState.value ?: return
        getTicketCostJob?.cancel()
        getTicketCostJob = viewModelScope.launch {
            // Durations under one minute, such as a slider still at 0, are sent as 1.
            setUpParkingUseCase.getTicketCost(
                zoneName = zoneName!!,
                licencePlate = selectedVehicle.rego,
                stateOfRegistration = selectedVehicle.state,
                startDateTime = ticketStartDateTime,
                durationInMinutes = (if (durationInMinutes < 1) 1 else durationInMinutes).toLong()
            ).onCompletion { fetchedInitialValidTicketCost.value = true }
                .collect(ParkingCostCollector(this@SetUpParkingViewModel))
        }
    }

    /**
     * Updates [endTimeString] with the end time of the ticket
     */
    internal fun calculateTicketExpiryTime() {
        // Without a start the current time is used; for example, 10:00 plus 90 minutes gives
        // 11:30.
        val startDateTime = ticketStartDateTime ?: Date()
        val durationInMinutes = durationInMinutes

        val calendar = Calendar.getInstance().apply {
            time = startDateTime
            add(Calendar.MINUTE, durationInMinutes)
        }
        val endDate = calendar.time
        var endTimeString = with(ParkingTimeUtils) { endDate.toEndTimeString() }

        // Example: with a limit of 120, a 120-minute ticket gets the exceeded notice appended,
        // while a 119-minute ticket does not.
        durationLimitInMinutes?.let {
            if (durationInMinutes >= it) endTimeString += " ${context.getString(R.string.ticket_expiry_duration_exceeded)}"
        }

        this.endTimeString.value = endTimeString
    }

    /**
     * Checks whether the selected vehicle differs from the primary vehicle
     *  - If they are the same we do nothing
     *  - Otherwise we emit an alert asking whether to make the selected vehicle the primary one
     */
    fun mightAskPrimaryVehicleUpdate() {
        // Nothing happens without a selected vehicle.
        val selectedRego = selectedVehicleState.value ?: return
        val selectedVehicleId = selectedRego.vehicleId

        if (selectedVehicleId == primaryVehicleId) return

        // Confirming launches PrimaryVehicleUpdate in viewModelScope with the selected vehicle;
        // dismissing does nothing.
        emitAlert(
            DalroBexAlert(
                title = TextSource.Res(R.string.set_primary_vehicle_title),
                message = TextSource.Res(R.string.set_primary_vehicle_message, listOf(selectedRego.rego)),
                confirmText = TextSource.Res(R.string.yes),
                dismissText = TextSource.Res(R.string.no),
                onConfirm = { viewModelScope.launch { PrimaryVehicleUpdate(this@SetUpParkingViewModel, selectedRego) } },
                onDismiss = {},
            )
        )
    }

}
