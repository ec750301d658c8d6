/*
 * Shows a detail screen for one tracker as a grid of cards, fed by many parallel server requests.
 * loadDetails, loadTracker and loadPlugins send requests whose callbacks fill fields and then call
 * updateCards. updateCards does nothing until every readiness flag is set, or the tracker is
 * detached; then setupCardList creates the adapter and buildCards fills the shared cards list
 * once. Later responses either update existing cards in place or trigger notifyDataSetChanged.
 * Rename, status change, settings and counter actions report back to the caller through one shared
 * result Intent with result codes 222 and 333.
 */
package com.elralix.android.client.app.activity

import common.Card
import common.RegistrationCard
import common.AddressCard
import common.GsmCard
import common.BatteryCard
import common.StatusCard
import common.SettingsCard
import common.TasksCard
import common.CounterCard
import common.DigitalInputsCard
import common.DigitalOutputsCard
import common.SensorsCard
import common.FuelCard
import common.DiagnosticsCard
import common.HistoryCard
import common.DeleteTrackerDialog
import common.RecyclerAnimator
import common.AnimationSpec
import common.DistanceUnit
import common.LocationUtils
import common.CollectionFinder

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.elralix.android.client.app.BaseActivity
import com.elralix.android.client.app.ViewIds
import com.elralix.android.client.app.api.ApiError
import com.elralix.android.client.app.api.ApiCallback
import com.elralix.android.client.app.api.AppType
import com.elralix.android.client.app.api.employee.EmployeeListRequest
import com.elralix.android.client.app.api.employee.EmployeeListResponse
import com.elralix.android.client.app.api.geocoder.GeocoderRequest
import com.elralix.android.client.app.api.geocoder.GeocoderResponse
import com.elralix.android.client.app.api.history.tracker.HistoryTrackerListRequest
import com.elralix.android.client.app.api.history.tracker.HistoryTrackerListResponse
import com.elralix.android.client.app.api.plugin.PluginListRequest
import com.elralix.android.client.app.api.plugin.PluginListResponse
import com.elralix.android.client.app.api.response.SuccessResponse
import com.elralix.android.client.app.api.tariff.ChangeTariffRequest
import com.elralix.android.client.app.api.task.RouteListRequest
import com.elralix.android.client.app.api.task.RouteListResponse
import com.elralix.android.client.app.api.task.TaskListRequest
import com.elralix.android.client.app.api.task.TaskListResponse
import com.elralix.android.client.app.api.tracker.GetDiagnosticsRequest
import com.elralix.android.client.app.api.tracker.GetDiagnosticsResponse
import com.elralix.android.client.app.api.tracker.GetFuelRequest
import com.elralix.android.client.app.api.tracker.GetFuelResponse
import com.elralix.android.client.app.api.tracker.GetInputsRequest
import com.elralix.android.client.app.api.tracker.GetInputsResponse
import com.elralix.android.client.app.api.tracker.GetReadingsRequest
import com.elralix.android.client.app.api.tracker.GetReadingsResponse
import com.elralix.android.client.app.api.tracker.SensorValueResponse
import com.elralix.android.client.app.api.tracker.TrackerUpdateRequest
import com.elralix.android.client.app.api.tracker.alarm_mode.AlarmModeReadRequest
import com.elralix.android.client.app.api.tracker.alarm_mode.AlarmModeReadResponse
import com.elralix.android.client.app.api.tracker.counter.CounterRequest
import com.elralix.android.client.app.api.tracker.counter.CounterResponse
import com.elralix.android.client.app.api.tracker.counter.CounterSetRequest
import com.elralix.android.client.app.api.tracker.engine_immobilizer.ImmobilizerReadRequest
import com.elralix.android.client.app.api.tracker.engine_immobilizer.ImmobilizerReadResponse
import com.elralix.android.client.app.api.tracker.status.AssignStatusRequest
import com.elralix.android.client.app.api.tracker.status.AssignStatusResponse
import com.elralix.android.client.app.api.tracker.status.StatusListRequest
import com.elralix.android.client.app.api.tracker.status.StatusListResponse
import com.elralix.android.client.app.api.tracker.status.StatusListingRequest
import com.elralix.android.client.app.api.tracker.status.StatusListingResponse
import com.elralix.android.client.app.api.tracker.status.TrackerStatusRequest
import com.elralix.android.client.app.api.tracker.status.TrackerStatusResponse
import com.elralix.android.client.app.chat.ChatActivity
import com.elralix.android.client.app.entity.Employee
import com.elralix.android.client.app.entity.history.TrackerHistoryEntry
import com.elralix.android.client.app.entity.task.TaskEntry
import com.elralix.android.client.app.entity.task.TaskPeriod
import com.elralix.android.client.app.entity.task.TaskStatus
import com.elralix.android.client.app.entity.tracker.ConnectionStatus
import com.elralix.android.client.app.entity.tracker.CounterType
import com.elralix.android.client.app.entity.tracker.DiagnosticState
import com.elralix.android.client.app.entity.tracker.InputsState
import com.elralix.android.client.app.entity.tracker.OutputsState
import com.elralix.android.client.app.entity.tracker.SourceState
import com.elralix.android.client.app.entity.tracker.TrackerLocation
import com.elralix.android.client.app.entity.tracker.TrackerModelInfo
import com.elralix.android.client.app.register.TrackerIdListener
import com.elralix.android.commons.entity.status.Status
import com.elralix.android.commons.util.Logger
import com.elralix.xgps.client.app.R

import org.joda.time.DateTime
import org.joda.time.Interval

/**
 * Implements TrackerIdListener so that onTrackerChanged can hand a new tracker id to the
 * registration card.
 */
class NewDetailsActivity : BaseActivity(), TrackerIdListener {

