package app.core

import android.content.Context
import android.widget.TextView
import com.elralix.xgps.client.app.R
import org.joda.time.DateTime

/**
 * Small view helpers shared by the details cards.
 */
class CardHelpers {
    companion object {
        /** Shows when the tracker last reported its outputs, e.g. "Updated: 12 Mar 2024 10:15". */
        @JvmStatic
        fun showOutputsUpdate(context: Context, textView: TextView, outputsUpdate: DateTime) {
            textView.text = context.getString(R.string.updated_label) + ": " +
                DisplayFormatter.formatDateWithTime(outputsUpdate, context)
        }
    }
}
