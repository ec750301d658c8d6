/*
 * Shows a detail screen for one tracker as a vertical staggered grid of cards, one card per kind
 * of tracker data. The overridden loading callbacks (loadTrackerStates, applyPreferences,
 * navigateToLogin, onStatesLoaded) send many independent API requests. Each response is stored in
 * a field and followed by updateViews, which waits until every field is filled, or the tracker is
 * blocked, before setupRecycler builds the cards; later passes only refresh them. The card list is
 * shared by reference with CardsAdapter, so removals and in-place updates show after the next
 * notify. User actions (rename, status, counter correction, tariff, settings) send requests and
 * collect their changes in one result Intent.
 */
package com.elralix.android.client.app.ui.other

import android.app.Activity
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

import com.elralix.android.client.app.api.ApiError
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
import com.elralix.android.client.app.api.tracker.GetFuelRequest
import com.elralix.android.client.app.api.tracker.GetFuelResponse
import com.elralix.android.client.app.api.tracker.GetInputsRequest
import com.elralix.android.client.app.api.tracker.GetInputsResponse
import com.elralix.android.client.app.api.tracker.GetObd2CanRequest
import com.elralix.android.client.app.api.tracker.GetObd2CanResponse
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
import com.elralix.android.client.app.entity.Employee
import com.elralix.android.client.app.entity.task.RouteStartEndTaskEntry
import com.elralix.android.client.app.entity.task.TaskEntry
import com.elralix.android.client.app.entity.task.TaskPeriod
import com.elralix.android.client.app.entity.task.TaskStatus
import com.elralix.android.client.app.entity.tracker.ConnectionStatus
import com.elralix.android.client.app.entity.tracker.CounterType
import com.elralix.android.client.app.entity.tracker.InputsState
import com.elralix.android.client.app.entity.tracker.Obd2CanState
import com.elralix.android.client.app.entity.tracker.OutputsState
import com.elralix.android.client.app.entity.tracker.SourceState
import com.elralix.android.client.app.entity.history.TrackerHistoryEntry
import com.elralix.android.client.app.entity.tracker.TrackerInfo
import com.elralix.android.client.app.entity.tracker.TrackerLocation
import com.elralix.android.client.app.entity.tracker.TrackerModelInfo
import com.elralix.android.client.app.ui.BaseTrackerListActivity
import com.elralix.android.client.app.ui.chat.ChatActivity
import com.elralix.android.commons.entity.status.Status

import app.core.ApiCallback
import app.core.BasicInfoCard
import app.core.CardHeaderBinder
import app.core.CounterCard
import app.core.EmployeeCard
import app.core.EventsCard
import app.core.FuelCard
import app.core.GeocoderUtils
import app.core.GsmCard
import app.core.InputsCard
import app.core.JustRegisteredCard
import app.core.Logger
import app.core.MeasureUnit
import app.core.Obd2CanCard
import app.core.OutputsCard
import app.core.PowerCard
import app.core.RecyclerUtils
import app.core.SensorCard
import app.core.SpacingDecoration
import app.core.StatusCard
import app.core.TrackerActivationListener
import app.core.TrackerDeleteDialog
import app.core.TrackerLocationCard
import org.apache.commons.collections4.CollectionUtils

import org.joda.time.DateTime
import org.joda.time.Interval

import java.net.HttpURLConnection

import com.elralix.xgps.client.app.R

/**
 * Many nullable fields double as readiness markers: null means the matching request has not
 * answered yet. updateViews checks all of them before any card is built.
 */
