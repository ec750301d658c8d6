/*
 * Edits one checkpoint inside a list of checkpoints passed in as JSON, then returns the whole list
 * as JSON in the activity result. The list and the index of the edited item come from the intent;
 * after a state save they are restored from the bundle instead, and loadData then skips reloading.
 * The edited entry is written back into the list at newItemPosition before the list is saved or
 * returned. The map shows all checkpoints with the edited one highlighted, plus a route fetched
 * through the located checkpoints when at least two exist.
 */
package com.elralix.android.client.app.ui.task

import androidx.core.content.ContextCompat as ContextColors
import androidx.core.content.res.ResourcesCompat as DrawableLoader
import com.afollestad.materialdialogs.MaterialDialog
import app.core.ApiCallback
import app.core.JsonHelper
import app.core.MapOverlay
import com.fasterxml.jackson.core.type.TypeReference
import com.elralix.android.client.app.api.ApiError
import com.elralix.android.client.app.api.task.RouteGetRequest
import com.elralix.android.client.app.api.task.RouteGetResponse
import com.elralix.android.client.app.entity.gis.RouteProviderType
import com.elralix.android.client.app.entity.task.TaskEntry
import com.elralix.android.commons.entity.geocoder.LatLng
import com.elralix.xgps.client.app.R
import android.content.Intent
import android.os.Bundle
import android.widget.Toast

class CheckpointDetailsActivity: TaskDetailsActivity() {

    /**
     * Working copy of the checkpoints; the entry at newItemPosition is replaced by taskEntry on
     * save.
     */
    private var checkpoints = arrayListOf<TaskEntry>()

    private var checkpointOverlay: MapOverlay? = null

    /**
     * Route fetched by loadRoute; null means checkpoints are drawn without a route line.
     */
    private var routeResponse: RouteGetResponse? = null

    /**
     * Index of the edited checkpoint in checkpoints; -1 when the intent carries no position.
     */
    private var newItemPosition: Int = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        newItemPosition = intent.getIntExtra("NEW_CHECKPOINT_ITEM_POSITION", -1)

