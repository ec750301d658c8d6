/*
 * Renders tracker history entries as two-line rows, message over short time, under the day headers
 * the base adapter groups by getItemDate. The row whose entry id equals the selected id is tinted,
 * and changing the selection redraws the list at once.
 */
package core;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.core.DatedListAdapter;

import com.elralix.android.client.app.entity.history.TrackerHistoryEntry;

import java.util.List;
import java.util.Objects;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

/**
 * Rows of tracker events (time and message) under day headers; the selected entry is
 * highlighted.
 */
public class HistoryAdapter extends DatedListAdapter {

    /**
     * Null means no row is highlighted.
     */
    private Long selectedId;

    public HistoryAdapter(LayoutInflater inflater, List<TrackerHistoryEntry> entries) {
        super(inflater, entries);
    }

    public void setSelectedId(Long selectedId) {
        this.selectedId = selectedId;
        notifyDataSetChanged();
    }

    @Override
    public DateTime getItemDate(Object item) {
        return ((TrackerHistoryEntry) item).time;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows keep their old content, so every field, including the background, is set
        // again on each call.
        View row = convertView != null ? convertView
                : inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        TrackerHistoryEntry entry = (TrackerHistoryEntry) items.get(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(entry.message);
        ((TextView) row.findViewById(android.R.id.text2)).setText(
                entry.time == null ? "" : DateTimeFormat.shortTime().print(entry.time));
        // Unselected rows are reset to transparent so a recycled row loses an old highlight. The
        // tint's alpha byte 0x33 is 51/255, about 20% opacity.
        row.setBackgroundColor(selectedId != null && Objects.equals(selectedId, entry.id)
                ? 0x3327A7E1 : Color.TRANSPARENT);
        return row;
    }
}
