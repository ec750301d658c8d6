/*
 * Feeds a list of Status entries to an Android spinner, drawing each entry as a label plus a
 * colored view. getView and getDropDownView both go through bindView and differ only in the layout
 * resource, which bindView also uses to tell the closed spinner from its dropdown. addAll, clear
 * and insert change the list under lock, writing to pendingItems when it exists and to items
 * otherwise. Each then calls notifyDataSetChanged while notifyOnChange is true. The items list is
 * stored as given rather than copied, so these changes also reach the caller's list.
 */
package app.core;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.elralix.android.commons.entity.status.Status;
import com.elralix.xgps.client.app.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class StatusSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
    private Context context;
    private List<Status> items;
    private ArrayList<Status> pendingItems;
    private final Object lock = new Object();
    private int resource;
    private int textViewId = 0;
    private int colorViewId = 0;
    private final LayoutInflater inflater;
    private LayoutInflater dropDownInflater;
    private int dropDownResource;
    private boolean notifyOnChange = true;

    public StatusSpinnerAdapter(Context context, int resource, int textViewId, int colorViewId) {
        this(context, resource, textViewId, colorViewId, new ArrayList<>());
    }

    /**
     * dropDownResource starts equal to resource, so the dropdown uses the same layout until
     * setDropDownResource changes it.
     */
    public StatusSpinnerAdapter(Context context, int resource, int textViewId, int colorViewId, List<Status> items) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        dropDownResource = this.resource = resource;
        this.items = items;
        this.textViewId = textViewId;
        this.colorViewId = colorViewId;
    }

    private View bindView(LayoutInflater inflater, int position, View convertView, ViewGroup parent, int resource) {
        // A recycled view is reused as it is; only a missing view is inflated, without attaching
        // it to parent.
        if (convertView == null) {
            convertView = inflater.inflate(resource, parent, false);
        }
        TextView viewById = convertView.findViewById(textViewId);
        View viewByColor = convertView.findViewById(colorViewId);
        Status status = getItem(position);

        viewById.setText(status.label);
        viewById.setVisibility(View.VISIBLE);

        if (status.color == null) {
            viewByColor.setVisibility(View.GONE);
        } else {
            viewByColor.setVisibility(View.VISIBLE);
            // color holds a hex string without the leading #. Color.parseColor throws
            // IllegalArgumentException if that string is not a valid color.
            viewByColor.setBackgroundColor(Color.parseColor("#" + status.color));
        }

        // An empty status shows a prompt in the main view and is hidden elsewhere
        if (status.color == null && status.label == null) {
            // Comparing against this.resource tells the closed spinner from the dropdown. While
            // dropDownResource still equals resource, dropdown rows also show the prompt.
            if (resource == this.resource) {
                viewById.setText(this.context.getString(R.string.assign_status));
            } else {
                viewById.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    public void addAll(Collection<? extends Status> collection) {
        synchronized (this.lock) {
            if (this.pendingItems != null) {
                this.pendingItems.addAll(collection);
            } else {
                this.items.addAll(collection);
            }
        }
        if (this.notifyOnChange) {
            notifyDataSetChanged();
        }
    }

    public void clear() {
        synchronized (this.lock) {
            if (this.pendingItems != null) {
                this.pendingItems.clear();
            } else {
                this.items.clear();
            }
        }
        if (this.notifyOnChange) {
            notifyDataSetChanged();
        }
    }

    @Override
    public Status getItem(int position) {
        return items.get(position);
    }

    public int getPosition(Status item) {
        // Matches through equals via indexOf, and returns -1 when the status is absent.
        return items.indexOf(item);
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = this.dropDownInflater;
        // Falls back to the main inflater when no dropdown inflater is set.
        if (inflater == null) {
            inflater = this.inflater;
        }
        return bindView(inflater, position, convertView, parent, this.dropDownResource);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when entries are inserted before
        // it.
        return (long) position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindView(this.inflater, position, convertView, parent, this.resource);
    }


    public void insert(Status object, int index) {
        synchronized (this.lock) {
            if (this.pendingItems != null) {
                this.pendingItems.add(index, object);
            } else {
                this.items.add(index, object);
            }
        }
        if (this.notifyOnChange) {
            notifyDataSetChanged();
        }
    }

    public void setDropDownResource(int resource) {
        this.dropDownResource = resource;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Re-enables automatic notification after an explicit refresh.
        this.notifyOnChange = true;
    }

}
