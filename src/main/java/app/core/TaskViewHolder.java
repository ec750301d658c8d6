/*
 * RecyclerView row holder that fills a task row from a TaskEntry and routes the row's clicks.
 * Views are found through findCachedView, which stores each lookup in viewCache so that rebinding
 * a recycled row skips findViewById. Row clicks go to the item listener given at construction and
 * report the current adapter position. Remove-button clicks go to the separate dispatch target
 * with the position passed to bind.
 */
package app.core;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elralix.android.client.app.entity.task.TaskEntry;
import com.elralix.android.client.app.entity.task.TaskLocation;
import com.elralix.xgps.client.app.R;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

import org.joda.time.DateTime;

public final class TaskViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

    /**
     * Context of the row view, used to resolve colours, strings and drawables in bind.
     */
    private final Context context;
    private final View itemView;
    /**
     * Receives remove-button clicks; it may be null, and then those clicks are ignored.
     */
    private final CheckpointItemListener listener;
    /**
     * When null, no start date counts as late.
     */
    private DateTime filterTime;
    private int count;
    /**
     * Assigned only when an item listener is given, and onClick is registered only in that case,
     * so onClick's non-null check holds.
     */
    private CheckpointItemListener clickListener;
    /**
     * Maps view IDs, stored as boxed Integers, to the views found. A failed lookup is not cached,
     * so an ID that is not in the layout is searched for again on every call.
     */
    public Map viewCache;

    public TaskViewHolder(View view, CheckpointItemListener itemListener, CheckpointItemListener dispatchTarget) {
        super(view);
        Intrinsics.checkNotNullParameter(view, "view");
        viewCache = new LinkedHashMap();
        itemView = view;
        listener = dispatchTarget;
        Context viewContext = view.getContext();
        Intrinsics.checkNotNullExpressionValue(viewContext, "view.context");
        context = viewContext;
        // Without an item listener the row gets no click handler, so tapping it does nothing.
        if (itemListener != null) {
            clickListener = itemListener;
            itemView.setOnClickListener(this);
        }
    }

    /**
     * Static helper that forwards to listener with the given position; it does nothing when no
     * dispatch target was supplied.
     */
    private static final void dispatchClick(TaskViewHolder taskViewHolder, int i, View view) {
        Intrinsics.checkNotNullParameter(taskViewHolder, "this$0");
        CheckpointItemListener listener = taskViewHolder.listener;
        if (listener != null) {
            listener.onItemClick(view, i);
        }
    }

    /**
     * Compares strictly: a start equal to the filter time is not after it. With no filter time the
     * result is false, so the start-date error stays hidden.
     */
    private final boolean isAfterFilterTime(DateTime dateTime) {
        DateTime dateTime2 = filterTime;
        if (dateTime2 != null) {
            return dateTime.isAfter(dateTime2);
        }
        return false;
    }

    /**
     * For example, the first lookup of removeButton calls findViewById and caches the result, so
     * later calls for that ID return the cached view.
     */
    public View findCachedView(int i) {
        Map map = this.viewCache;
        View view = (View) map.get(i);
        if (view == null) {
            View rootView = this.getRootView();
            if (rootView != null && (view = rootView.findViewById(i)) != null) {
                map.put(i, view);
            } else {
                view = null;
            }
        }
        return view;
    }

    /**
     * Set count and filterTime before calling bind, because it reads them rather than taking them
     * as arguments. Every branch sets both the visible and the gone state, so a recycled row keeps
     * nothing stale. The remove button captures position at bind time, while row clicks read
     * getAdapterPosition when clicked. canDelete shows the remove button or hides it.
     */
    public final void bind(TaskEntry task, int position, boolean canDelete) {
        int calendarIcon;
        int markerIcon;
        Intrinsics.checkNotNullParameter(task, "entry");
        ((TextView) findCachedView(ViewIds2.labelText)).setText(task.label);
        ((TextView) findCachedView(ViewIds2.periodText)).setText(task.formatPeriod(context));
        // One status colour tints both the status icon and the count text, so they always match.
        int colorId = task.status.getColorId();
        int iconResource = ViewIds2.statusIcon;
        ((ImageView) findCachedView(iconResource)).setImageResource(R.drawable.ic_task_status);
        ((ImageView) findCachedView(iconResource)).setColorFilter(ContextCompat.getColor(context, colorId));
        // The count is shown on every bind, which undoes any hidden state a recycled view might
        // carry.
        findCachedView(ViewIds2.countText).setVisibility(View.VISIBLE);
        ((TextView) findCachedView(ViewIds2.countText)).setText(String.valueOf(count));
        ((TextView) findCachedView(ViewIds2.countText)).setTextColor(ContextCompat.getColor(context, colorId));
        DateTime from = task.from;
        Intrinsics.checkNotNullExpressionValue(from, "entry.from");

        // For example, with a filter time of 10:00 and a start of 10:30, the error line shows the
        // formatted 10:00 and the calendar icon switches to its error form.
        if (this.isAfterFilterTime(from)) {
            this.findCachedView(ViewIds2.startDateErrorText).setVisibility(View.VISIBLE);
            ((TextView) this.findCachedView(ViewIds2.startDateErrorText)).setText(this.itemView.getContext().getString(R.string.errorCheckpointStartDate, DisplayFormatter.formatDateWithTime(this.filterTime, this.itemView.getContext())));
            calendarIcon = R.drawable.ic_calendar_error;
        } else {
            this.findCachedView(ViewIds2.startDateErrorText).setVisibility(View.GONE);
            calendarIcon = R.drawable.ic_calendar;
        }
        ((ImageView) findCachedView(ViewIds2.calendarIcon)).setImageDrawable(ResourcesCompat.getDrawable(itemView.getContext().getResources(), calendarIcon, null));
        TaskLocation location = task.location;
        // A missing location and a location with no address are treated the same way: the
        // placeholder text and the error marker are shown.
        if ((location != null ? location.address : null) == null) {
            this.findCachedView(ViewIds2.addressErrorText).setVisibility(View.VISIBLE);
            ((TextView) this.findCachedView(ViewIds2.addressText)).setText(this.context.getText(R.string.taskAddressNotSpecified));
            markerIcon = R.drawable.ic_marker_error;
        } else {
            ((TextView) this.findCachedView(ViewIds2.addressText)).setText(task.location.address);
            this.findCachedView(ViewIds2.addressErrorText).setVisibility(View.GONE);
            markerIcon = R.drawable.ic_marker;
        }
        ((ImageView) findCachedView(ViewIds2.markerIcon)).setImageDrawable(ResourcesCompat.getDrawable(itemView.getContext().getResources(), markerIcon, null));

        ((ImageView) this.findCachedView(ViewIds2.removeButton)).setOnClickListener(view -> dispatchClick(this, position, view));
        ((ImageView) this.findCachedView(ViewIds2.removeButton)).setImageDrawable(ResourcesCompat.getDrawable(this.context.getResources(), R.drawable.ic_navigation_close, null));
        this.findCachedView(ViewIds2.removeButton).setVisibility(canDelete ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns the view given at construction, which is the root that findCachedView searches.
     */
    public View getRootView() {
        return itemView;
    }

    public final void setFilterTime(DateTime dateTime) {
        filterTime = dateTime;
    }

    public final void setCount(int i) {
        count = i;
    }

    /**
     * The position is read at click time, so it can be RecyclerView.NO_POSITION (-1) if the row
     * was removed before a new layout pass.
     */
    @Override public void onClick(View view) {
        Intrinsics.checkNotNullParameter(view, "v");
        CheckpointItemListener listener = clickListener;
        Intrinsics.checkNotNull(listener);
        listener.onItemClick(view, getAdapterPosition());
    }
}
