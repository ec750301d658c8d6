/*
 * Builds a card that shows and controls a tracker's digital outputs. The init block turns the
 * model's output count and output-control mode into a list of per-output view holders, plus two
 * automatic-control holders when the model supports autocontrol. The list feeds a BaseAdapter that
 * inflates and reuses row views. updateState copies new outputs into the shared OutputsState and
 * then has every holder bind and refresh. bindViews must run before onViewCreated or updateState,
 * since both read the binding.
 */
package app.core

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.elralix.android.client.app.entity.tracker.OutputsState
import com.elralix.android.client.app.entity.tracker.SourceState
import com.elralix.android.client.app.entity.tracker.TrackerModelInfo
import com.elralix.xgps.client.app.R

class OutputsCard(
    context: BaseActivity,
    trackerId: Int,
    appData: TrackerStore,
    modelInfo: TrackerModelInfo,
    private val outputsState: OutputsState,
) : Card(context, context.getString(R.string.outputs_card_label), R.layout.card_outputs, trackerId, appData) {

    /**
     * Throws a NullPointerException if read before bindViews has set the backing field.
     */
    private val binding get() = _binding!!
    private var _binding: CardOutputsBinding? = null

    override fun getViewType() = 5

    private val controls = ArrayList<OutputLabelViewHolder>()
    private var adapter: ControlListAdapter = ControlListAdapter()
    /**
     * True when there is no master user, or when the privileges allow setting outputs; otherwise
     * every control built below is disabled.
     */
    private val outputAllowed: Boolean = appData.masterUser == null || appData.privileges.isAllowSetOutput

    override fun bindViews(view: View) {
        _binding = CardOutputsBinding.bind(view)
    }

    override fun onViewCreated(view: View) {
        binding.outputsList.adapter = adapter
    }

    init {
        // One control per output, numbered from 1; a count of 0 gives an empty range, so no
        // per-output controls are built.
        for (i in 1..modelInfo.digitalOutputs) {
            // The mode string is matched case-insensitively to choose the control class.
            val oc = when {
                "batch".equals(modelInfo.outputControl, true) -> {
                    BatchOutputControl(
                        context,
                        outputsState,
                        i,
                        appData.userInfo.demo || !outputAllowed,
                        modelInfo.isOutputsSmsControl,
                        context.api,
                        trackerId
                    )
                }
                "batch_async".equals(modelInfo.outputControl, true) -> {
                    BatchOutputControl(
                        context,
                        outputsState,
                        i,
                        appData.userInfo.demo || !outputAllowed,
                        modelInfo.isOutputsSmsControl,
                        context.api,
                        trackerId
                    )
                }
                "stateless".equals(modelInfo.outputControl, true) -> {
                    OutputControlCard(context, outputsState, appData.userInfo.demo || !outputAllowed, context.api, trackerId, i)
                }
                "batch_async_offline".equals(modelInfo.outputControl, true) -> {
                    OfflineOutputsDialog(
                        context,
                        outputsState,
                        i,
                        appData.userInfo.demo || !outputAllowed,
                        modelInfo.isOutputsSmsControl,
                        context.api,
                        trackerId
                    )
                }
                "async_offline".equals(modelInfo.outputControl, true) -> {
                    // Here only autocontrol decides the disabled flag: with autocontrol on, output
                    // 2 gets true and output 1 gets false.
                    OfflineOutputControl(context, outputsState, i, modelInfo.isAutocontrol && i != 1, true, context.api, trackerId)
                }
                "async".equals(modelInfo.outputControl, true) -> {
                    AsyncOutputControl(context, outputsState, i, appData.userInfo.demo || modelInfo.isAutocontrol && i != 1, true, context.api, trackerId)
                }
                else -> {
                    // Any mode other than "default", including null, disables the control; for
                    // example "foo" gives disabled = true.
                    val disabled = !"default".equals(modelInfo.outputControl, true)
                    AsyncOutputControl(context, outputsState, i, appData.userInfo.demo || (modelInfo.isAutocontrol && i != 1) || disabled, false, context.api, trackerId)
                }
            }
            controls.add(oc)
        }
        // These two holders are appended after all the per-output controls, so they always occupy
        // the last two rows.
        if (modelInfo.isAutocontrol) {
            controls.add(AutoControl(context, outputsState, !outputAllowed, context.api, trackerId))
            controls.add(DeviceAutoControl(context, outputsState, !outputAllowed, context.api, trackerId))
        }
    }

    override fun updateState(state: SourceState?) {
        // A null state is ignored, so the previous values stay on screen.
        if (state == null) return
        // The outputs are stored in the shared state first, so that each holder's bind and refresh
        // read the new values.
        outputsState.outputs = state.outputs
        controls.forEach {
            it.bind(state)
            it.refresh()
        }
        if (state.outputsUpdate != null) CardHelpers.showOutputsUpdate(getContext(), binding.updateStatus.statusText, state.outputsUpdate)
    }

    inner class ControlListAdapter : BaseAdapter() {

        private val inflater = getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        override fun getItem(position: Int) = controls[position]

        override fun getItemId(position: Int) = position.toLong()

        override fun getItemViewType(position: Int) = getItem(position).offset

        override fun getViewTypeCount() = 2

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // A recycled view is reused only when its stored type tag equals this row's type;
            // otherwise a new row is inflated.
            val v = convertView?.takeIf {
                it.getTag(R.id.list_child_type) == getItemViewType(position)
            } ?: inflateItem(position, parent)
            getItem(position).attachLabel(v)
            return v
        }

        private fun inflateItem(position: Int, parent: ViewGroup): View {
            val view = inflater.inflate(getItem(position).count, parent, false)
            // The tag records the row's type so that later getView calls can test whether the view
            // can be reused.
            view.setTag(R.id.list_child_type, getItemViewType(position))
            return view
        }

        override fun getCount() = controls.size
    }

}