class NewDetailsActivity :
  BaseTrackerListActivity(),
  TrackerActivationListener {
  private lateinit var viewManager: RecyclerView.LayoutManager
  /**
   * Stays null until setupRecycler runs; updateViews uses this to choose between the first build
   * and a refresh.
   */
  private var adapter: RecyclerView.Adapter<CardsAdapter.CardViewHolder>? = null
  /**
   * The same list instance is handed to CardsAdapter, so adding or removing a binder here changes
   * what the adapter shows after notifyDataSetChanged.
   */
  private val cards = arrayListOf<CardHeaderBinder>()
  /**
   * Stays -1 when the launching intent has no trackerId extra.
   */
  private var trackerId = -1
  /**
   * These holders are filled in place by update(...) from responses, so cards built with them read
   * later values without being recreated.
   */
  private val inputsState = InputsState()
  private val outputsState = OutputsState()
  private val fuelData = SensorValueResponse()
  private val readings = SensorValueResponse()
  private var optionsMenu: Menu? = null
  private var address: String? = null
  private var employee: Employee? = null
  private var tasks: ArrayList<TaskEntry>? = null
  private var routes: ArrayList<RouteStartEndTaskEntry>? = null
  private var events: ArrayList<TrackerHistoryEntry>? = null
  private var statuses: ArrayList<Status>? = null
  private var statusResponse: TrackerStatusResponse? = null
  /**
   * Set only by the status listing response or its error handler; buildCards dereferences it with
   * !! when statuses are non-empty.
   */
  private var supervisorControlled: Boolean? = null
  private var modelInfo: TrackerModelInfo? = null
  private var trackerBlocked = false
  /**
   * Null until the plugin list answers; updateViews treats null as not ready, and the blocked
   * shortcut needs it too.
   */
  private var widgetWithoutTariff: Boolean? = null
  /**
   * For both counters, null means not loaded yet and -1.0 means unsupported; a value of -1.0
   * counts as ready but hides the counter card.
   */
  private var engineHours: Double? = null
  private var odometer: Double? = null
  private var obd2CanState: Obd2CanState? = null
  /**
   * Merged tasks followed by routes, rebuilt in place by rebuildSchedule; EmployeeCard keeps this
   * same list.
   */
  private var scheduleItems = ArrayList<TaskEntry>()
  /**
   * Location and wall-clock millis of the last successful geocoding, used by updateLocation to
   * limit geocoder requests.
   */
  private var lastLocation: TrackerLocation? = null
  private var lastLocationTime = 0L
  private var employeesLoaded: Boolean = false
  /**
   * Starting at 0 lets the first events request pass the one-minute check in loadTrackerStates.
   */
  private var lastEventsTime: Long = 0

  /**
   * Created lazily and reused, so extras from rename, status change and settings add up in one
   * result.
   */
  private var resultIntent: Intent? = null
  private var employeeCard: EmployeeCard? = null
  private var registrationCard: JustRegisteredCard? = null
  private var headerCard: BasicInfoCard? = null
  private var statusCard: StatusCard? = null

  private var odometerCard: CounterCard? = null
  private var engineHoursCard: CounterCard? = null
  private var addressCard: TrackerLocationCard? = null

  /**
   * Recomputed on every read from the current time in the user's time zone. For example, read on a
   * Thursday at 15:30, it runs from the previous Thursday at 00:00 to Thursday 15:30.
   */
  private val eventsInterval: Interval
    get() {
      // events for the last seven days
      val timeZone = appData.userSettings.timeZone
      val to = DateTime(timeZone)
      val from = to.minusDays(7).withTimeAtStartOfDay()
      return Interval(from, to)
    }

  /**
   * Each position gets a generic CardView shell, and the binder's own layout is inflated into that
   * shell's container on every bind.
   */
  class CardsAdapter constructor(private val dataset: ArrayList<CardHeaderBinder>) :
    RecyclerView.Adapter<CardsAdapter.CardViewHolder>() {
    fun bindCard(
      holder: CardViewHolder,
      i: Int,
    ) {
      // Holders are recycled, so old inner content is removed first; otherwise a reused shell
      // would stack one card's layout on top of another's.
      holder.cardContainer.removeAllViews()
      val card: View =
        LayoutInflater.from(holder.cardContainer.context).inflate(dataset[i].layoutRes, holder.cardContainer, false)
      holder.cardContainer.addView(card)
      // Elevation is applied first, then the binder fills the shell, then the background colour is
      // set.
      holder.bindInnerCard(dataset[i], card)
    }

    override fun onCreateViewHolder(
      parent: ViewGroup,
      viewType: Int,
    ): CardViewHolder {
      // The root of R.layout.view_card must be a CardView, or this cast throws.
      val cardView = LayoutInflater.from(parent.context).inflate(R.layout.view_card, parent, false) as CardView

      return CardViewHolder(cardView)
    }

    override fun getItemCount(): Int = dataset.size

    /**
     * The view type comes from the binder, so RecyclerView only reuses a shell for a card
     * reporting the same type.
     */
    override fun getItemViewType(position: Int): Int = dataset[position].viewType

    override fun onBindViewHolder(
      holder: CardViewHolder,
      position: Int,
    ) {
      bindCard(holder, position)
    }

    /**
     * Wraps one CardView shell and passes it, together with the freshly inflated inner view, to
     * the card binder.
     */
    class CardViewHolder constructor(private val cardView: CardView) : RecyclerView.ViewHolder(cardView) {
      /**
       * view_card must contain R.id.cardContainer; the !! throws during holder creation otherwise.
       */
      val cardContainer: ViewGroup = cardView.findViewById<ViewGroup?>(R.id.cardContainer)!!

      fun bindInnerCard(
        card: CardHeaderBinder,
        innerView: View,
      ) {
        card.applyElevation(cardView, innerView)
        card.bindCardView(cardView)
        card.applyBackgroundColor(cardView)
      }
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_new_details)
    // Only the id is read here; the data requests are sent from the loading callbacks overridden
    // below.
    trackerId = intent.getIntExtra("trackerId", -1)
  }

  override fun onCreateOptionsMenu(menu: Menu): Boolean {
    menuInflater.inflate(R.menu.tracker_details, menu)
    // Kept so updateChatMenu can reveal the chat item once tracker data exists; before the menu is
    // created, the safe calls skip the change.
    optionsMenu = menu // for dynamic menu item changes
    return true
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    when (item.itemId) {
      // Chat does not return early, so the result comes from the superclass call.
      R.id.action_chat ->
        openChat()

      R.id.action_delete -> {
        showDeleteDialog()
        return true
      }
    }
    return super.onOptionsItemSelected(item)
  }

  private fun updateChatMenu() {
    val entry: TrackerInfo? = appData.findTracker(trackerId)
    // The item is only ever shown here, never hidden.
    if (appData.hasChat(entry)) {
      val chatMenuItem = optionsMenu?.findItem(R.id.action_chat)
      chatMenuItem?.isVisible = true
    }
  }

  private fun openChat() {
    val entry: TrackerInfo? = appData.findTracker(trackerId)
    val intent = Intent(this@NewDetailsActivity, ChatActivity::class.java)
    // Throws if the tracker is no longer in app data.
    intent.putExtra("source_id", entry!!.source.id)
    startActivity(intent)
  }

  fun showDeleteDialog() {
    // The dialog gets the tracker id and string resource ids through its arguments bundle.
    val dialog = TrackerDeleteDialog()

    val args = Bundle()
    args.putInt("messageId", R.string.delete_tracker_message)
    args.putInt("positiveTextId", R.string.delete_tracker_positive_button)
    args.putInt("trackerId", trackerId)

    dialog.arguments = args
    dialog.show(supportFragmentManager, "deleteDialog")
  }

  /**
   * Appends binders to cards in a fixed order without clearing the list, so it is run once, from
   * setupRecycler. A blocked tracker gets only the header card. Otherwise the order is:
   * registration (blocked trackers never get it), header, location, GSM, power, status, inputs,
   * outputs, fuel, sensors, OBD2, events, employee, odometer, engine hours.
   */
  private fun buildCards() {
    updateChatMenu()
    findViewById<ProgressBar>(R.id.progressBar)!!.visibility = View.GONE
    if (!trackerBlocked) {
      // tracker panel
      val srcState = getSourceState()
      if (srcState?.connectionStatus == ConnectionStatus.just_registered) {
        registrationCard = JustRegisteredCard(this, trackerId, appData)
        cards.add(registrationCard!!)
      }
    }
    // The last argument is true when the plugin list reported the widget-without-tariff module, or
    // when a master user lacks the payment-creation privilege.
    headerCard =
      BasicInfoCard(
        this,
        trackerId,
        appData,
        widgetWithoutTariff == true ||
          (appData.masterUser != null && !appData.privileges.isAllowPaymentCreate),
      )
    cards.add(headerCard!!)

    // data
    if (trackerBlocked) {
      return
    }
    // Location
    addressCard = TrackerLocationCard(this, trackerId, appData)
    // Pushes any address already geocoded into the new card, since setAddress only reaches cards
    // that already exist.
    applyAddress()
    addressCard?.let { cards.add(it) }

    adapter?.notifyDataSetChanged()

    // One of the two GSM capabilities is enough.
    if (modelInfo?.gsmLevel == true || modelInfo?.gsmNetwork == true) {
      cards.add(GsmCard(this, trackerId, appData))
    }

    // Power card if either battery or board voltage sensor (or both) is presented
    val srcState = getSourceState()
    // Battery needs both model support and a battery update in the source state; a board voltage
    // reading alone also qualifies.
    if ((modelInfo?.battery != null && srcState?.batteryUpdate != null) ||
      readings.findBoardVoltage() != null
    ) {
      cards.add(PowerCard(this, trackerId, appData, readings))
    }

    // supervisorControlled is non-null here because updateViews only reaches setup with non-empty
    // statuses after the listing response has set it.
    statusResponse?.let { statusResponse ->
      if (statuses?.isNotEmpty() == true) {
        // status card
        statusCard = StatusCard(this, trackerId, statusResponse, supervisorControlled!!, statuses!!)
        cards.add(
          statusCard!!,
        )
      }
    }

    // inputs and outputs
    modelInfo?.let { modelInfo ->
      if (modelInfo.digitalInputs > 0) {
        cards.add(InputsCard(this, trackerId, inputsState))
      }
    }
    modelInfo?.let { modelInfo ->
      if (modelInfo.digitalOutputs > 0) {
        cards.add(OutputsCard(this, trackerId, appData, modelInfo, outputsState))
      }
    }

    // fuel data
    if (!fuelData.isEmpty && fuelData.inputs.isNotEmpty()) {
      // Fuel needs a loaded response with at least one input left after cleanNullValues.
      cards.add(FuelCard(this, R.layout.card_fuel, trackerId, fuelData, appData))
    }

    // sensors
    if (readings.inputs.isNotEmpty() && (readings.inputs.size != 1 || readings.findBoardVoltage() == null) ||
      hasDoorState()
    ) { // do not show sensors when just voltage sensor
      cards.add(SensorCard(this, appData, trackerId, readings))
    }

    // obd2
    if (obd2CanState?.isEmpty == false) {
      // An empty OBD2 state, including the placeholder set in onRequestFinish, keeps this card
      // out.
      cards.add(Obd2CanCard(this, appData, trackerId, obd2CanState!!))
    }

    // events
    if (events?.isNotEmpty() == true) {
      cards.add(EventsCard(this, trackerId, appData, events!!))
    }

    // tasks and routes
    if (hasTasksEnabled()) {
      // Receives scheduleItems by reference, so later task and route loads change the list this
      // card displays.
      employeeCard = EmployeeCard(this, trackerId, employee, scheduleItems, appData)
      cards.add(employeeCard!!)
    }

    // odometer
    odometer?.let {
      // The odometer card is hidden both for the -1 marker and for the FSM app type.
      if (it >= 0 && preferenceStorage.sessionManager.appType !== AppType.FSM) { // -1 means odometer not supported
        odometerCard = CounterCard(this, trackerId, it, CounterType.ODOMETER, appData)
        cards.add(odometerCard!!)
      }
    }

    // engine hours
    engineHours?.let {
      if (it >= 0) { // if it is -1 - engine hours not supported
        engineHoursCard = CounterCard(this, trackerId, it, CounterType.ENGINE_HOURS, appData)
        cards.add(engineHoursCard!!)
      }
    }
  }

  /**
   * The same Intent is returned on every call, so extras put by different actions stay together.
   */
  private fun getOrCreateResultIntent(): Intent {
    if (resultIntent == null) {
      resultIntent = Intent()
    }
    return resultIntent!!
  }

  private fun getSourceState(): SourceState? = appData.sourceStates[trackerId]

  /**
   * Returns true at the first additional key starting with door_state_; a missing source state,
   * missing map or no such key gives false.
   */
  private fun hasDoorState(): Boolean {
    val sourceState: SourceState? = appData.sourceStates[trackerId]
    sourceState?.additional?.keys?.forEach { key ->
      if (key.startsWith("door_state_")) {
        return true
      }
    }
    return false
  }

  private fun setupRecycler() {
    // The column count is a resource chosen by the current orientation, so it can differ between
    // portrait and landscape.
    val numOfColumns =
      resources.getInteger(
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
          R.integer.cardColumnsPortrait
        } else {
          R.integer.cardColumnsLandscape
        },
      )
    viewManager = StaggeredGridLayoutManager(numOfColumns, StaggeredGridLayoutManager.VERTICAL)

    adapter = CardsAdapter(cards)

    val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)!!
    recyclerView.layoutManager = viewManager
    recyclerView.adapter = adapter
    // Cards are built only after the adapter is attached, and buildCards itself notifies the
    // adapter.
    buildCards()
  }

  /**
   * Requires the tracker, a status listing id on its source, and a known tariff with statuses
   * enabled; an unknown tariff gives false.
   */
  private fun hasStatusListing(): Boolean {
    val trackerEntry = appData.findTracker(trackerId) ?: return false
    if (trackerEntry.source.statusListingId == null) {
      return false
    }
    val tariff = appData.tariffs[trackerEntry.source.tariffId]
    return tariff != null && tariff.isStatusesEnabled
  }

  /**
   * optionalFlag must be exactly true, so null (plugins not loaded) counts as disabled. Unlike
   * hasStatusListing, an unknown tariff counts as enabled here.
   */
  private fun hasTasksEnabled(): Boolean {
    if (optionalFlag != true) {
      return false
    }
    val trackerEntry = appData.findTracker(trackerId) ?: return false
    val tariff = appData.tariffs[trackerEntry.source.tariffId]
    return tariff == null || tariff.isTasksEnabled
  }

  /**
   * Builds or refreshes the cards only when every data source has answered, or when the tracker is
   * blocked; otherwise it does nothing and the next response calls it again.
   */
  private fun updateViews() {
    val isAppDataReady = appData.isReady
    val isSrcStateReady = getSourceState() != null
    val isInputsReady = inputsState.inputStates != null
    val isFuelReady = !fuelData.isEmpty
    val isReadingsReady = !readings.isEmpty
    // Alarm mode and immobilizer are awaited only for autocontrol models; other models are ready
    // at once.
    var isCounterOutputsReady = true
    if (modelInfo?.isAutocontrol == true) {
      isCounterOutputsReady = outputsState.alarmMode != null && outputsState.immobilizer != null
    }
    // Example: when no status listing applies, statuses is an empty list and status is ready at
    // once; with a non-empty list, the tracker status response and supervisorControlled are also
    // needed.
    val isStatusReady = (statuses?.isEmpty() == true) || (statusResponse != null && supervisorControlled != null && statuses != null)
    val isEventsReady: Boolean = events != null
    val isExtraDataLoaded: Boolean = optionalFlag != null && tasks != null && routes != null
    val isMiscDataReady: Boolean = widgetWithoutTariff != null
    // A blocked tracker skips every other check but still waits for app data and the plugin flags
    // that the header card uses.
    val isBlocked: Boolean = trackerBlocked && isAppDataReady && isMiscDataReady
    val isOdometerReady: Boolean = odometer != null
    val isEngineHoursReady: Boolean = engineHours != null
    val isObd2Ready: Boolean = obd2CanState != null

    // Because && binds tighter than ||, the long chain is one condition and isBlocked is the only
    // alternative to it.
    if (isAppDataReady && isSrcStateReady && isInputsReady && isFuelReady &&
      isCounterOutputsReady &&
      isReadingsReady &&
      isStatusReady &&
      (address != null) &&
      isEventsReady &&
      isExtraDataLoaded &&
      isMiscDataReady &&
      isOdometerReady &&
      isEngineHoursReady &&
      isObd2Ready &&
      employeesLoaded ||
      isBlocked
    ) {
      val trackerEntry = appData.findTracker(trackerId)
      // The tracker has disappeared from app data, so the screen closes with the deleted result.
      if (trackerEntry == null) {
        finishWithResult()
      } else {
        if (adapter == null) {
          setupRecycler()
          // Decoration is added only at first setup, so refreshes do not add spacing again.
          RecyclerUtils.addDecoration(findViewById<RecyclerView>(R.id.recyclerView)!!, SpacingDecoration(80))
        } else {
          RecyclerUtils.refresh(findViewById<RecyclerView>(R.id.recyclerView)!!)
        }
        adapter?.notifyDataSetChanged()
      }
    }
  }

  /**
   * Does nothing until applyPreferences has set modelInfo. The two requests answer independently,
   * and each fills one of the outputsState fields that updateViews awaits for autocontrol models.
   */
  private fun loadAlarmAndImmobilizer() {
    if (modelInfo?.isAutocontrol == true && !trackerBlocked) {
      val readReq = AlarmModeReadRequest(api.sessionId, trackerId)
      api.execute(readReq, object : ApiCallback<AlarmModeReadResponse>(this) {
        override fun onSuccess(response: AlarmModeReadResponse) {
          outputsState.alarmMode = response.enabled
          updateViews()
        }
      })
      val immobilizerReq = ImmobilizerReadRequest(api.sessionId, trackerId)
      api.execute(immobilizerReq, object : ApiCallback<ImmobilizerReadResponse>(this) {
        override fun onSuccess(response: ImmobilizerReadResponse) {
          outputsState.immobilizer = response.enabled
          updateViews()
        }
      })
    }
  }

  /**
   * Keeps the first employee whose trackerId equals this tracker, or null if none matches.
   * employeesLoaded becomes true even for a null or empty list, so updateViews never waits on
   * employees again.
   */
  private fun selectTrackerEmployee(employees: List<Employee>?) {
    this.employee = null
    this.employeesLoaded = true
    for (employee in employees ?: emptyList()) {
      if (employee.trackerId == null) {
        continue
      }
      if (employee.trackerId == trackerId) {
        this.employee = employee
        break
      }
    }
    // Refreshes an existing employee card in place instead of rebuilding the cards.
    employeeCard?.employee = this.employee
    rebuildSchedule()
  }

  /**
   * Merges only when both lists are present; loadTrackerStates sets them to null before reloading,
   * so a half-finished reload leaves the previous schedule in place.
   */
  private fun rebuildSchedule() {
    if (tasks != null && routes != null) {
      scheduleItems.clear()
      tasks?.let { scheduleItems.addAll(it) }
      routes?.let { scheduleItems.addAll(it) }
      // Stamping the card with the current time lets it detect that its shared schedule list
      // changed.
      employeeCard?.updated = DateTime.now()
    }
    updateViews()
  }

  /**
   * With the geocoder enabled and a location known, a new address is requested when nothing has
   * been geocoded yet, or when the tracker moved more than 20 distance units and over 30 s passed
   * since the last success. Example: a 50-unit move 10 s after the last result sends no request
   * and keeps the address. Otherwise the address becomes an empty string, which still satisfies
   * the address check in updateViews.
   */
  private fun updateLocation(location: TrackerLocation?) {
    if (GeocoderUtils.isEnabled(appData.paasSettings) && location != null) {
      val state = getSourceState() ?: return
      val last = lastLocation
      if (last == null ||
        location.distance(last) > MAX_SIGNIFICANT_TRAVEL_DISTANCE && System.currentTimeMillis() - lastLocationTime > MAX_ADDRESS_AGE
      ) {
        // The request geocodes the location held in the current source state.
        val geocoderRequest = GeocoderRequest(appData.userInfo.defaultGeocoder, api.sessionId, state.gps.location)
        api.execute(geocoderRequest, object : ApiCallback<GeocoderResponse>(this) {
          override fun onSuccess(res: GeocoderResponse) {
            // The reference point and time advance only on success; the error path clears
            // lastLocation so the next call requests again.
            lastLocation = location
            lastLocationTime = System.currentTimeMillis()
            setAddress(
              if (!TextUtils.isEmpty(res.value)) {
                res.value
              } else {
                ""
              },
            )
            updateViews()
          }

          override fun handleError(error: ApiError): Boolean {
            // An empty address still counts as loaded, so a geocoder error does not hold back the
            // whole screen.
            lastLocation = null
            setAddress("")
            updateViews()
            return true
          }
        })
      }
      return
    }
    this.setAddress("")
    updateViews()
    if (location == null) {
      lastLocation = null
    }
  }

  private fun applyAddress() {
    addressCard?.setAddress(address)
  }

  private fun setAddress(address: String?) {
    this.address = address
    applyAddress()
  }

  /**
   * Without an ignition input, engine hours are marked unsupported. When the card was updated less
   * than 60 s ago, nothing is sent. Otherwise a counter request is sent.
   */
  private fun updateEngineHours() {
    if (!inputsState.hasIgnition()) {
      engineHours = -1.0 // engine hours not supported
    } else if (engineHoursCard != null &&
      (System.currentTimeMillis() - engineHoursCard!!.getLastUpdated().millis < 60000L) ||
      engineHoursCard != null &&
      System.currentTimeMillis() - engineHoursCard!!.getLastUpdated().millis < 60000L
    ) {
      return // too early to update
    } else {
      val engineHoursRequest = CounterRequest(trackerId, CounterType.ENGINE_HOURS, api.sessionId)
      api.executeTagged(
        engineHoursRequest,
        object : ApiCallback<CounterResponse>(this) {
          override fun onSuccess(res: CounterResponse) {
            // Once cards exist, the new value goes straight into the card; before that, it is
            // stored in the field that buildCards reads.
            if (engineHoursCard != null) {
              engineHoursCard!!.setValue(res.value)
            }
            if (engineHoursCard == null) {
              engineHours = res.value
            }
            updateViews()
          }

          override fun handleError(error: ApiError): Boolean {
            Logger.log(error.toString())
            return true
          }

          override fun isToastBlocked(): Boolean = true

          override fun onRequestFailure() {
            // Marks the counter unsupported so a failed request does not hold updateViews back
            // forever.
            engineHours = -1.0
          }
        },
        "ENGINE_HOURS",
      )
    }
  }

  private fun updateOdometer() {
    // Falls back to the model table through the tracker's source when applyPreferences has not set
    // modelInfo yet.
    val mi = modelInfo ?: appData.models[appData.findTracker(trackerId)?.source?.model]
    if (mi?.hasOdometer != true) {
      // An unknown model also counts as having no odometer.
      odometer = -1.0 // odometer not supported
    } else if (odometerCard != null &&
      (System.currentTimeMillis() - odometerCard!!.getLastUpdated().millis < 60000L) ||
      odometerCard != null &&
      System.currentTimeMillis() - odometerCard!!.getLastUpdated().millis < 60000L
    ) {
      return // too early to update
    } else {
      val odometerRequest = CounterRequest(trackerId, CounterType.ODOMETER, api.sessionId)
      api.executeTagged(
        odometerRequest,
        object : ApiCallback<CounterResponse>(this) {
          override fun onSuccess(res: CounterResponse) {
            if (odometerCard != null) {
              odometerCard!!.setValue(res.value)
            }
            if (odometerCard == null) {
              // Before the cards exist, the value only fills the field that buildCards reads.
              odometer = res.value
            }
            updateViews()
          }

          override fun handleError(error: ApiError): Boolean {
            Logger.log(error.toString())
            return true
          }

          override fun isToastBlocked(): Boolean = true

          override fun onRequestFailure() {
            // Marking the odometer unsupported after a failure lets updateViews proceed, with the
            // odometer card hidden.
            odometer = -1.0
          }
        },
        "ODOMETER",
      )
    }
  }

  /**
   * Refreshes all per-tracker data. A missing tracker closes the screen. A blocked tracker,
   * flagged here or on its source, only sets trackerBlocked, so updateViews can build the
   * header-only view. Otherwise every request below is sent in parallel, and each answer calls
   * updateViews.
   */
  override fun loadTrackerStates() {
    val trackerEntry = appData.findTracker(trackerId)
    if (trackerEntry == null) {
      finishWithResult()
    } else if (!trackerBlocked && !trackerEntry.source.blocked) {
      super.loadTrackerStates()
      val inputsRequest = GetInputsRequest(api.sessionId, trackerId)
      api.execute(
        inputsRequest,
        object : ApiCallback<GetInputsResponse>(this@NewDetailsActivity) {
          override fun onSuccess(res: GetInputsResponse) {
            inputsState.update(res)
            // The first inputs response is what makes ignition known, so engine hours are first
            // requested from here; later refreshes request them near the end of this method.
            if (engineHours == null) {
              updateEngineHours()
            }
            updateViews()
          }

          override fun handleError(error: ApiError): Boolean =
            if (error.code != null && error.code == HttpURLConnection.HTTP_CREATED) {
              finishWithResult()
            } else {
              super.handleError(error)
            }

          override fun isToastBlocked(): Boolean = true
        },
      )

      val sensorsRequest = GetReadingsRequest(api.sessionId, trackerId)
      api.execute(
        sensorsRequest,
        object : ApiCallback<GetReadingsResponse>(this@NewDetailsActivity) {
          override fun onSuccess(res: GetReadingsResponse) {
            readings.update(res)
            updateViews()
          }

          override fun handleError(error: ApiError): Boolean =
            if (error.code != null && error.code == HttpURLConnection.HTTP_CREATED) {
              finishWithResult()
            } else {
              super.handleError(error)
            }

          override fun isToastBlocked(): Boolean = true
        },
      )

      val fuelRequest = GetFuelRequest(api.sessionId, trackerId)
      api.execute(
        fuelRequest,
        object : ApiCallback<GetFuelResponse>(this@NewDetailsActivity) {
          override fun onSuccess(res: GetFuelResponse) {
            fuelData.update(res)
            fuelData.cleanNullValues()
            updateViews()
          }

          override fun handleError(error: ApiError): Boolean =
            if (error.code != null && error.code == HttpURLConnection.HTTP_CREATED) {
              finishWithResult()
            } else {
              super.handleError(error)
            }

          override fun isToastBlocked(): Boolean = true
        },
      )

      val obd2Request = GetObd2CanRequest(api.sessionId, trackerId)
      api.execute(
        obd2Request,
        object : ApiCallback<GetObd2CanResponse>(this@NewDetailsActivity) {
          override fun onSuccess(res: GetObd2CanResponse) {
            (obd2CanState ?: Obd2CanState().also { obd2CanState = it }).update(res)
            updateViews()
          }

          override fun isToastBlocked(): Boolean = true

          // When the request finishes with no state yet, an empty one is set; it satisfies
          // isObd2Ready and keeps the OBD2 card out.
          override fun onRequestFinish() {
            if (obd2CanState == null) {
              obd2CanState = Obd2CanState()
            }
          }
        },
      )

      // tracker employee
      val employeeListRequest = EmployeeListRequest(api.sessionId)
      api.execute(
        employeeListRequest,
        object : ApiCallback<EmployeeListResponse>(this) {
          override fun onSuccess(res: EmployeeListResponse) {
            selectTrackerEmployee(res.list)
          }

          override fun isToastBlocked(): Boolean = true
        },
      )

      // events
      // we will reload events only if more than minute passed since last reload
      if (System.currentTimeMillis() - lastEventsTime > 60000L) {
        // Only the five latest events in the seven-day window are requested.
        val EVENTS_LIMIT = 5
        val request =
          HistoryTrackerListRequest(
            api.sessionId,
            trackerId,
            EVENTS_LIMIT,
            eventsInterval.start,
            eventsInterval.end,
            false,
          )

        api.execute(
          request,
          object : ApiCallback<HistoryTrackerListResponse>(this) {
            override fun onSuccess(res: HistoryTrackerListResponse) {
              lastEventsTime = System.currentTimeMillis()
              val newEvents = res.list ?: emptyList()
              // The list is replaced whenever the response differs from the held list. If the
              // response equals the held list, the list is left as is.
              if (events == null) {
                events = arrayListOf()
              }
              if (events!! != newEvents) {
                events!!.clear()
                events!!.addAll(newEvents)
              }
              updateViews()
            }

            override fun isToastBlocked(): Boolean = true

            override fun onRequestFinish() {
              super.onRequestFinish()
              // Leaves an empty list after a finish without success, so isEventsReady can pass and
              // the events card stays hidden.
              if (events == null) {
                events = arrayListOf()
              }
            }
          },
        )
      }

      if (hasStatusListing()) {
        // status
        val statusRequest = TrackerStatusRequest(api.sessionId, trackerId)
        api.execute(
          statusRequest,
          object : ApiCallback<TrackerStatusResponse>(this) {
            override fun onSuccess(res: TrackerStatusResponse) {
              // The first response is kept as the shared instance and later ones are merged into
              // it, because a built StatusCard holds that object.
              if (statusResponse == null) {
                statusResponse = res
              } else {
                statusResponse!!.update(res)
              }

              updateViews()
            }

            override fun handleError(error: ApiError): Boolean =
              if (error.code != null && error.code == HttpURLConnection.HTTP_CREATED) {
                finishWithResult()
              } else {
                super.handleError(error)
              }

            override fun isToastBlocked(): Boolean = true
          },
        )
      } else {
        // When the status listing no longer applies, the card is dropped from the shared list
        // without rebuilding the others.
        statusCard?.let {
          cards.remove(it)
        }
        statusCard = null
      }

      if (hasTasksEnabled()) {
        val trackers = hashSetOf(trackerId)
        // Both lists are cleared to null so that neither the schedule nor the readiness check uses
        // a mix of old and new results until both requests answer.
        tasks = null
        routes = null
        val status = TaskStatus.allExceptUnassigned()
        // TODAY is taken in the user's time zone; tasks and routes use the same status filter and
        // period.
        val period = TaskPeriod.TODAY.getInterval(appData.userSettings.timeZone)
        val type: AppType? = AppType.DEFAULT
        val tasksRequest = TaskListRequest(trackers = trackers, statuses = status, interval = period, hash = api.sessionId, appType = type)
        api.execute(
          tasksRequest,
          object : ApiCallback<TaskListResponse>(this) {
            override fun onSuccess(res: TaskListResponse) {
              tasks = arrayListOf()
              tasks?.addAll(res.list ?: emptyList())
              rebuildSchedule()
            }

            override fun isToastBlocked(): Boolean = true

            override fun onRequestFinish() {
              super.onRequestFinish()
              // Ensures an empty list after a finish without success, so isExtraDataLoaded is not
              // blocked.
              if (tasks == null) {
                tasks = arrayListOf()
              }
            }
          },
        )

        val status2 = TaskStatus.allExceptUnassigned()
        val period2 = TaskPeriod.TODAY.getInterval(appData.userSettings.timeZone)
        val routesRequest = RouteListRequest(trackers = trackers, statuses = status2, interval = period2, hash = api.sessionId)
        api.execute(
          routesRequest,
          object : ApiCallback<RouteListResponse>(this) {
            override fun onSuccess(res: RouteListResponse) {
              routes = arrayListOf()
              routes?.addAll(res.list ?: emptyList())
              rebuildSchedule()
            }

            override fun isToastBlocked(): Boolean = true

            override fun onRequestFinish() {
              super.onRequestFinish()
              if (routes == null) {
                routes = arrayListOf()
              }
            }
          },
        )
      } else {
        // With tasks disabled, the employee card is removed and the lists are set to empty, so
        // isExtraDataLoaded can become true without any request.
        employeeCard?.let {
          cards.remove(it)
          employeeCard = null
        }
        if (tasks == null) {
          tasks = arrayListOf()
        }
        if (routes == null) {
          routes = arrayListOf()
        }
      }

      updateOdometer()

      // Only when inputs are already known from an earlier refresh; otherwise the inputs callback
      // makes the first request.
      if (inputsState.inputStates != null) {
        updateEngineHours()
      }

      loadAlarmAndImmobilizer()
    } else {
      trackerBlocked = true
      updateViews()
    }
  }

  /**
   * Adds a plugin list request to the base behaviour. The tasks module enables optionalFlag, which
   * gates tasks and the employee card. The widget-without-tariff module sets the flag the header
   * card uses. An error sets both to false so updateViews is not left waiting.
   */
  override fun navigateToLogin() {
    super.navigateToLogin()
    val request = PluginListRequest()
    api.execute(
      request,
      object : ApiCallback<PluginListResponse>(this) {
        override fun onSuccess(res: PluginListResponse) {
          val list = res.list
          setOptionalFlag(list != null && CollectionUtils.find(list) { it.uiModule == "tasks" } != null)
          setWidgetWithoutTariff(
            list != null && CollectionUtils.find(list) { it.uiModule == "Online.appPlugins.MainWidgetWithoutTariff" } != null,
          )
          updateViews()
        }

        override fun handleError(error: ApiError): Boolean {
          setWidgetWithoutTariff(false)
          setOptionalFlag(false)
          updateViews()
          return true
        }
      },
    )
  }

  /**
   * Loads the status list and supervisor flag when a status listing applies; otherwise statuses
   * becomes empty, which counts as ready. A missing tracker returns before modelInfo is set.
   */
  override fun applyPreferences() {
    val entry = appData.findTracker(trackerId) ?: return
    if (!hasStatusListing()) {
      statuses = arrayListOf()
      updateViews()
    } else {
      api.execute(
        StatusListRequest(entry.source.statusListingId.toInt(), api.sessionId),
        object : ApiCallback<StatusListResponse>(this) {
          override fun onSuccess(res: StatusListResponse) {
            // A null list in the response is treated as no statuses.
            if (res.list != null) {
              if (statuses == null) {
                statuses = arrayListOf()
              }
              statuses?.clear()
              statuses?.addAll(res.list ?: emptyList())
              // The list object is cleared and refilled rather than replaced, and an existing
              // status card is told about the new content.
              statusCard?.updateStatuses(statuses)
            } else {
              statuses = arrayListOf()
            }
            updateViews()
          }

          override fun handleError(error: ApiError): Boolean {
            // Treating an error as no statuses lets updateViews pass, with the status card hidden.
            statuses = arrayListOf()
            return true
          }
        },
      )
      api.execute(
        StatusListingRequest(api.sessionId),
        object : ApiCallback<StatusListingResponse>(this) {
          override fun onSuccess(res: StatusListingResponse) {
            val listings = res.list ?: emptyList()
            // For a matching listing, the flag is taken from it. Without a match, it falls back to
            // false below.
            listings.forEach { listing ->
              if (listing.id == entry.source.statusListingId) {
                supervisorControlled = listing.supervisorControlled
                return@forEach
              }
            }
            // Set to false only when no earlier value exists, so a value from a previous load is
            // kept.
            if (supervisorControlled == null) {
              supervisorControlled = false
            }

            updateViews()
          }

          override fun handleError(error: ApiError): Boolean {
            // Errors leave the flag false so isStatusReady can still be met.
            supervisorControlled = false
            return true
          }
        },
      )
    }
    // modelInfo is set after the status requests are sent but before their callbacks run;
    // loadAlarmAndImmobilizer needs it to decide whether to request.
    modelInfo = appData.models[entry.source.model]
    loadAlarmAndImmobilizer()
  }

  /**
   * After source states arrive, the registration card is dropped once the connection status is no
   * longer just_registered. The location is then passed on for geocoding.
   */
  override fun onStatesLoaded() {
    val srcState = getSourceState()
    if (srcState != null &&
      registrationCard != null &&
      srcState.connectionStatus != ConnectionStatus.just_registered
    ) {
      cards.remove(registrationCard!!)
      registrationCard = null
    }
    updateLocation(srcState?.gps?.location)
    updateViews()
  }

  // getters
  fun getEmployee(): Employee? = employee

  // actions
  fun openSettings() {
    // Records in the result that settings may have changed before opening the settings screen.
    getOrCreateResultIntent().putExtra(CHANGED_TRACKER_SETTINGS, true)
    setResult(TRACKER_UPDATED, getOrCreateResultIntent())
    val intent = Intent(this, TrackerSettingsWebActivity::class.java)
    intent.putExtra("trackerId", trackerId)
    startActivity(intent)
  }

  fun setWidgetWithoutTariff(param: Boolean?) {
    widgetWithoutTariff = param
  }

  /**
   * Returns true so it can serve directly as the value of a handleError override.
   */
  fun finishWithResult(): Boolean {
    setResult(TRACKER_DELETED)
    this.finish()
    return true
  }

  override fun onTrackerUpdated(trackerId: Int) {
    registrationCard?.onTrackerUpdated(trackerId)
  }

  /**
   * The local label, header card and result extra change only after the server confirms the
   * rename; a tracker missing from app data gets a toast and no request.
   */
  fun renameTracker(label: String) {
    val trackerEntry = appData.findTracker(trackerId)
    if (trackerEntry == null) {
      Toast.makeText(this, getString(R.string.error_tracker_not_found_in_db), Toast.LENGTH_SHORT).show()
    } else {
      val request = TrackerUpdateRequest(trackerId, trackerEntry.groupId, label)
      api.execute(
        request,
        object : ApiCallback<SuccessResponse>(this) {
          override fun onSuccess(res: SuccessResponse) {
            trackerEntry.label = label
            headerCard?.renameTracker(label)
            getOrCreateResultIntent().putExtra(NEW_TRACKER_LABEL, label)
            setResult(TRACKER_UPDATED, getOrCreateResultIntent())
            ctx.let { context ->
              Toast.makeText(context, context.getString(R.string.rename_successful), Toast.LENGTH_SHORT).show()
            }
          }
        },
      )
    }
  }

  /**
   * On success, the held status response takes the new status and change time, and the status goes
   * into the result. Error 263 is handled without a toast. Any other error shows a toast, and a
   * 204 code also reloads trackers. onRequestFailure puts the card's selection back to the current
   * status.
   */
  fun assignStatus(newStatus: Status) {
    val statusRequest = AssignStatusRequest(trackerId, newStatus.id, api.sessionId)
    api.execute(
      statusRequest,
      object : ApiCallback<AssignStatusResponse>(this) {
        override fun onSuccess(res: AssignStatusResponse) {
          if (statusResponse != null) {
            statusResponse!!.currentStatus = newStatus
          }
          if (statusResponse != null) {
            statusResponse!!.lastChange = res.lastChange
          }
          updateViews()
          getOrCreateResultIntent().putExtra(NEW_TRACKER_STATUS, newStatus)
          setResult(TRACKER_UPDATED, getOrCreateResultIntent())
        }

        override fun handleError(error: ApiError): Boolean =
          when (error.code) {
            263 ->
              true
            else -> {
              Toast.makeText(
                ctx,
                ctx.getString(R.string.status_change_error),
                Toast.LENGTH_SHORT,
              ).show()
              if (error.code != null && error.code == HttpURLConnection.HTTP_NO_CONTENT) {
                loadTrackers()
                true
              } else {
                false
              }
            }
          }

        override fun onRequestFailure() {
          if (statusCard != null) {
            statusCard!!.selectStatus(statusResponse?.currentStatus)
          }
        }
      },
    )
  }

  /**
   * Parses the entered text as a float; text that does not parse only prints a stack trace and
   * sends nothing. Odometer values are multiplied by the factor for miles or nautical miles, and
   * other units are left unchanged. Example: 10 entered in miles is sent as about 16.093.
   */
  fun correctCounter(
    newValueString: String,
    type: CounterType,
  ) {
    try {
      var value = newValueString.toFloat()
      if (type === CounterType.ODOMETER) {
        val userFactor = appData.userInfo.measurementSystem.distanceUnit
        var conversionFactor = 1.0
        if (userFactor === MeasureUnit.mile) {
          conversionFactor = 1.6093439549754007
        } else if (userFactor === MeasureUnit.nautical_mile) {
          conversionFactor = 1.8519993258722454
        }
        value = (value * conversionFactor).toFloat()
      }
      val counterSetRequest = CounterSetRequest(trackerId, type, value, api.sessionId)
      // The converted value is copied into a val so the callback can show exactly what was sent.
      val finalValue = value
      api.execute(
        counterSetRequest,
        object : ApiCallback<SuccessResponse>(this@NewDetailsActivity) {
          override fun onSuccess(res: SuccessResponse) {
            if (type === CounterType.ODOMETER) {
              // The card is given the converted value, the same one sent in the request.
              odometerCard?.setValue(finalValue.toDouble())
            } else if (type === CounterType.ENGINE_HOURS) {
              engineHoursCard?.setValue(finalValue.toDouble())
            }
            Toast.makeText(
              this@NewDetailsActivity,
              R.string.counter_corrected_successfully,
              Toast.LENGTH_SHORT,
            ).show()
            updateViews()
          }
        },
      )
    } catch (e: NumberFormatException) {
      e.printStackTrace()
    }
  }

  fun changeTariff(newTariffId: Int) {
    val request = ChangeTariffRequest(trackerId, newTariffId, api.sessionId)
    api.execute(
      request,
      object : ApiCallback<SuccessResponse>(this) {
        override fun onSuccess(res: SuccessResponse) {
          Toast.makeText(this@NewDetailsActivity, R.string.tariff_changed, Toast.LENGTH_LONG).show()
          // Trackers are reloaded after a tariff change so data that depends on the tariff is read
          // again.
          loadTrackers()
        }
      },
    )
  }

  /**
   * Result codes, extra keys and the request code used for results exchanged with other
   * activities.
   */
  companion object {
    private const val MAX_ADDRESS_AGE = 30000L
    private const val MAX_SIGNIFICANT_TRAVEL_DISTANCE = 20f
    private const val TRACKER_UPDATED = 333
    private const val TRACKER_DELETED = 222
    private const val REQUEST_NAVIGATION_TRACKER_DATA = 3333
    private const val CHANGED_TRACKER_SETTINGS = "changed_tracker_settings"
    private const val NEW_TRACKER_LABEL = "new_tracker_label"
    private const val NEW_TRACKER_STATUS = "new_tracker_status"
  }

  /**
   * A successful result for REQUEST_NAVIGATION_TRACKER_DATA is passed on as a tracker update,
   * which reaches the registration card if one is shown.
   */
  override fun onActivityResult(
    requestCode: Int,
    resultCode: Int,
    data: Intent?,
  ) {
    if (requestCode == REQUEST_NAVIGATION_TRACKER_DATA) {
      if (resultCode == Activity.RESULT_OK) {
        onTrackerUpdated(trackerId)
      }
    }
    super.onActivityResult(requestCode, resultCode, data)
  }
}
