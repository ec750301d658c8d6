/*
 * Edits one checkpoint out of a list of task entries that arrives as JSON in the intent, picked by
 * the index in NEW_CHECKPOINT_ITEM_POSITION. The whole list is kept in entries, and only the slot
 * at selectedIndex is replaced with the edited entry. The updated list goes back to the caller as
 * JSON with result code 1001, and it is also written to saved state under the same key. On the
 * map, every entry that has a location becomes a route point, and the route the server returns is
 * drawn together with the checkpoint pins.
 */
package com.elralix.android.client.app.task

import a.c9
import a.q2
import a.v8
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import com.fasterxml.jackson.core.type.TypeReference
import com.elralix.android.client.app.api.ApiCallback
import com.elralix.android.client.app.api.ApiError
import com.elralix.android.client.app.api.task.RouteGetRequest
import com.elralix.android.client.app.api.task.RouteGetResponse
import com.elralix.android.client.app.entity.gis.RouteProviderType
import com.elralix.android.client.app.entity.task.TaskEntry
import com.elralix.android.commons.entity.geocoder.LatLng
import com.elralix.xgps.client.app.R
import common.JsonUtils
import common.RouteOverlay

class CheckpointDetailsActivity : TaskDetailsActivity() {

    /**
     * Stays -1 until onCreate reads the intent extra, and loadTask treats a negative value as an
     * error.
     */
    private var selectedIndex: Int = -1
    /**
     * Entries that are not being edited pass through unchanged into the result and the saved
     * state.
     */
    private var entries: ArrayList<TaskEntry> = ArrayList()
    /**
     * Holds the last route returned by the server; updateMap clears it before each new request.
     */
    private var routeResponse: RouteGetResponse? = null
    private var routeOverlay: RouteOverlay? = null

    override fun loadTask() {
        val res: ArrayList<TaskEntry>? = JsonUtils.mapper.readValue(
            intent.extras?.get("CHECKPOINT_LIST_EXTRAS") as? String,
            TaskListRef()
        )

        // A missing extra or an extra that is not a String ends up here too, because the cast with
        // as? yields null.
        if (res == null || selectedIndex < 0) {
            Toast.makeText(this, R.string.error_unexpected_error, Toast.LENGTH_SHORT).show()
            finish()
        } else {
            entries = res
            bindEntry(entries[selectedIndex])
            if (tagArray != null) {
                onEntryBound()
            }
        }
    }

    /**
     * The focus call is posted, so it runs later on the UI thread and reads routeOverlay again at
     * that point, picking up the newest overlay.
     */
    override fun refreshMarkerPosition() {
        if (routeOverlay == null) return
        if (!mapController().isReady) return

        rootView().post {
            val route = routeOverlay
            if (route != null) {
                mapController().focusOn(route)
            }
        }
    }

    /**
     * Editing is allowed only when the superclass allows it and every entry reports canBeEdit; an
     * empty list passes the all check.
     */
    override fun canEdit(): Boolean {
        if (!super.canEdit()) return false

        return entries.all { it.canBeEdit() }
    }

    override fun onBackPressed() {
        if (hasValidationErrors(false)) {
            showCheckpointErrorDialog()
        } else {
            // saveTask returns early on validation errors without running the callback, so the
            // screen closes only after a save that passes validation.
            saveTask {
                finish()
            }
        }
    }

