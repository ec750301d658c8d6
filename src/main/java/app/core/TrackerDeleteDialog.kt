/*
 * A confirmation dialog for deleting a tracker. onCreateDialog reads resource ids and the tracker
 * id from the fragment arguments and builds a MaterialDialog. The positive button sends a
 * TrackerDeleteRequest through the host activity's API client. TrackerDeleteCallback then finishes
 * the host with result 222 on success or on error code 201.
 */
package app.core

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.afollestad.materialdialogs.MaterialDialog
import com.elralix.android.client.app.api.ApiError
import com.elralix.android.client.app.api.response.SuccessResponse
import com.elralix.android.client.app.api.tracker.TrackerDeleteRequest
import com.elralix.xgps.client.app.R

class TrackerDeleteDialog : DialogFragment() {

    /**
     * The host must be a BaseActivity. Otherwise this cast throws ClassCastException when the
     * positive button is pressed.
     */
    private val api: ApiClient
        get() = (activity as BaseActivity).api


    private var titleId: Int = 0
    private var messageId: Int = 0
    private var positiveTextId: Int = 0
    private var negativeTextId: Int = 0

    private var trackerId: Int = 0

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val ctx = requireActivity()

        val args = arguments
        if (args != null) {
            // The title and buttons fall back to platform strings. messageId and trackerId default
            // to 0 when missing.
            titleId = args.getInt("titleId", android.R.string.dialog_alert_title)
            messageId = args.getInt("messageId")
            positiveTextId = args.getInt("positiveTextId", android.R.string.ok)
            negativeTextId = args.getInt("negativeTextId", android.R.string.cancel)

            trackerId = args.getInt("trackerId")

        }

        // autoDismiss(true) closes the dialog after either button is pressed.
        return MaterialDialog.Builder(ctx)
                .title(titleId)
                .positiveText(positiveTextId)
                .negativeText(negativeTextId)
                .autoDismiss(true)
                .content(messageId)
                .callback(object : MaterialDialog.ButtonCallback() {
                    override fun onPositive(dialog: MaterialDialog?) {
                        api.send(TrackerDeleteRequest(trackerId), TrackerDeleteCallback(ctx))
                    }
                })
                .build()
    }


    private class TrackerDeleteCallback(ctx: Activity) : ApiCallback<Any>(ctx) {

        override fun onSuccess(data: Any) {
            val details = data as SuccessResponse
            onTrackerDeleted(details)
        }

        protected fun onTrackerDeleted(details: SuccessResponse) {
            // The same result code 222 is set here and for error 201, so the caller cannot tell
            // the two cases apart by the result.
            ctx.setResult(222)
            ctx.finish()
            showToast(R.string.tracker_deleted_successfully)
        }

        override fun handleError(error: ApiError): Boolean {
            when (error.code) {
                // Code 201 means the tracker is not in the database. It is treated like a delete
                // and reported as handled by returning true; every other code goes to the
                // superclass.
                201 -> {
                    showToast(R.string.error_tracker_not_found_in_db)
                    ctx.setResult(222)
                    ctx.finish()
                    return true
                }
                else -> return super.handleError(error)
            }

        }
    }

    companion object
}