        // A saved list means the activity is being recreated, so the restored entry is marked as
        // changed and loadData will not reload from the intent.
        val checkpointsJson = savedInstanceState?.getString("CHECKPOINT_LIST_EXTRAS")
        checkpointsJson?.let {
            checkpoints = JsonHelper.mapper.readValue(it, object : TypeReference<ArrayList<TaskEntry>>() {})
            taskEntry = checkpoints[newItemPosition]
            entryChanged = true
        }
    }

    override fun loadTask() {
        // The intent extra holds the original list as JSON; a missing list or a negative position
        // shows an error and closes the screen.
        val checkpointsJson = intent.extras?.get("CHECKPOINT_LIST_EXTRAS") as? String
        val loadedCheckpoints: ArrayList<TaskEntry>? =
                JsonHelper.mapper.readValue(checkpointsJson, object : TypeReference<ArrayList<TaskEntry>>() {})
        if (loadedCheckpoints != null && newItemPosition >= 0) {
            checkpoints = loadedCheckpoints
            taskEntry = checkpoints[newItemPosition]
            // Tracker data is loaded only once the tags lookup is present.
            if (tagsById != null) {
                loadTrackerData()
            }
        } else {
            Toast.makeText(this, R.string.error_unexpected_error, Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    override fun loadData() {
        showLoading(true)

        // After recreation taskEntry is already restored from the bundle, so reading the intent
        // again would discard the edits.
        if (hasUnsavedChanges() && taskEntry != null) {
            // might be already loaded after saving state
        } else loadTask()

        loadFormTemplates()
        loadTags()
    }

    /**
     * Editing needs both the base permission and every checkpoint being editable; with an empty
     * list only the base check decides.
     */
    override fun canEditTask(): Boolean {
        if (super.canEditTask()) {
            for (checkpoint in checkpoints) {
                if (!checkpoint.canBeEdit()) {
                    return false
                }
            }
            return true
        }
        return false
    }

    override fun saveTask(successCallback: (() -> Unit)?) {
        // A true result from validateComponents stops the save; onBackPressed treats the same true
        // result as errors to show.
        val valid = validateComponents(true)
        if (valid) return

        applyComponentValues()

        // The result is set only when something changed, and successCallback runs in both cases.
        if (hasUnsavedChanges()) {
            saveCheckpointEntry()

            val data = Intent()
            data.putExtra("CHECKPOINT_LIST_EXTRAS", JsonHelper.mapper.writeValueAsString(checkpoints))
            // The updated list goes back to the caller as JSON under the key it was received with.
            setResult(1001, data)
        }

        successCallback?.invoke()
    }

    private fun saveCheckpointEntry() {
        val task = taskEntry
        if (task != null) {
            checkpoints[newItemPosition] = task
        }
    }

    override fun saveState(outState: Bundle) {
        // Form values are applied first, so unsaved input also reaches the bundle and is restored
        // in onCreate.
        applyComponentValues()

        if (hasUnsavedChanges()) {
            saveCheckpointEntry()

            outState.putString("CHECKPOINT_LIST_EXTRAS", JsonHelper.mapper.writeValueAsString(this.checkpoints))
        }
    }

    override fun redrawArea() {
        // The old route is cleared so checkpoints redraw at once without a stale line, then drawn
        // again when the new route arrives.
        routeResponse = null
        drawOnMap()
        loadRoute { drawOnMap() }
    }

    override fun applyPreferences() {
        loadRoute { refreshView() }
    }

    override fun scheduleAreaRedraw() {
        // The refresh is posted to the handler, so the overlay is checked again when the posted
        // block runs.
        if (checkpointOverlay == null) return
        if (!map.isReady()) return
        handler.post {
            if (checkpointOverlay != null) {
                map.refreshOverlay(checkpointOverlay)
            }
        }
    }

    override fun drawOnMap() {
        if (!map.isReady()) return

        // The previous overlay is removed before drawing so repeated calls do not stack overlays.
        checkpointOverlay?.remove()
        checkpointOverlay = map.drawCheckpoints(checkpoints, routeResponse?.list,
                ContextColors.getColor(this, R.color.task_area),
                DrawableLoader.getDrawable(resources, R.drawable.place_pin_new, theme), newItemPosition,
                DrawableLoader.getDrawable(resources, R.drawable.place_pin_grey, theme),
                ContextColors.getColor(this, R.color.place_pin_grey_color))
        scheduleAreaRedraw()
    }

    private fun loadRoute(callback: () -> Unit) {
        val points = arrayListOf<LatLng>()
        for (checkpoint in checkpoints) {
            if (checkpoint.location != null) {
                points.add(LatLng(checkpoint.location!!.lat, checkpoint.location!!.lng))
            }
        }

        // Fewer than two located checkpoints cannot form a route, so drawing proceeds without a
        // request and routeResponse is left as it was.
        if (points.size < 2) {
            callback.invoke()
        } else {
            // The first and last located points are the ends and the rest become waypoints; for
            // located A, B, C, D the request is from A to D via [B, C], and with only two points
            // the waypoint list is empty.
            val from = points[0]
            val to = points[points.size - 1]
            points.removeAt(0)
            points.removeAt(points.size-1)

            // With no provider in the user settings, OSRM is used.
            val provider = appData.userSettings.routeProvider ?: RouteProviderType.osrm
            val request = RouteGetRequest(from, to, points, provider, hash = api.sessionKey, appType = appType)

            api.send(request, object : ApiCallback<RouteGetResponse>(this) {
                override fun onSuccess(data: RouteGetResponse?) {
                    routeResponse = data // store for later
                    callback.invoke()
                }

                override fun handleError(e: ApiError): Boolean {
                    return true
                }

                // On request failure the callback still runs, so drawing continues with whatever
                // routeResponse holds.
                override fun onRequestFailure() {
                    callback.invoke()
                }
            })
        }
    }

    private fun showErrorDialog() {
        MaterialDialog.Builder(this)
                .content(R.string.checkpointWithErrorDialogText)
                .positiveText(R.string.edit)
                .negativeText(R.string.exit)
                .onPositive { dialog, _ ->
                    dialog.dismiss()
                    // Edit keeps the user on the screen and makes the list rebind its components.
                    adapter?.notifyDataSetChanged()
                }
                .onNegative { _, _ -> finish() }
                .show()
    }

    override fun onBackPressed() {
        // A true result from validateComponents(false) offers editing or leaving without saving;
        // otherwise the checkpoint is saved and the screen closes.
        if (validateComponents(false)) {
            showErrorDialog()
        } else saveTask { finish() }
    }
}
