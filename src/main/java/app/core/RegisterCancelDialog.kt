/*
 * Asks the user to confirm cancelling a tracker's registration and, on OK, sends the cancel
 * request for the tracker id passed in the arguments. When the request succeeds, the host activity
 * gets result code 222, finishes, and a success toast is shown.
 */
package app.core

import com.afollestad.materialdialogs.MaterialDialog
import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.elralix.android.client.app.api.response.SuccessResponse
import com.elralix.android.client.app.api.tracker.status.TrackerRegisterCancelRequest
import com.elralix.xgps.client.app.R

class RegisterCancelDialog : DialogFragment() {

    private val baseActivity: BaseActivity
        get() = activity as BaseActivity

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The arguments must hold "trackerId"; requireArguments throws if there are none at all.
        val trackerId = requireArguments().getInt("trackerId")

        // Confirmation dialog; the positive button sends the cancel request
        return MaterialDialog.Builder(requireActivity())
            .content(R.string.tracker_register_cancel)
            .positiveText(android.R.string.ok)
            .negativeText(android.R.string.cancel)
            .autoDismiss(true)
            .onPositive { _, _ ->
                baseActivity.api.send(
                    TrackerRegisterCancelRequest(trackerId),
                    CancelCallback(requireActivity(), trackerId)
                )
            }
            .build()
    }

    private class CancelCallback(
        ctx: Activity,
        private val trackerId: Int,
    ) : ApiCallback<Any>(ctx) {
        override fun onSuccess(o: Any?) {
            // Any other success payload type makes this cast throw.
            onCancelSuccess(o as SuccessResponse)
        }

        private fun onCancelSuccess(res: SuccessResponse) {
            ctx.setResult(222)
            ctx.finish()
            showToast(R.string.tracker_register_cancel_success)
        }

    }
}
