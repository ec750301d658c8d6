/*
 * A list header showing totals for a list of tracks: how many tracks there are, their summed
 * duration, and their summed distance when it is above zero. attachTo must run first, since it
 * inflates the view that updateTotals writes into. Before that, any totals update throws an
 * uninitialized-property exception. refresh recomputes from the same list reference, so changes
 * made to that list since the last update appear.
 */
package app.core;

import com.elralix.android.client.app.entity.user.UserInfo;
import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.elralix.android.client.app.entity.track.MergedTrackInfo;
import com.elralix.android.client.app.entity.track.TrackInfo;
import com.elralix.xgps.client.app.R;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import org.joda.time.Period;
import org.joda.time.PeriodType;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public final class TracksTotalHeader {
    private final Activity activity;
    /**
     * Built once in the constructor from the activity's string resources for days, hours and
     * minutes.
     */
    private final PeriodFormatter durationFormatter;
    private final List tracks;
    private final TrackerStore appData;
    /**
     * Stays null until attachTo inflates the header layout.
     */
    private View view;

    public TracksTotalHeader(Activity ctx, List flatList, TrackerStore appData) {
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        Intrinsics.checkNotNullParameter(flatList, "flatList");
        Intrinsics.checkNotNullParameter(appData, "appData");
        activity = ctx;
        tracks = flatList;
        this.appData = appData;
        // Needs activity to be assigned first, because building the formatter reads suffix strings
        // from it.
        durationFormatter = buildDurationFormatter();
    }

    private final PeriodFormatter buildDurationFormatter() {
        PeriodFormatterBuilder builder = new PeriodFormatterBuilder();
        // For 1 day 2 hours 5 minutes it prints 1, the days suffix, 2, the hours suffix, 5 and the
        // minutes suffix, separated by spaces. printZeroAlways applies to the fields appended
        // after it.
        builder.appendDays().appendSuffix(" " + activity.getString(R.string.days_short)).appendSeparator(" ").appendHours().printZeroAlways().appendSuffix(" " + activity.getString(R.string.hours_short)).appendSeparator(" ").appendMinutes().appendSuffix(" " + activity.getString(R.string.minutes_short));
        PeriodFormatter toFormatter = builder.toFormatter();
        Intrinsics.checkNotNullExpressionValue(toFormatter, "builder.toFormatter()");
        return toFormatter;
    }

    private final void updateTotals() {
        double length = 0.0;
        Period period = new Period();
        int size = 0;
        // Every element is cast to TrackInfo, so a list holding anything else throws
        // ClassCastException. An empty list gives count 0, zero duration and a hidden distance
        // row.
        for (TrackInfo track : (List<TrackInfo>) tracks) {
            size++;
            // Only MergedTrackInfo carries a length; other tracks add to the count and duration
            // but not to the distance.
            if (track instanceof MergedTrackInfo) {
                length += ((MergedTrackInfo) track).length;
            }
            // The dayTime period type holds no years, months or weeks, so spans add up in days,
            // hours, minutes and smaller units.
            period = period.plus(new Period(track.startDate, track.getEndDate(), PeriodType.dayTime()));
            Intrinsics.checkNotNullExpressionValue(period, "totalTime.plus(Period(tr\u2026e, PeriodType.dayTime()))");
        }
        // Carries overflow into larger units, so 30 hours and 90 minutes become 1 day 7 hours 30
        // minutes before printing.
        Period normalizedStandard = period.normalizedStandard(PeriodType.dayTime());
        Intrinsics.checkNotNullExpressionValue(normalizedStandard, "totalTime.normalizedStandard(PeriodType.dayTime())");
        if (length > 0.0) {
            MeasurementSystem measurementSystem;
            UserInfo userInfo = appData.getUserInfo();
            // If there is no user info, the formatter receives a null measurement system.
            if (userInfo == null) {
                measurementSystem = null;
            } else {
                measurementSystem = userInfo.measurementSystem;
            }
            String formatDistanceKm = UnitFormatter.formatDistanceKm(activity, length, measurementSystem, 1);
            View view = this.view;
            // View is a lateinit-style field: this check throws whenever attachTo has not yet run.
            if (view == null) {
                Intrinsics.throwUninitializedPropertyAccessException("view");
                view = null;
            }
            int totalDistance_id = ViewIds.totalDistance;
            ((TextView) view.findViewById(totalDistance_id)).setText(formatDistanceKm);
            View view2 = this.view;
            if (view2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("view");
                view2 = null;
            }
            view2.findViewById(totalDistance_id).setVisibility(View.VISIBLE);
            View view3 = this.view;
            if (view3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("view");
                view3 = null;
            }
            // The distance text and its layout are shown together, because a previous update with
            // zero distance may have hidden the layout.
            view3.findViewById(ViewIds.totalDistanceLayout).setVisibility(View.VISIBLE);
        } else {
            View view4 = this.view;
            if (view4 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("view");
                view4 = null;
            }
            // With zero total distance the whole distance row is hidden rather than showing 0.
            view4.findViewById(ViewIds.totalDistanceLayout).setVisibility(View.GONE);
        }
        // The plural form is chosen by the count, which also fills the placeholder, so 1 and 3
        // tracks can use different wording.
        String quantityString = activity.getResources().getQuantityString(R.plurals.total_tracks, size, Integer.valueOf(size));
        Intrinsics.checkNotNullExpressionValue(quantityString, "ctx.resources.getQuantit\u2026, totalCount, totalCount)");
        View view5 = this.view;
        if (view5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("view");
            view5 = null;
        }
        ((TextView) view5.findViewById(ViewIds.totalTracks)).setText(quantityString);
        View view6 = this.view;
        if (view6 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("view");
            view6 = null;
        }
        ((TextView) view6.findViewById(ViewIds.totalDuration)).setText(durationFormatter.print(normalizedStandard));
    }

    public final void attachTo(StickyListHeadersListView listView) {
        Intrinsics.checkNotNullParameter(listView, "listView");
        // The header is inflated without a parent and without attaching, since the list view
        // adopts it through addHeaderView.
        View inflate = activity.getLayoutInflater().inflate(R.layout.tracks_total_item, null, false);
        Intrinsics.checkNotNullExpressionValue(inflate, "ctx.layoutInflater.infla\u2026_total_item, null, false)");
        this.view = inflate;
        // The totals are filled in before the header is added, so the first draw already shows
        // them.
        updateTotals();
        View view = this.view;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("view");
            view = null;
        }
        listView.addHeaderView(view);
    }

    /**
     * Only valid after attachTo; it redraws the totals from the current contents of the list
     * passed to the constructor.
     */
    public final void refresh() {
        updateTotals();
    }
}