    /**
     * Engine-hour counter value. Null means not loaded yet. -1.0 means settled with no card,
     * because there is no ignition input or the request failed. Once engineHoursCard exists, new
     * values go to the card instead of this field.
     */
    private var engineHours: Double? = null
    /**
     * Backing list for the grid, passed by reference to CardAdapter, so additions and removals
     * made here show after the next notifyDataSetChanged.
     */
    private val cards = arrayListOf<Card>()
    /**
     * Read from the "trackerId" extra in onCreate; stays -1 when that extra is absent.
     */
    private var trackerId = -1
    private val inputsState = InputsState()
    private val outputsState = OutputsState()
    private val readings = SensorValueResponse()
    private val fuelReadings = SensorValueResponse()
    /**
     * Statuses of the tracker's status listing. An empty list means there is nothing to choose,
     * and that alone satisfies the statuses flag in updateCards.
     */
    private var statuses: MutableList<Status>? = null
    private var statusResponse: TrackerStatusResponse? = null
    /**
     * Whether the tracker's status listing is supervisor controlled. Falls back to false when the
     * listing is not found or the listing request fails.
     */
    private var supervisorControlled: Boolean? = null
    private var diagnosticState: DiagnosticState? = null
    private var modelInfo: TrackerModelInfo? = null
    private var location: TrackerLocation? = null
    private var address: String? = null
    /**
     * Time of the last successful geocode, used to allow at most one lookup per 30 seconds.
     */
    private var geocodeTime: Long = 0
    private var historyEntries: MutableList<TrackerHistoryEntry>? = null
    /**
     * Time of the last successful history response; loadDetails skips the history request while
     * this is under 60 seconds old.
     */
    private var historyTime: Long = 0
    private var tasks: MutableList<TaskEntry>? = null
    private var routes: MutableList<TaskEntry>? = null
    /**
     * Holds tasks followed by routes and is refilled in place by refreshTaskCards; this same list
     * object is handed to TasksCard in buildCards.
     */
    private var allTasks = mutableListOf<TaskEntry>()
    private var supervisorPlugin: Boolean? = null
    /**
     * Set once the tracker's source is blocked. From then on, loadDetails only redraws and
     * buildCards stops after the settings card.
     */
    private var detached: Boolean = false
    var employee: Employee? = null
        private set
    /**
     * Set by applyEmployees even when no employee matches, so the gate in updateCards can pass
     * while employee is still null.
     */
    private var employeesLoaded: Boolean = false
    private var odometer: Double? = null
    private var menu: Menu? = null

    /**
     * Created lazily by resultIntent, so extras from rename, status change and the settings screen
     * all collect in one Intent.
     */
    private var savedResultIntent: Intent? = null

