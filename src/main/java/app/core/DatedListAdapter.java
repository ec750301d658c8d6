package app.core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elralix.xgps.client.app.R;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * List adapter whose rows are grouped under sticky day headers; subclasses say which date each
 * item has and draw its row.
 */
public abstract class DatedListAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    protected final LayoutInflater inflater;
    protected final List<?> items;

    protected DatedListAdapter(LayoutInflater inflater, List<?> items) {
        this.inflater = inflater;
        this.items = items;
    }

    /** The date the item is listed under; null puts it under an empty header. */
    public abstract DateTime getItemDate(Object item);

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        TextView header = convertView instanceof TextView ? (TextView) convertView
                : (TextView) inflater.inflate(R.layout.list_header_date, parent, false);
        DateTime date = getItemDate(items.get(position));
        header.setText(date == null ? "" : DateTimeFormat.mediumDate().print(date));
        return header;
    }

    /** Items of the same calendar day share a header. */
    @Override
    public long getHeaderId(int position) {
        DateTime date = getItemDate(items.get(position));
        return date == null ? 0 : date.withTimeAtStartOfDay().getMillis();
    }
}
