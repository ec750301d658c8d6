/*
 * Lists a tracker's history events in a card and opens a tapped event on the map. The adapter
 * reads the eventsList passed in by reference, so a caller that changes the list needs updateState
 * to run before the new rows show. Each row's text has the tracker label removed from the message,
 * using the label read once when the card is built. A tap serializes the entry to JSON and passes
 * it to MapActivity.
 */
package app.core

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import android.widget.Toast
import com.fasterxml.jackson.core.JsonProcessingException
import com.elralix.android.client.app.entity.history.TrackerHistoryEntry
import com.elralix.android.client.app.entity.tracker.SourceState
import com.elralix.android.client.app.ui.MapActivity
import com.elralix.xgps.client.app.R

class EventsCard(context: Context, trackerId: Int, appData: TrackerStore, private val eventsList: MutableList<TrackerHistoryEntry>) : Card(context, context.getString(R.string.events_card_label), R.layout.card_events, trackerId, appData) {
    private var binding: EventsCardBinding? = null
    private val adapter = EventsAdapter()
    /**
     * Read only at construction; if the tracker is renamed later, rows are still stripped using
     * the old label, and an empty label turns stripping off.
     */
    private val trackerLabel = appData.findTracker(trackerId)?.label ?: ""

    override fun getViewType(): Int = 10

    override fun bindViews(view: View) {
        binding = EventsCardBinding.bind(view)
    }

    override fun onViewCreated(view: View) {
        super.onViewCreated(view)
        binding!!.eventList.adapter = adapter
        // The position indexes eventsList directly, which assumes the list still matches what the
        // adapter last showed.
        binding!!.eventList.setOnItemClickListener { _, _, position, _ -> onEventClick(position) }
    }

    private fun onEventClick(position: Int) {
        openOnMap(eventsList[position])
    }

    private fun openOnMap(entry: TrackerHistoryEntry) {
        // Entries with an invalid location show a toast and never open the map.
        if (!entry.location.isValid) {
            Toast.makeText(context, R.string.error_no_location, Toast.LENGTH_SHORT).show()
        } else {
            val historyEntryString: String
            try {
                historyEntryString = JsonHelper.mapper.writeValueAsString(entry)
            } catch (e: JsonProcessingException) {
                Toast.makeText(context, R.string.error_unexpected_error, Toast.LENGTH_SHORT).show()
                Logger.error(e)
                return
            }

            val intent = Intent(context, MapActivity::class.java)
            intent.putExtra("history_entry", historyEntryString)
            intent.putExtra("KEEP_TIMEZONE", true)
            // SINGLE_TOP reuses a MapActivity already at the top of the stack instead of stacking
            // a second one.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            context.startActivity(intent)
        }
    }

    /** The row's text is set by the adapter; nothing else of the row depends on its event. */
    private fun bindEventItem(view: View, item: TrackerHistoryEntry) {
    }

    override fun updateState(state: SourceState?) {
        // With a null state, neither the last update time nor the list is refreshed.
        if (state == null) {
            return
        }
        state.lastUpdate?.let {
            CardTimeUpdater.Companion.showLastUpdate(appData, binding!!.lastUpdate.timeText, it)
        }
        adapter.notifyDataSetChanged()
    }

    inner class EventsAdapter : BaseAdapter() {
        private val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        override fun getCount(): Int {
            return eventsList.size
        }

        override fun getItem(position: Int): TrackerHistoryEntry {
            return eventsList[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view = convertView ?: inflater.inflate(R.layout.card_events_item, parent, false)
            val item = getItem(position)
            bindEventItem(view, item)
            val mes = item.message
            // Drop the tracker label and the two characters after it from the message
            val text =
                if (trackerLabel.isNotEmpty() && mes.contains(trackerLabel)) mes.substring(minOf(mes.indexOf(trackerLabel) + trackerLabel.length + 2, mes.length)) + " - " else item.message + " - "
            val eventTextView = view.findViewById<TextView>(R.id.eventText)
            CardTimeUpdater.Companion.showEventText(text, eventTextView, item.time, appData.dateTime)
            return view
        }
    }
}
