/*
 * Shows the tracks of the selected tracker in a sticky-header list, inside a container whose
 * error, loading and content children are indexes 0, 1 and 2. onViewCreated wires the buttons, a
 * clear row, the adapter, a totals header and four checkboxes that write straight to
 * PreferenceStorage. loadTracks sends a TrackListRequest built from the checked interval and those
 * settings, and the callback passes the response to handleResponse, which sorts it by start date
 * into the one tracks list shared with the adapter and the totals header. Tapping a row toggles
 * selection: selecting loads and draws the track, and deselecting removes its map marker. onReset
 * clears all of this, and onResume subscribes again and redraws selected tracks that have no
 * marker.
 */
package app.core

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.AdapterView
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import androidx.transition.AutoTransition
import androidx.transition.TransitionManager

import com.elralix.android.client.app.api.ApiError
import com.elralix.android.client.app.api.track.TrackListRequest
import com.elralix.android.client.app.api.track.TrackListResponse
import com.elralix.android.client.app.entity.track.TrackInfo
import com.elralix.android.client.app.storage.PreferenceStorage
import com.elralix.android.client.app.ui.MapActivity
import com.elralix.xgps.client.app.R

import java.util.Comparator
import java.util.Random

import se.emilsjolander.stickylistheaders.StickyListHeadersListView

class TrackListScreen(ctx: MapActivity, api: ApiClient, appData: TrackerStore) : BaseScreen(ctx, api, appData) {

    /**
     * Set in onViewCreated, which must run before onTrackClicked or handleResponse touch it.
     */
    lateinit var tracksList: StickyListHeadersListView

    private lateinit var trackListAdapter: TrackListAdapter
    private lateinit var prefStorage: PreferenceStorage

    /**
     * The same list instance goes to the adapter and the totals header; it is cleared and refilled
     * in place, so they only need a notify or refresh.
     */
    private val tracks = mutableListOf<TrackInfo>()
    private lateinit var totalInfoPresenter: TracksTotalHeader

    val activity: Activity
        get() = ctx

