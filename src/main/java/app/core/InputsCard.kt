/*
 * Shows a card that lists input states, using the shared InputsState object. The card binds its
 * layout, attaches an adapter to the content list, and updates the header's time from InputsState.
 * The adapter reads inputs.inputStates on every call, so the row count and each row follow what
 * that object currently holds. bindView must run before onCardViewReady and refresh, because both
 * reach the layout through b.
 */
package app.core

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.elralix.android.client.app.entity.sensor.InputState
import com.elralix.android.client.app.entity.sensor.InputType
import com.elralix.android.client.app.entity.tracker.InputsState
import com.elralix.xgps.client.app.R
import java.text.MessageFormat

class InputsCard(ctx: Context, id: Int, private val inputs: InputsState) : BaseCardView(ctx, R.layout.card_inputs, id, ctx.getString(R.string.inputs_card_label)) {
    private val adapter = InputsAdapter()
    private var binding: CardInputsBinding? = null
    /**
     * Force-unwraps binding, so any access before bindView throws NullPointerException.
     */
    private val b
        get() = binding!!

    override fun getViewType() = 4
    override fun bindView(view: View) {
        binding = CardInputsBinding.bind(view)
    }

    override fun onCardViewReady(view: View) {
        b.content.adapter = adapter
    }

    override fun refresh() {
        // The header time changes only when updated is non-null; otherwise the previous text
        // stays.
        inputs.updated?.let { CardTimeUpdater.Companion.update(b.header.updatedTextView, it, inputs.userTime) }
    }

    inner class InputsAdapter : BaseAdapter() {
        private val layoutInflater = getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        override fun getCount() = inputs.inputStates.size

        override fun getItem(position: Int): InputState = inputs.inputStates[position]
        override fun getItemId(position: Int) = position.toLong()

        override fun getView(position: Int, view: View?, parent: ViewGroup): View {
            // Reuses the recycled row when one is passed and inflates a new row only when view is
            // null.
            val v = view ?: layoutInflater.inflate(R.layout.card_input_item, parent, false)
            val indicator: TextView = v.findViewById(R.id.inputIndicator)
            val indicatorIcon = v.findViewById<View>(R.id.inputIndicatorIcon) as AppCompatImageView
            val state = inputs.inputStates[position]
            indicator.isActivated = state.status
            val inputType = InputType.fromString(state.type)
            indicatorIcon.setImageResource(inputType.iconId)
            // If the type has an icon, the indicator text stays empty; otherwise it shows the
            // input number, so input 3 shows "3".
            indicator.text = if (inputType.iconId > 0) "" else state.inputNumber.toString()
            val inputLabel = v.findViewById<TextView>(R.id.inputLabel)
            // A non-empty state name wins; unknown types format their title with the input number;
            // other types use their plain title.
            val name = when {
                !StringHelper.isEmpty(state.name) -> state.name
                inputType == InputType.unknown -> getFormattedText(inputType.titleId, state.inputNumber).toString()
                else -> getFormattedText(inputType.titleId).toString()
            }
            val status = getFormattedText(inputType.run { if (state.status) activeStringId else inactiveStringId }).toString()
            inputLabel.text = MessageFormat.format("{0}: {1}", name, status)
            return v
        }
    }
}
