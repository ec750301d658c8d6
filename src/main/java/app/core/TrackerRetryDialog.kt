/*
 * Asks the user to confirm a retry of tracker registration for the tracker id held in the fragment
 * arguments. OK sends a TrackerRegisterRetryRequest through the host activity's api client. On
 * success, the callback logs an analytics event tagged for that tracker and notifies the activity
 * if it is a TrackerActivationListener. It then shows a long success toast.
 */
package app.core

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import com.afollestad.materialdialogs.MaterialDialog
import com.elralix.android.client.app.api.tracker.tracker_register.TrackerRegisterRetryRequest
import com.elralix.android.client.app.api.tracker.tracker_register.TrackerRegisterRetryResponse
import com.elralix.xgps.client.app.R

class TrackerRetryDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // requireArguments throws if the fragment has no arguments; a missing "trackerId" key
        // reads as 0.
        val trackerId = requireArguments().getInt("trackerId")

        return MaterialDialog.Builder(requireActivity())
            .content(R.string.tracker_register_retry_request)
            .positiveText(android.R.string.ok)
            .negativeText(android.R.string.cancel)
            .cancelable(true)
            .callback(object : MaterialDialog.ButtonCallback() {
                override fun onPositive(dialog: MaterialDialog?) {
                    // Only the tracker id is filled in and the other three request values are
                    // null. The callback captures the activity at the moment of the click.
                    resolveComponent().send(TrackerRegisterRetryRequest(trackerId, null, null, null), RetryResponseCallback(requireActivity(), trackerId))
                }
            })
            .build()
    }

    private fun resolveComponent(): ApiClient {
        // The host must be a BaseActivity, or this cast throws ClassCastException.
        val activity = activity as BaseActivity

        return activity.api
    }

    private class RetryResponseCallback(ctx: Activity, private val trackerId: Int) : ApiCallback<Any>(ctx) {
        override fun onSuccess(o: Any?) {
            onRetryResponse(o as TrackerRegisterRetryResponse)
        }

        protected fun onRetryResponse(res: TrackerRegisterRetryResponse) {
            // The analytics event name is derived from the tracker id through
            // TrackerRegisterBase.tagFor.
            val eventParameter = TrackerRegisterBase.tagFor(trackerId)

            Analytics.logEvent(eventParameter)

            if (ctx is TrackerActivationListener) {
                (ctx as TrackerActivationListener).onTrackerUpdated(trackerId)
            }

            Toast.makeText(ctx, R.string.tracker_register_retry_success, Toast.LENGTH_LONG).show()
        }
    }
}
