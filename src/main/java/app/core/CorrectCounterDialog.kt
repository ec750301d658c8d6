package app.core

import android.app.Dialog
import android.os.Bundle
import android.text.InputType
import androidx.fragment.app.DialogFragment
import com.afollestad.materialdialogs.MaterialDialog
import com.elralix.android.client.app.entity.tracker.CounterType
import com.elralix.android.client.app.ui.other.NewDetailsActivity
import com.elralix.xgps.client.app.R

/**
 * Asks for a corrected counter value. Arguments: COUNTER_TYPE, COUNTER_VALUE (the current value,
 * prefilled) and MEASURE_UNIT (shown as the hint); the details screen converts and sends it.
 */
class CorrectCounterDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        val type = args.getSerializable("COUNTER_TYPE") as CounterType
        val value = args.getString("COUNTER_VALUE") ?: ""
        val unit = args.getString("MEASURE_UNIT") ?: ""
        return MaterialDialog.Builder(requireActivity())
            .title(R.string.action_correct)
            .inputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
            .input(unit, value) { _, input ->
                (activity as NewDetailsActivity).correctCounter(input.toString(), type)
            }
            .positiveText(android.R.string.ok)
            .negativeText(android.R.string.cancel)
            .build()
    }
}