    override fun onViewCreated() {
        val trackList = ctx.findCachedView(R.id.tracksList) as StickyListHeadersListView
        tracksList = trackList
        (ctx.findCachedView(R.id.tracksListButton) as Button)
                .click { loadTracks() }
        (ctx.findCachedView(R.id.expandLayout) as LinearLayout)
                .click { toggleExpand() }
        trackList.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS)
        trackListAdapter = TrackListAdapter(ctx, tracks, appData)
        val clearButton = ctx.layoutInflater
                .inflate(R.layout.list_item_clear, trackList.wrappedList, false)
        clearButton.setOnClickListener { onClearClicked(it) }
        totalInfoPresenter = TracksTotalHeader(ctx, tracks, appData).also {
            it.attachTo(trackList)
        }
        prefStorage = PreferenceStorage(ctx)
        // The clear row becomes a header, which is why onTrackClicked subtracts headerViewsCount
        // from the position.
        trackList.addHeaderView(clearButton)
        trackList.adapter = trackListAdapter
        trackList.setOnItemClickListener { parent, view, position, id ->
            onTrackClicked(parent, view, position, id)
        }
        val flipper = ctx.findCachedView(R.id.tracksContainer) as ViewGroup
        attachContent(flipper)
        bindCheckBoxes()
    }

    /**
     * These indexes pick children of the content container: 0 error, 1 loading, 2 content.
     */
    override fun getErrorChild(): Int {
        return 0
    }

    override fun getLoadingChild(): Int {
        return 1
    }

    override fun getContentChild(): Int {
        return 2
    }

    val mapController: MapController?
        get() = ctx.mapProvider

    fun isSelected(trackInfo: TrackInfo) = trackInfo in trackListAdapter.selectedTracks

    /**
     * Takes a random entry from the track_colors resource and returns 0 if that entry is not a
     * color. With 8 entries, nextInt(8) gives 0 to 7; an empty array makes nextInt(0) throw
     * IllegalArgumentException. recycle releases the TypedArray after reading.
     */
    fun pickTrackColor(): Int {
        val array = ctx.resources.obtainTypedArray(R.array.track_colors)
        val color = array.getColor(random.nextInt(array.length()), 0)
        array.recycle()
        return color
    }

    private fun onClearClicked(view: View) {
        reset()
    }

    private fun onTrackClicked(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        // List positions count header rows; with the single clear row, position 1 maps to
        // tracks[0].
        val headersCount = tracksList.headerViewsCount
        val adapterPosition = position - headersCount
        // Guards against positions past the data, such as footers or a list that has just been
        // cleared.
        if (adapterPosition >= tracks.size) {
            return
        }
        val track = tracks[adapterPosition]
        val isSelected = trackListAdapter.selectedTracks
        if (isSelected.contains(track)) {
            trackListAdapter.removeSelected(track)
            removeTrackMarker(track)
            return
        }

        // Marked selected before the load starts, so isSelected and drawTracks already treat it as
        // chosen while it is fetched.
        trackListAdapter.addSelected(track)
        loadTrack(track)
    }

    /**
     * Each checkbox mirrors one stored setting. The stored values are read only when loadTrack or
     * loadTracks builds a request, so a change applies from the next load.
     */
    private fun bindCheckBoxes() {
        (ctx.findCachedView(R.id.splitTracksCheckBox) as CheckBox)
                .also {
                    // The checked state is set before the listener is attached, so restoring it
                    // does not write the preference back.
                    it.isChecked = prefStorage.isTrackSettingsSplit()
                    it.setOnCheckedChangeListener { buttonView, isChecked ->
                        onStoreTrackedChanged(buttonView, isChecked)
                    }
                }
        (ctx.findCachedView(R.id.lbsCheckBox) as CheckBox)
                .also {
                    it.isChecked = prefStorage.isTrackSettingsLbs()
                    it.setOnCheckedChangeListener { buttonView, isChecked ->
                        onShowMarkersChanged(buttonView, isChecked)
                    }
                }
        (ctx.findCachedView(R.id.labelsCheckBox) as CheckBox)
                .also {
                    it.isChecked = prefStorage.isLabelsEnabled()
                    it.setOnCheckedChangeListener { buttonView, isChecked ->
                        onShowLabelsChanged(buttonView, isChecked)
                    }
                }
        (ctx.findCachedView(R.id.filterCheckBox) as CheckBox)
                .also {
                    it.isChecked = prefStorage.isTrackSettingsFilter()
                    it.setOnCheckedChangeListener { buttonView, isChecked ->
                        onShowTrailsChanged(buttonView, isChecked)
                    }
                }
    }

    private fun onStoreTrackedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        prefStorage.setTrackSettingsSplit(isChecked)
    }

    private fun onShowMarkersChanged(buttonView: CompoundButton, isChecked: Boolean) {
        prefStorage.setTrackSettingsLbs(isChecked)
    }

    private fun onShowLabelsChanged(buttonView: CompoundButton, isChecked: Boolean) {
        prefStorage.setLabelsEnabled(isChecked)
    }

    private fun onShowTrailsChanged(buttonView: CompoundButton, isChecked: Boolean) {
        prefStorage.setTrackSettingsFilter(isChecked)
    }

    private fun loadTrack(trackInfo: TrackInfo) {
        ctx.closeFilterDrawer()
        ctx.showLoading(true)
        val timeZone = ctx.userTimeZone.id
        // Unlike loadTracks, this does not check for a missing tracker, and !! throws if no
        // tracker is selected.
        val trackerId: Int = appData.selectedTrackerId!!
        val lbs = prefStorage.isTrackSettingsLbs()
        val withBearings = prefStorage.isTrackSettingsFilter()
        // Receives the screen itself, so TrackInfo can call back into it, for example
        // pickTrackColor or isSelected.
        trackInfo.loadAndDrawTrack(this@TrackListScreen, timeZone, trackerId, lbs, withBearings)
    }

    private fun removeTrackMarker(trackInfo: TrackInfo) {
        if (trackInfo.trackMarker != null) {
            trackInfo.trackMarker.remove()
            // Clearing the reference makes drawTracks reload this track later and makes
            // showTrackOnMap return early.
            trackInfo.trackMarker = null
        }
    }

    override fun onReset() {
        val tracks = trackListAdapter.selectedTracks
        if (tracks.isNotEmpty()) {
            // Markers are removed before the selection is cleared, because once it is cleared
            // nothing references them.
            trackListAdapter.selectedTracks.forEach {
                removeTrackMarker(it)
            }
            trackListAdapter.selectedTracks.clear()
        }
        // Unsubscribing first keeps a late list response from refilling the list that is cleared
        // next.
        api.unsubscribe(TrackListResponse::class.java)
        this.tracks.clear()
        totalInfoPresenter.refresh()
        trackListAdapter.notifyDataSetChanged()
    }

    override fun onResume() {
        // The subscription removed in onReset is restored with a fresh callback.
        registerLoadCallback()
        drawTracks()
    }

    private fun registerLoadCallback() {
        api.subscribe(TrackListResponse::class.java, createLoadCallback())
    }

    private fun drawTracks() {
        // Only selected tracks whose marker is missing, for example after onReset or removal, are
        // loaded again; each one goes through loadTrack.
        for (selectedTrack in trackListAdapter.selectedTracks) {
            if (selectedTrack.trackMarker == null) {
                loadTrack(selectedTrack)
            }
        }
    }

    fun loadTracks() {
        val checkedRadioId = radioGroup.checkedRadioButtonId
        // With no interval for the checked radio button, or no tracker selected, nothing changes
        // on screen.
        val interval = getRadioInterval(checkedRadioId) ?: return
        if (appData.selectedTrackerId == null) {
            return
        }
        flipper.displayedChild = getLoadingChild()
        // The settings panel is collapsed when a load starts, so the loading child is not pushed
        // down by it.
        if ((ctx.findCachedView(R.id.trackSettingsLayout) as LinearLayout).visibility == View.VISIBLE) {
            toggleExpand()
        }
        // Argument order: tracker, start, end, then the filter, split, lbs and labels settings.
        val request = TrackListRequest(
                appData.selectedTrackerId!!,
                interval.start,
                interval.end,
                prefStorage.isTrackSettingsFilter(),
                prefStorage.isTrackSettingsSplit(),
                prefStorage.isTrackSettingsLbs(),
                prefStorage.isLabelsEnabled()
        )
        api.send(request, createLoadCallback())
    }

    /**
     * A new callback is made for each use. onSuccess casts to TrackListResponse and throws
     * ClassCastException on any other type.
     */
    private fun createLoadCallback() =
            object : ApiCallback<Any?>(ctx) {
                override fun onSuccess(obj: Any?) {
                    this@TrackListScreen.handleResponse(obj as TrackListResponse)
                }

                override fun onRequestFailure() {
                    flipper.displayedChild = getErrorChild()
                }

                override fun handleError(error: ApiError): Boolean {
                    when (error.code) {
                        // Returning true marks error codes 201 and 208 as handled here; every
                        // other code goes to the base handling.
                        201 -> {
                            Toast.makeText(ctx, R.string.error_tracker_not_found_in_db, Toast.LENGTH_SHORT).show()
                            (ctx as MapActivity).onUnauthorized()
                            return true
                        }
                        208 -> {
                            Toast.makeText(ctx, R.string.error_tracker_blocked, Toast.LENGTH_SHORT).show()
                            (ctx as MapActivity).closeFilterDrawer()
                            (ctx as MapActivity).onSelectedTrackerBlocked()
                            return true
                        }
                        else -> return super.handleError(error)
                    }
                }

                override fun onRequestNotFound() {
                    // Retries only while the loading child is still shown, so a not-found reply
                    // after an error or content view does not start a new load.
                    if (flipper.displayedChild == getLoadingChild()) {
                        loadTracks()
                    }
                }
            }

    fun toggleExpand() {
        rotateArrow()
        val dimens = flipper
        // Animates the visibility change below over 100 ms inside the container.
        TransitionManager.beginDelayedTransition(
                dimens, AutoTransition().setDuration(100)
        )
        val detailsLayout = ctx.findCachedView(R.id.trackSettingsLayout) as LinearLayout
        if (detailsLayout.visibility == View.VISIBLE) {
            detailsLayout.visibility = View.GONE
        } else {
            detailsLayout.visibility = View.VISIBLE
        }
    }

    fun showTrackOnMap(trackInfo: TrackInfo) {
        // A track without a marker has not been drawn yet, so there is nothing to show.
        val overlay = trackInfo.trackMarker ?: return
        trackListAdapter.notifyDataSetChanged()
        val controller = ctx.mapProvider
        // Skipped when the activity has no map provider; the drawer is still closed and following
        // stopped.
        controller?.showOverlay(overlay)
        ctx.closeFilterDrawer()
        ctx.stopFollowing()
    }

    private fun handleResponse(data: TrackListResponse) {
        // Cleared before the empty check, so an empty or null response leaves no old tracks in the
        // shared list.
        tracks.clear()
        val list = data.list
        if (list.isNullOrEmpty()) {
            flipper.displayedChild = getErrorChild()
            Toast.makeText(ctx, R.string.empty_tracks_text, Toast.LENGTH_LONG).show()
            return
        }
        val sortedTracks = list.sortedWith(TrackStartDateComparator())
        // Fast scroll is on only above 40 items: 41 tracks turn it on, 40 leave it off.
        setFastScrollEnabled(tracksList.wrappedList, list.size > 40)
        tracks.addAll(sortedTracks)
        totalInfoPresenter.refresh()
        trackListAdapter.notifyDataSetChanged()
        // Same index as getContentChild.
        flipper.displayedChild = 2
        tracksList.setSelection(0)
    }

    private fun rotateArrow() {
        val arrow = ctx.findCachedView(R.id.expandArrow) as ImageView
        // Worked values: 0 becomes 180, 180 becomes 360, 90 becomes (0 + 1) × 180 + 180 = 360, and
        // 270 becomes 540. The angle keeps growing and is never brought back to the 0–360 range.
        var rotation = arrow.rotation
        // Always turn forward to the next half turn, snapping any in-between angle
        rotation = if (rotation % 180 == 0f) {
            rotation + 180
        } else {
            (rotation.toInt() / 180 + 1) * 180 + 180f
        }
        (ctx.findCachedView(R.id.expandArrow) as ImageView).animate()
                .rotation(rotation)
                .setInterpolator(AccelerateDecelerateInterpolator())
    }

    private class TrackStartDateComparator : Comparator<TrackInfo> {
        override fun compare(o1: TrackInfo, o2: TrackInfo): Int {
            val d1 = o1.startDate
            val d2 = o2.startDate
            // compareValues puts a null startDate before any date, and sortedWith is stable, so
            // equal dates keep the order of the response.
            return compareValues(d1, d2)
        }
    }

    companion object {
        /**
         * One Random shared by every screen instance, used only by pickTrackColor.
         */
        private val random: Random = Random()
    }
}