    private fun showCheckpointErrorDialog() {
        // One handler finishes without saving, while the other dismisses the dialog and calls h on
        // the list adapter.
        c9.d(this).apply {
            g(R.string.checkpointWithErrorDialogText)
            x(R.string.edit)
            q(R.string.exit)
            u { _, _ ->
                finish()
            }

            w { dialog, _ ->
                dialog.dismiss()
                listAdapter()?.h()
            }

            z()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        selectedIndex = intent.getIntExtra("NEW_CHECKPOINT_ITEM_POSITION", -1)

        // Restoring the list and marking it changed makes loadData skip loadTask, so edits made
        // before the activity was recreated are not overwritten by the intent's original list.
        savedInstanceState?.getString("CHECKPOINT_LIST_EXTRAS")?.let {
            entries = JsonUtils.mapper.readValue(it, SavedTaskListRef())
            bindEntry(entries[selectedIndex])
            setHasChanges(true)
        }
    }

    override fun saveState(outState: Bundle) {
        // Form values are collected first, so the current entry reflects the screen before it is
        // written into the list.
        collectComponentValues()

        if (hasUnsavedChanges()) {
            saveCurrentEntry()
            outState.putString("CHECKPOINT_LIST_EXTRAS", JsonUtils.mapper.writeValueAsString(entries))
        }
    }

    override fun saveTask(onComplete: (() -> Unit)?) {
        if (hasValidationErrors(true)) return
        collectComponentValues()

        // With no changes, no result is set, but onComplete still runs.
        if (hasUnsavedChanges()) {
            saveCurrentEntry()
            val data = Intent()
            data.putExtra("CHECKPOINT_LIST_EXTRAS", JsonUtils.mapper.writeValueAsString(entries))

            setResult(1001, data)
        }

        if (onComplete != null) {
            onComplete()
        }
    }

    override fun loadData() {
        showProgress(true)
        // A reload from the intent happens unless there are unsaved changes and an entry is
        // already bound.
        if (!hasUnsavedChanges() || currentEntry() == null) {
            loadTask()
        }
        loadFormTemplates()
        loadTags()
    }

    private fun saveCurrentEntry() {
        // Does nothing when no entry is bound.
        val entry = currentEntry() ?: return
        entries[selectedIndex] = entry
    }

    override fun refreshViews() {
        // The FAB is updated once the route attempt ends, whether or not it succeeded.
        requestRoute {
            updateFab()
        }
    }

    private fun requestRoute(onDone: () -> Unit) {
        val waypoints = ArrayList<LatLng>()
        for (entry in entries) {
            val location = entry.location
            if (location != null) {
                waypoints.add(LatLng(location.lat, location.lng))
            }
        }

        // Entries without a location are skipped. For example, located entries A, B, C and D give
        // origin A, destination D and waypoints [B, C], while two located entries leave the
        // waypoint list empty.
        if (waypoints.size < 2) {
            onDone()
        } else {
            val origin = waypoints.first()
            val destination = waypoints.last()
            // The last element is removed after the first, so size - 1 already refers to the
            // shortened list.
            waypoints.removeAt(0)
            waypoints.removeAt(waypoints.size - 1)

            // osrm is used when the settings give no route provider.
            val routeProvider = settings().`interface`.routeProvider ?: RouteProviderType.osrm
            val request = RouteGetRequest(
                origin, destination, waypoints, routeProvider, 0, apiClient().sessionHash(),
                locale()
            )
            apiClient().execute(request, object : ApiCallback<RouteGetResponse>(this) {
                override fun onSuccess(response: RouteGetResponse) {
                    routeResponse = response
                    onDone()
                }

                // On failure routeResponse keeps its previous value, which is null after
                // updateMap.
                override fun onRequestFailure() {
                    onDone()
                }

                override fun handleError(error: ApiError): Boolean {
                    return true
                }
            })
        }
    }

    override fun updateMap() {
        // The pins are drawn at once without a route, then redrawn when the route request ends.
        routeResponse = null
        updateMapMarker()

        requestRoute {
            updateMapMarker()
        }
    }

    override fun updateMapMarker() {
        if (!mapController().isReady) return

        // The old overlay is removed before a new one is drawn, so only one overlay is on the map.
        routeOverlay?.remove()
        routeOverlay = mapController().drawCheckpoints(
            entries,
            routeResponse?.list,
            q2.d(this, R.color.task_area),
            v8.b(resources, R.drawable.place_pin_new, theme),
            selectedIndex,
            v8.b(resources, R.drawable.place_pin_grey, theme),
            q2.d(this, R.color.place_pin_grey_color)
        )
        refreshMarkerPosition()
    }

    /**
     * Used by loadTask; SavedTaskListRef below is the same type, used when restoring saved state.
     */
    private class TaskListRef : TypeReference<ArrayList<TaskEntry>>()

    private class SavedTaskListRef : TypeReference<ArrayList<TaskEntry>>()
}
