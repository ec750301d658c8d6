package app.core

import android.app.Dialog
import android.os.Bundle
import android.text.InputType
import androidx.fragment.app.DialogFragment
import com.afollestad.materialdialogs.MaterialDialog
import com.elralix.android.client.app.ui.other.NewDetailsActivity
import com.elralix.xgps.client.app.R

/**
 * Asks for a new tracker label (argument "trackerLabel" prefills it) and hands a non-blank one to
 * the details screen, which sends it.
 */
class RenameTrackerDialogFragment : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val label = arguments?.getString("trackerLabel") ?: ""
        return MaterialDialog.Builder(requireActivity())
            .title(R.string.action_rename)
            .inputType(InputType.TYPE_CLASS_TEXT)
            .input(getString(R.string.rename_tracker_hint), label) { _, input ->
                val newLabel = input.toString().trim()
                if (newLabel.isNotEmpty()) {
                    (activity as NewDetailsActivity).renameTracker(newLabel)
                }
            }
            .positiveText(android.R.string.ok)
            .negativeText(android.R.string.cancel)
            .build()
    }
}