    private var cardAdapter: RecyclerView.Adapter<*>? = null
    private lateinit var layoutManager: RecyclerView.LayoutManager
    private var registrationCard: RegistrationCard? = null
    private var addressCard: AddressCard? = null
    private var statusCard: StatusCard? = null
    private var settingsCard: SettingsCard? = null
    private var engineHoursCard: CounterCard? = null
    private var tasksCard: TasksCard? = null
    private var odometerCard: CounterCard? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_details)
        trackerId = intent.getIntExtra("trackerId", -1)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.tracker_details, menu)
        this.menu = menu
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_delete -> {
                confirmDelete()
                return true
            }
            R.id.action_chat -> openChat()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Runs the base load, then sends every data request for a live tracker in parallel. Each
     * callback calls updateCards, which builds the screen only after all of them have reported. A
     * tracker missing from app data ends the screen at once.
     */
    override fun loadDetails() {
        if (appData().trackerInfo(trackerId) == null) {
            finishWithResult()
            return
        }
        // A blocked source, or a screen already detached, skips all data requests and switches to
        // the detached path at the end of this method.
        if (!detached && !appData().trackerInfo(trackerId)!!.source.blocked) {
            super.loadDetails()
            apiClient().send(GetInputsRequest(apiClient().sessionKey(), trackerId),
                object : ApiCallback<GetInputsResponse>(this) {
                    override fun onSuccess(res: GetInputsResponse) {
                        inputsState.update(res)
                        // Engine hours depend on the ignition input from this response, so the
                        // first inputs response starts the counter load.
                        if (engineHours == null) {
                            loadEngineHours()
                        }
                        updateCards()
                    }

                    override fun handleError(error: ApiError): Boolean {
                        return when (error.code) {
                            // finishWithResult returns true, so the error counts as handled while
                            // the screen closes with result 222.
                            201 -> finishWithResult()
                            else -> super.handleError(error)
                        }
                    }

                    override fun isToastBlocked(): Boolean {
                        return true
                    }
                })
            apiClient().send(GetReadingsRequest(apiClient().sessionKey(), trackerId),
                object : ApiCallback<GetReadingsResponse>(this) {
                    override fun onSuccess(res: GetReadingsResponse) {
                        readings.update(res)
                        updateCards()
                    }

                    override fun handleError(error: ApiError): Boolean {
                        return when (error.code) {
                            201 -> finishWithResult()
                            else -> super.handleError(error)
                        }
                    }

                    override fun isToastBlocked(): Boolean {
                        return true
                    }
                })

            apiClient().send(GetFuelRequest(apiClient().sessionKey(), trackerId),
                object : ApiCallback<GetFuelResponse>(this) {
                    override fun onSuccess(res: GetFuelResponse) {
                        fuelReadings.update(res)
                        fuelReadings.cleanNullValues()
                        updateCards()
                    }

                    override fun handleError(error: ApiError): Boolean {
                        return when (error.code) {
                            201 -> finishWithResult()
                            else -> super.handleError(error)
                        }
                    }

                    override fun isToastBlocked(): Boolean {
                        return true
                    }
                })

            apiClient().send(GetDiagnosticsRequest(apiClient().sessionKey(), trackerId),
                object : ApiCallback<GetDiagnosticsResponse>(this) {
                    override fun onSuccess(res: GetDiagnosticsResponse) {
                        // The state is created on the first response. onRequestFinish creates an
                        // empty one so updateCards is not blocked, and DiagnosticsCard appears only
                        // for a non-empty state.
                        if (diagnosticState == null) {
                            diagnosticState = DiagnosticState()
                        }
                        diagnosticState?.update(res)
                        updateCards()
                    }

                    override fun onRequestFinish() {
                        if (diagnosticState == null) {
                            diagnosticState = DiagnosticState()
                        }
                    }

                    override fun isToastBlocked(): Boolean {
                        return true
                    }
                })

            // Employees are fetched to find the one tied to this tracker for the tasks card.
            apiClient().send(EmployeeListRequest(apiClient().sessionKey()),
                object : ApiCallback<EmployeeListResponse>(this) {
                    override fun onSuccess(res: EmployeeListResponse) {
                        applyEmployees(res.list)
                    }

                    override fun isToastBlocked(): Boolean {
                        return true
                    }
                })

            // History is fetched at most once a minute. historyTime only moves on success, so a
            // failed request is sent again on the next call.
            if (System.currentTimeMillis() - historyTime > 60 * 1000) {
                apiClient().send(HistoryTrackerListRequest(
                    apiClient().sessionKey(), trackerId, 5,
                    eventsInterval2.start, eventsInterval2.end, false),
                        object: ApiCallback<HistoryTrackerListResponse>(this) {
                            override fun onSuccess(res: HistoryTrackerListResponse) {
                                historyTime = System.currentTimeMillis()
                                val newEntries = res.list ?: emptyList()
                                // The list is replaced whenever the response differs from the
                                // held entries.
                                if (historyEntries != newEntries) {
                                    if (historyEntries == null) {
                                        historyEntries = mutableListOf()
                                    }
                                    historyEntries?.clear()
                                    historyEntries?.addAll(newEntries)
                                }
                                updateCards()
                            }

                            // Guarantees a non-null list after any outcome, so a failed history
                            // request still lets the events flag in updateCards pass.
                            override fun onRequestFinish() {
                                super.onRequestFinish()
                                if (historyEntries == null) {
                                    historyEntries = mutableListOf()
                                }
                            }

                            override fun isToastBlocked(): Boolean {
                                return true
                            }
                        })
            }

            // Without a status listing, any status card already in the list is dropped. Otherwise
            // the current status is fetched and merged into one held response.
            if (hasStatusListing()) {
                apiClient().send(
                    TrackerStatusRequest(
                        apiClient().sessionKey(),
                        trackerId
                    ),
                    object : ApiCallback<TrackerStatusResponse>(this) {
                        override fun onSuccess(res: TrackerStatusResponse) {
                            // The first response is kept as is and later ones are merged into it
                            // with update, so the object buildCards passed to StatusCard is the
                            // one that changes.
                            if (statusResponse == null) {
                                statusResponse = res
                            } else {
                                statusResponse!!.update(res)
                            }
                            updateCards()
                        }

                        override fun handleError(error: ApiError): Boolean {
                            return when (error.code) {
                                201 -> finishWithResult()
                                else -> super.handleError(error)
                            }
                        }

                        override fun isToastBlocked(): Boolean {
                            return true
                        }
                    }
                )
            } else {
                statusCard?.let {
                    cards.remove(it)
                }
                statusCard = null
            }
            if (hasTasksEnabled()) {
                val trackers: MutableSet<Int> = HashSet()
                trackers.add(trackerId)
                // Both lists are reset so that tasksReady stays false until this round's task and
                // route responses arrive. refreshTaskCards merges them only when both are present.
                tasks = null
                routes = null
                apiClient().send(
                    TaskListRequest(
                        trackers, TaskStatus.allExceptUnassigned(), TaskPeriod.TODAY
                            .getInterval(appData().userSettings().timeZone),
                        apiClient().sessionKey(), AppType.DEFAULT
                    ),
                    object : ApiCallback<TaskListResponse>(this) {
                        override fun onSuccess(res: TaskListResponse) {
                            if (tasks == null) {
                                tasks = mutableListOf<TaskEntry>()
                            }
                            tasks?.clear()
                            tasks?.addAll(res.list ?: emptyList())
                            refreshTaskCards()
                        }

                        // Like the route callback below, this leaves a non-null list even after a
                        // failure, so the tasks flag can settle.
                        override fun onRequestFinish() {
                            super.onRequestFinish()
                            if (tasks == null) {
                                tasks = mutableListOf<TaskEntry>()
                            }
                        }

                        override fun isToastBlocked(): Boolean {
                            return true
                        }
                    })
                apiClient().send(
                    RouteListRequest(
                        trackers, TaskStatus.allExceptUnassigned(), TaskPeriod.TODAY
                            .getInterval(appData().userSettings().timeZone),
                        apiClient().sessionKey()
                    ),
                    object : ApiCallback<RouteListResponse>(this) {
                        override fun onSuccess(res: RouteListResponse) {
                            if (routes == null) {
                                routes = mutableListOf<TaskEntry>()
                            }
                            routes?.clear()
                            routes?.addAll(res.list ?: emptyList())
                            refreshTaskCards()
                        }

                        override fun onRequestFinish() {
                            super.onRequestFinish()
                            if (routes == null) {
                                routes = mutableListOf<TaskEntry>()
                            }
                        }

                        override fun isToastBlocked(): Boolean {
                            return true
                        }
                    })
            } else {
                // With tasks off, any tasks card is dropped and empty lists are put in place so
                // the tasks flag in updateCards can still pass.
                tasksCard?.let {
                    cards.remove(it)
                }
                tasksCard = null
                if (tasks == null) {
                    tasks = mutableListOf<TaskEntry>()
                }
                if (routes == null) {
                    routes = mutableListOf<TaskEntry>()
                }
            }
            // Counters and alarm state are refreshed on each load. Engine hours are refreshed only
            // once inputs have been seen, since loadEngineHours checks the ignition input.
            loadOdometer()
            if (inputsState.inputStates != null) {
                loadEngineHours()
            }
            loadAlarmState()
            return
        }
        // Reached for a blocked source or an already detached screen. From here updateCards needs
        // only loaded app data and a known supervisor plugin flag.
        detached = true
        updateCards()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A successful return for request code 3333 passes the current id to onTrackerChanged,
        // which refreshes the registration card.
        if (requestCode == 3333 && resultCode == RESULT_OK) {
            onTrackerChanged(trackerId)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Loads the status list and the supervisor flag for the tracker's status listing, or marks
     * statuses as empty when there is no listing. It then picks the model info that the card rules
     * and the alarm-state load depend on.
     */
    override fun loadTracker() {
        val tracker = appData().trackerInfo(trackerId)
        if (tracker != null) {
            if (!hasStatusListing()) {
                statuses = mutableListOf()
                updateCards()
            } else {
                apiClient().send(
                    StatusListRequest(
                        tracker.source.statusListingId!!,
                        apiClient().sessionKey()
                    ),
                    object : ApiCallback<StatusListResponse>(this) {
                        override fun onSuccess(res: StatusListResponse) {
                            if (res.list != null) {
                                if (statuses == null) {
                                    statuses = mutableListOf()
                                }
                                statuses?.apply {
                                    clear()
                                    addAll(res.list ?: emptyList())
                                }
                                // Keeps an existing status card in step with the refreshed list.
                                statusCard?.setStatuses(statuses)
                            } else {
                                statuses = mutableListOf()
                            }
                            updateCards()
                        }

                        // A failure still settles the statuses flag with an empty list; returning
                        // true marks the error as handled.
                        override fun handleError(error: ApiError): Boolean {
                            statuses = mutableListOf()
                            return true
                        }
                    })

                apiClient().send(
                    StatusListingRequest(
                        apiClient().sessionKey()
                    ),
                    object : ApiCallback<StatusListingResponse>(this) {
                        override fun onSuccess(res: StatusListingResponse) {
                            // This return only ends the current iteration, so the fallback and
                            // updateCards below are always reached.
                            res.list?.forEach {
                                if (it.id == tracker.source.statusListingId) {
                                    supervisorControlled = it.supervisorControlled
                                    return@forEach
                                }
                            }
                            if (supervisorControlled == null) {
                                supervisorControlled = false
                            }
                            updateCards()
                        }

                        override fun handleError(error: ApiError): Boolean {
                            supervisorControlled = false
                            return true
                        }
                    })
            }
            // Model info is looked up by the source's model. When none is found, the GSM card and
            // the digital input and output cards are left out, and loadOdometer looks the info up
            // again.
            modelInfo = appData().modelInfos()[tracker.source.model]
            loadAlarmState()
        }
    }

    /**
     * Fills cards once, when setupCardList first attaches the adapter; the order of the add calls
     * sets the order on screen. Each optional card appears only when its data or model capability
     * is present at this moment.
     */
    private fun buildCards() {
        showChatMenuItem()

        val progress = findViewById<ProgressBar>(ViewIds.progressBar)
        progress.visibility = View.GONE
        if (!detached) {
            val state = sourceState
            // Only a tracker in the just_registered state gets the registration card;
            // onTrackerStateChanged removes it once that state ends.
            if (state?.connectionStatus == ConnectionStatus.just_registered) {
                registrationCard = RegistrationCard(this, trackerId, appData())
                cards.add(registrationCard!!)
            }
        }
        // The supervisor view is chosen when the tariff-less plugin is present, or when user info
        // is loaded and the user may not create payments. Without user info it is false.
        val supervisor = if (supervisorPlugin == true) {
            true
        } else {
            if (appData().userInfoOrNull() != null) {
                !appData().userPrivileges().isAllowPaymentCreate
            } else {
                false
            }
        }
        settingsCard = SettingsCard(this, trackerId, appData(), supervisor)
        cards.add(settingsCard!!)
        // A detached tracker shows only the settings card, plus nothing else from this method.
        if (detached) {
            return
        }
        addressCard = AddressCard(this, trackerId, appData())
        updateAddressCard()
        cards.add(addressCard!!)
        cardAdapter?.notifyDataSetChanged()
        if (modelInfo?.gsmLevel == true || modelInfo?.gsmNetwork == true) {
            cards.add(GsmCard(this, trackerId, appData()))
        }
        // Because && binds tighter than ||, the battery card shows either when the model reports a
        // battery and the state has a battery update, or whenever the readings contain a board
        // voltage.
        if (modelInfo?.battery != null && sourceState?.batteryUpdate != null
                || readings.findBoardVoltage() != null
        ) {
            cards.add(
                BatteryCard(
                    this, trackerId, appData(), readings
                )
            )
        }
        // StatusCard needs a non-empty statuses list. With a non-empty list, the statuses flag in
        // updateCards can only have passed with supervisorControlled set, which backs the !! here.
        if (statusResponse != null && !statuses.isNullOrEmpty()) {
            statusCard = StatusCard(
                this, trackerId, statusResponse!!, supervisorControlled!!, statuses!!
            )
            cards.add(statusCard!!)
        }
        if (modelInfo != null) {
            if (modelInfo!!.digitalInputs > 0) {
                cards.add(DigitalInputsCard(this, trackerId, inputsState))
            }
        }
        if (modelInfo != null && modelInfo!!.digitalOutputs > 0) {
            cards.add(DigitalOutputsCard(this, trackerId, appData(), modelInfo!!, outputsState))
        }
        // The fuel card needs fuel readings that are not empty and have at least one input.
        if (!fuelReadings.isEmpty && !fuelReadings.inputs.isEmpty()) {
            cards.add(
                FuelCard(
                    this, R.layout.card_fuel, trackerId, fuelReadings, appData()
                )
            )
        }
        // The sensors card is skipped when there is exactly one input and findBoardVoltage returns
        // a value, since the battery card covers that. For example, one input plus a board voltage
        // gives no card, while two inputs give one. Door state keys alone also bring the card.
        if (!readings.inputs.isEmpty() && (readings.inputs.size != 1 || readings.findBoardVoltage() == null)
                || hasDoorState) {
            cards.add(SensorsCard(this, appData(), trackerId, readings))
        }
        if (diagnosticState?.isEmpty() == false) {
            cards.add(DiagnosticsCard(this, appData(), trackerId, diagnosticState!!))
        }
        // The history card is added only when the history load returned at least one entry.
        if (!historyEntries.isNullOrEmpty()) {
            cards.add(HistoryCard(this, trackerId, appData(), historyEntries!!))
        }
        // allTasks is the list refreshTaskCards refills, so later task and route responses reach
        // this card without a rebuild.
        if (hasTasksEnabled()) {
            tasksCard = TasksCard(
                this, trackerId, employee, allTasks, appData()
            )
            cards.add(tasksCard!!)
        }
        // The odometer card needs a loaded value of zero or more and is hidden for the FSM app
        // type. The -1.0 marker from loadOdometer never produces a card.
        if (odometer != null
                && odometer!! >= 0
                && settings().appType.get() != AppType.FSM) {
            odometerCard = CounterCard(this, trackerId, odometer!!, CounterType.odometer, appData())
            cards.add(odometerCard!!)
        }
        if (engineHours != null && engineHours!! >= 0) {
            engineHoursCard = CounterCard(this, trackerId, engineHours!!, CounterType.engine_hours, appData())
            cards.add(engineHoursCard!!)
        }
    }

    /**
     * Requests the engine-hour counter only when inputs show an ignition, and at most once a
     * minute once the card exists. No ignition, or a failed request, records -1.0. That satisfies
     * updateCards but keeps buildCards from adding the card.
     */
    private fun loadEngineHours() {
        if (inputsState.hasIgnition()) {
            if (engineHoursCard != null
                    && System.currentTimeMillis() - engineHoursCard!!.lastUpdate().millis < 60000) {
                return
            }
            engineHoursCard?.let {
                if (System.currentTimeMillis() - it.lastUpdate().millis < 60000) {
                    return
                }
            }
            // sendTagged receives the counter type name as its tag.
            apiClient().sendTagged(CounterRequest(trackerId, CounterType.engine_hours,
                    apiClient().sessionKey()),
                    object : ApiCallback<CounterResponse>(this) {
                        override fun onSuccess(res: CounterResponse) {
                            // Once the card exists the value goes straight to it; the field only
                            // supplies the card's first value.
                            engineHoursCard?.setValue(res.value)
                            if (engineHoursCard == null) {
                                engineHours = res.value
                            }
                            updateCards()
                        }

                        override fun handleError(error: ApiError): Boolean {
                            Logger.log(error.toString())
                            return true
                        }

                        override fun onRequestFailure() {
                            engineHours = -1.0
                        }

                        override fun isToastBlocked(): Boolean {
                            return true
                        }
                    }, CounterType.engine_hours.name)
        } else {
            engineHours = -1.0
        }
    }

    /**
     * Loads the odometer counter when the model has one, with the same 60-second throttle on the
     * card. A model without an odometer, or a failed request, records -1.0. The !! on trackerInfo
     * relies on loadDetails having already returned for a missing tracker.
     */
    private fun loadOdometer() {
        val info = modelInfo ?: appData().modelInfos()[appData().trackerInfo(trackerId)!!.source.model]
        if (info == null || !info.hasOdometer) {
            odometer = -1.0
            return
        }
        if (odometerCard != null
                && System.currentTimeMillis() - odometerCard!!.lastUpdate().millis < 60000) {
            return
        }
        apiClient().sendTagged(CounterRequest(trackerId, CounterType.odometer,
                apiClient().sessionKey()),
                object : ApiCallback<CounterResponse>(this) {
                    override fun onSuccess(res: CounterResponse) {
                        odometerCard?.setValue(res.value)
                        if (odometerCard == null) {
                            odometer = res.value
                        }
                        updateCards()
                    }

                    override fun handleError(error: ApiError): Boolean {
                        Logger.log(error.toString())
                        return true
                    }

                    override fun onRequestFailure() {
                        odometer = -1.0
                    }

                    override fun isToastBlocked(): Boolean {
                        return true
                    }
                }, CounterType.odometer.name)
    }

    /**
     * Spans from the start of the day seven days back, in the user's time zone, up to now. At
     * 15:00 on a Wednesday it starts at 00:00 on the previous Wednesday.
     */
    private val eventsInterval2: Interval
        get() {
            val timeZone = appData().userSettings().timeZone
            val now = DateTime(timeZone)
            val yesterday = now.minusDays(7).withTimeAtStartOfDay()
            return Interval(yesterday, now)
        }

    /**
     * On each state change, drops the registration card once the tracker leaves just_registered,
     * passes the GPS location on for geocoding, and redraws.
     */
    override fun onTrackerStateChanged() {
        var registration = true
        val state = sourceState
        if (state != null && registrationCard != null) {
            registration = state.connectionStatus == ConnectionStatus.just_registered
            if (!registration) {
                cards.remove(registrationCard!!)
                registrationCard = null
            }
        }
        var location: TrackerLocation? = null
        // A missing state, gps or location yields null, which updateLocation turns into an empty
        // address.
        if (state != null && state.gps != null && state.gps.location != null) {
            location = state.gps.location
        }
        updateLocation(location)
        updateCards()
    }

    /**
     * True when any key in the source state's additional map starts with door_state_, which alone
     * is enough for the sensors card.
     */
    private val hasDoorState: Boolean
        get() {
            var res = false
            val sourceState = appData().sourceStates()[trackerId]
            if (sourceState != null
                    && sourceState.additional != null
                    && sourceState.additional.keys != null) {
                for (key in sourceState.additional.keys) {
                    if (key.startsWith("door_state_")) {
                        res = true
                    }
                }
            }
            return res
        }

    /**
     * Shows the card list only when every load has settled, or when a detached tracker has app
     * data and a known plugin flag; before that, callbacks just record data. Settled values
     * include markers such as -1.0 counters and empty lists, so a failed request still lets the
     * screen appear. The first pass builds the adapter and the cards; later passes only notify.
     */
    private fun updateCards() {
        val appReady: Boolean = appData().isLoaded()
        val dataReady: Boolean = sourceState != null
        val inputsReady: Boolean = inputsState.inputStates != null
        val fuelReady: Boolean = !fuelReadings.isEmpty
        val readingsReady: Boolean = !readings.isEmpty
        // Autocontrol models also wait for both the alarm mode read and the immobilizer read from
        // loadAlarmState.
        val outputsReady: Boolean = if (modelInfo?.isAutocontrol == true) {
            outputsState.alarmMode != null && outputsState.immobilizer != null
        } else {
            true
        }
        // Satisfied either when the listing has no statuses, or when both the current status and
        // the supervisor flag are known.
        val statusesReady: Boolean = (statuses != null && statuses!!.isEmpty()) ||
                (statusResponse != null && supervisorControlled != null)
        val eventsReady: Boolean = historyEntries != null
        // pluginEnabled comes from loadPlugins; tasks and routes stay null while a task load is in
        // flight.
        val tasksReady = (pluginEnabled != null && tasks != null  && routes != null)
        val isPluginReady: Boolean = supervisorPlugin != null
        val isDetachedAppLoaded: Boolean = detached && appReady && isPluginReady
        val isOdometerLoaded: Boolean = odometer != null
        val isEnigneHoursLoaded: Boolean = engineHours != null
        val isDiagnosticLoaded: Boolean = diagnosticState != null
        val isEmployeeLoaded: Boolean = employeesLoaded
        if ((appReady && dataReady && inputsReady && fuelReady
                        && readingsReady && outputsReady && statusesReady && address != null
                        && eventsReady && tasksReady && isPluginReady && isOdometerLoaded
                        && isEnigneHoursLoaded && isDiagnosticLoaded && isEmployeeLoaded
                ) || isDetachedAppLoaded
        ) {
            // The tracker can disappear from app data while loading; in that case the screen
            // closes with result 222, as finishWithResult does.
            if (appData().trackerInfo(trackerId) == null) {
                setResult(222)
                finish()
                return
            }
            if (cardAdapter == null) {
                setupCardList()
                RecyclerAnimator.show(findViewById<RecyclerView>(ViewIds.cardRecyclerView),
                        AnimationSpec(80))
            }
            cardAdapter?.notifyDataSetChanged()
        }
    }

    private val resultIntent: Intent
        get() {
            if (savedResultIntent == null) {
                savedResultIntent = Intent()
            }
            return savedResultIntent!!
        }

    /**
     * The column count comes from integer resources chosen by orientation. The adapter is attached
     * before buildCards fills the list it reads.
     */
    private fun setupCardList() {
        val columnCount = resources.getInteger(if (resources.configuration.orientation ==
                Configuration.ORIENTATION_PORTRAIT) {
            R.integer.cardColumnsPortrait
        } else {
            R.integer.cardColumnsLandscape
        })
        layoutManager = StaggeredGridLayoutManager(columnCount, StaggeredGridLayoutManager.VERTICAL)
        cardAdapter = CardAdapter(cards)

        findViewById<RecyclerView>(ViewIds.cardRecyclerView).apply {
            layoutManager = this@NewDetailsActivity.layoutManager
            adapter = cardAdapter
        }
        buildCards()
    }

    private val sourceState: SourceState?
        get() = appData().sourceStates()[trackerId]

    /**
     * Geocodes when no location has been geocoded yet, or when the tracker moved more than 20 by
     * TrackerLocation.distance and the last geocode is over 30 seconds old. location and
     * geocodeTime change only on success, so after an error the next update geocodes again. When
     * isLocationAllowed rejects the settings or there is no location, the address becomes an empty
     * string so updateCards is not held back.
     */
    private fun updateLocation(newLocation: TrackerLocation?) {
        val llc = appData().locationSettings()
        if (LocationUtils.isLocationAllowed(llc) && newLocation != null) {
            // Example: a move of 25 with the last geocode 40 seconds ago triggers a lookup; a move
            // of 25 after 10 seconds, or a move of 15, does not.
            if (location == null ||
                (newLocation.distance(location!!) > 20) &&
                    System.currentTimeMillis() - geocodeTime > 30000
            ) {
                apiClient().send(
                    GeocoderRequest(appData().userInfo().defaultGeocoder,
                            apiClient().sessionKey(), sourceState!!.gps.location
                    ),
                    object : ApiCallback<GeocoderResponse>(this) {
                        override fun onSuccess(res: GeocoderResponse) {
                            location = newLocation
                            geocodeTime = System.currentTimeMillis()
                            // An empty geocoder result is stored as an empty string rather than
                            // null, so the address check in updateCards still passes.
                            setAddress(if (!TextUtils.isEmpty(res.value)) {
                                res.value
                            } else "")
                            updateCards()
                        }

                        override fun handleError(error: ApiError): Boolean {
                            location = null
                            setAddress("")
                            updateCards()
                            return true
                        }
                    })
            }
        } else {
            setAddress("")
            updateCards()
            if (newLocation == null) {
                location = null
            }
        }
    }

    /**
     * Renames the tracker on the server. On success it updates the cached label, the settings card
     * and the result Intent, so the caller sees the new label with result 333.
     */
    fun renameTracker(newLabel: String) {
        apiClient().send(
            TrackerUpdateRequest(trackerId, appData().trackerInfo(trackerId)!!.groupId,
                newLabel), object : ApiCallback<SuccessResponse>(this) {
                override fun onSuccess(res: SuccessResponse) {
                    appData().trackerInfo(trackerId)!!.label = newLabel
                    settingsCard?.setLabel(newLabel)
                    resultIntent.putExtra("new_tracker_label", newLabel)
                    setResult(333, resultIntent)
                    Toast.makeText(this@NewDetailsActivity,
                        getString(R.string.rename_successful),
                        Toast.LENGTH_SHORT).show()
                }
            })
    }

    /**
     * After a tariff change, reloadTracker is called; the tariff is what hasStatusListing and
     * hasTasksEnabled consult.
     */
    fun changeTariff(tariffId: Int) {
        apiClient().send(
            ChangeTariffRequest(trackerId, tariffId, apiClient().sessionKey()),
            object : ApiCallback<SuccessResponse>(this@NewDetailsActivity) {
                override fun onSuccess(res: SuccessResponse) {
                    Toast.makeText(this@NewDetailsActivity, R.string.tariff_changed, Toast.LENGTH_LONG).show()
                    reloadTracker()
                }
            })
    }

    /**
     * Assigns a status on the server; on success it updates the held response and the result
     * Intent. If the request fails, the status card is set back to the status still held in
     * statusResponse.
     */
    fun assignStatus(newStatus: Status) {
        apiClient().send(
            AssignStatusRequest(trackerId, newStatus.id, apiClient().sessionKey()),
            object : ApiCallback<AssignStatusResponse>(this) {
                override fun onSuccess(res: AssignStatusResponse) {
                    statusResponse?.currentStatus = newStatus
                    statusResponse?.lastChange = res.lastChange
                    updateCards()
                    resultIntent.putExtra("new_tracker_status", newStatus)
                    setResult(333, resultIntent)
                }

                override fun onRequestFailure() {
                    statusCard?.setCurrentStatus(statusResponse?.currentStatus)
                }

                // Code 263 is treated as handled with no toast. Other codes show an error toast,
                // and 204 also reloads the tracker. Returning false leaves the error to the base
                // callback.
                override fun handleError(error: ApiError): Boolean {
                    return when (error.code) {
                        263 -> true
                        else -> {
                            Toast.makeText(this@NewDetailsActivity,
                                    this@NewDetailsActivity.getString(
                                            R.string.status_change_error),
                                    Toast.LENGTH_SHORT).show()
                            if (error.code == 204) {
                                reloadTracker()
                                true
                            } else {
                                false
                            }
                        }
                    }
                }
            })
    }

    /**
     * Statuses need a listing id and a known tariff with statuses enabled; a tariff missing from
     * the map gives false.
     */
    private fun hasStatusListing(): Boolean {
        val tracker = appData().trackerInfo(trackerId)
        if (tracker != null) {
            if (tracker.source.statusListingId == null) {
                return false
            } else {
                val tariff = appData().tariffs()[tracker.source.tariffId]
                return tariff != null && tariff.isStatusesEnabled
            }
        }
        return false
    }

    /**
     * Tasks need pluginEnabled to be true. Unlike statuses, a tariff missing from the map allows
     * tasks, and only a known tariff can turn them off.
     */
    private fun hasTasksEnabled(): Boolean {
        val tracker = appData().trackerInfo(trackerId)
        return if (pluginEnabled != true) false else
            if (tracker != null) {
                val tariff = appData().tariffs()[tracker.source.tariffId]
                tariff == null || tariff.isTasksEnabled
            } else {
                false
            }
    }

    /**
     * Merges tasks and then routes into allTasks once both lists are present. For example, 3 tasks
     * and 2 routes give 5 entries with the tasks first.
     */
    private fun refreshTaskCards() {
        if (tasks == null || routes == null) {
            updateCards()
            return
        }
        allTasks.clear()
        tasks?.let { allTasks.addAll(it) }
        routes?.let { allTasks.addAll(it) }
        tasksCard?.setNow(DateTime.now())
        updateCards()
    }

    /**
     * Returns true so that error handlers can use it directly as their handled result.
     */
    fun finishWithResult(): Boolean {
        setResult(222)
        finish()
        return true
    }

    /**
     * The plugin list sets two flags: pluginEnabled when a plugin matches TasksPluginFilter, and
     * supervisorPlugin when one matches TariffPluginFilter. On error both become false, so
     * updateCards is not held back.
     */
    override fun loadPlugins() {
        super.loadPlugins()
        apiClient().send(PluginListRequest(),
                object : ApiCallback<PluginListResponse>(this@NewDetailsActivity) {
                    override fun onSuccess(res: PluginListResponse) {
                        val list = res.list
                        pluginEnabled = list != null && CollectionFinder.find(list, TasksPluginFilter) != null
                        setSupervisorPlugin(list != null && CollectionFinder.find(list, TariffPluginFilter) != null)
                        updateCards()
                    }

                    override fun handleError(error: ApiError): Boolean {
                        setSupervisorPlugin(false)
                        pluginEnabled = false
                        updateCards()
                        return true
                    }
                })
    }

    /**
     * The dialog receives its message, its button text and the tracker id through the argument
     * Bundle.
     */
    fun confirmDelete() {
        val df = DeleteTrackerDialog()
        val args = Bundle()
        args.putInt("messageId", R.string.delete_tracker_message)
        args.putInt("positiveTextId", R.string.delete_tracker_positive_button)
        args.putInt("trackerId", trackerId)
        df.arguments = args
        df.show(supportFragmentManager, "deleteDialog")
    }

    /**
     * Only the registration card follows id changes.
     */
    override fun onTrackerChanged(trackerId: Int) {
        registrationCard?.updateTrackerId(trackerId)
    }

    /**
     * Sends a corrected counter value entered as text. For a user on miles, odometer input is
     * converted to kilometres first; for example, 10 becomes about 16.09. Text that is not a float
     * is logged and nothing is sent.
     */
    fun correctCounter(newValueString: String, type: CounterType) {
        val newValue: Float
        try {
            newValue = newValueString.toFloat()
            val value: Float
            if (type == CounterType.odometer && appData().userInfo().measurementSystem.unit == DistanceUnit.mile) {
                value = (newValue * 1.6093439549754007).toFloat()
            } else {
                value = newValue
            }
            apiClient().send(CounterSetRequest(trackerId, type, value, apiClient().sessionKey()),
                    object : ApiCallback<SuccessResponse>(this@NewDetailsActivity) {
                        // The card shows the converted value, matching what was sent to the
                        // server.
                        override fun onSuccess(res: SuccessResponse) {
                            if (type == CounterType.odometer) {
                                odometerCard?.setValue(value.toDouble())
                            } else if (type == CounterType.engine_hours) {
                                engineHoursCard?.setValue(value.toDouble())
                            }
                            Toast.makeText(this@NewDetailsActivity,
                                    R.string.counter_corrected_successfully, Toast.LENGTH_SHORT).show()
                            updateCards()
                        }
                    })
        } catch (e: NumberFormatException) {
            e.printStackTrace()
        }

    }

    /**
     * Picks the first employee whose trackerId matches this tracker, skipping entries without one.
     * A null list leaves employee null but still marks the load as done.
     */
    private fun applyEmployees(list: List<Employee>?) {
        employee = null
        employeesLoaded = true
        for (e in list ?: emptyList()) {
            val employeeTrackerId = e.trackerId ?: continue
            if (employeeTrackerId == trackerId) {
                employee = e
                break
            }
        }
        tasksCard?.setEmployee(employee)
        refreshTaskCards()
    }

    private fun updateAddressCard() {
        addressCard?.setAddress(address)
    }

    private fun setAddress(address: String?) {
        this.address = address
        updateAddressCard()
    }

    private fun openChat() {
        val tracker = appData().trackerInfo(trackerId)
        val intent = Intent(this, ChatActivity::class.java)
        intent.putExtra("source_id", tracker!!.source.id)
        startActivity(intent)
    }

    private fun showChatMenuItem() {
        val info = appData().trackerInfo(trackerId)
        if (appData().isChatAvailable(info)) {
            menu?.findItem(R.id.action_chat)?.isVisible = true
        }
    }

    /**
     * Only autocontrol models that are not detached read alarm mode and the immobilizer; the
     * outputs flag in updateCards needs both values.
     */
    private fun loadAlarmState() {
        if (modelInfo?.isAutocontrol != true || detached) {
            return
        }
        apiClient().send(
                AlarmModeReadRequest(apiClient().sessionKey(), trackerId),
                object : ApiCallback<AlarmModeReadResponse>(this) {
                    override fun onSuccess(res: AlarmModeReadResponse) {
                        outputsState.alarmMode = res.enabled
                        updateCards()
                    }
                })
        apiClient().send(
                ImmobilizerReadRequest(apiClient().sessionKey(), trackerId),
                object : ApiCallback<ImmobilizerReadResponse>(this) {
                    override fun onSuccess(res: ImmobilizerReadResponse) {
                        outputsState.immobilizer = res.enabled
                        updateCards()
                    }
                })
    }

    /**
     * Marks settings as changed in the result before opening the settings screen, so the caller
     * gets result 333 even if nothing is edited.
     */
    fun openTrackerSettings() {
        resultIntent.putExtra("changed_tracker_settings", true)
        setResult(333, resultIntent)
        val intent = Intent(this, TrackerSettingsWebActivity::class.java)
        intent.putExtra("trackerId", trackerId)
        startActivity(intent)
    }

    fun setSupervisorPlugin(supervisorPlugin: Boolean?) {
        this.supervisorPlugin = supervisorPlugin
    }

    /**
     * Binds each card into a generic card view. The list is the activity's own cards list held by
     * reference, so it reflects later additions and removals.
     */
    class CardAdapter(dataset: ArrayList<Card>) : RecyclerView.Adapter<CardAdapter.CardViewHolder>() {
        private val cards: ArrayList<Card> = dataset

        class CardViewHolder(cardView: CardView) : RecyclerView.ViewHolder(cardView) {
            private val cardView = cardView
            val container = cardView.findViewById<ViewGroup>(R.id.cardContainer)!!

            /**
             * bindInner, setupCard and release run in this order on every bind.
             */
            fun bindCard(card: Card, innerView: View) {
                card.bindInner(this.cardView, innerView)
                card.setupCard(this.cardView)
                card.release(this.cardView)
            }
        }

        /**
         * The inner layout is inflated anew on every bind after the container is cleared, so a
         * recycled holder never keeps another card's view.
         */
        override fun onBindViewHolder(holder: CardViewHolder, position: Int) {
            with(holder) {
                container.removeAllViews()
                val layoutId = cards[position].getLayoutId()
                val innerView = LayoutInflater.from(container.context)
                        .inflate(layoutId, container, false)
                container.addView(innerView)
                holder.bindCard(cards[position], innerView)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardViewHolder {
            // create a new view
            val cardView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.view_card, parent, false) as CardView
            val viewHolder = CardViewHolder(cardView)
            return viewHolder
        }

        override fun getItemCount() = cards.size
        /**
         * The view type is taken from each card.
         */
        override fun getItemViewType(position: Int): Int {
            return cards[position].getViewType()
        }
    }
}
