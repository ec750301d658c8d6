package app.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elralix.android.client.app.ui.MapActivity;
import com.elralix.android.client.app.entity.tracker.GpsData;
import com.elralix.android.client.app.entity.tracker.MovementStatus;
import com.elralix.android.client.app.entity.tracker.SourceState;
import com.elralix.android.client.app.entity.tracker.TrackerInfo;
import com.elralix.android.commons.entity.status.Status;
import com.elralix.xgps.client.app.R;

import org.joda.time.DateTime;
import org.joda.time.DurationFieldType;
import org.joda.time.Period;
import org.joda.time.PeriodType;
import org.joda.time.format.PeriodFormat;

/**
 * Fills the tracker state panel of the map screen with the label, last update time, GPS signal,
 * speed or parking line and current status. The Companion's helpers write the same relative
 * times, signal and speed lines into any TextView, for the details cards.
 */
public class CardTimeUpdater {
	public static final Companion Companion = new Companion();

	protected TextView trackerLabel;
	protected View trackerStatePanel;
	protected TextView updatedTimeText;
	protected TextView gpsSignalLevelText;
	protected TextView gpsSpeedText;
	protected TextView statusText;
	private final TrackerStore appState;
	private final MapActivity activity;
	private Status currentStatus;

	public CardTimeUpdater(MapActivity activity, TrackerStore appState) {
		this.activity = activity;
		this.appState = appState;
		trackerLabel = activity.findViewById(R.id.trackerLabelText);
		trackerStatePanel = activity.findViewById(R.id.trackerStatePanel);
		updatedTimeText = activity.findViewById(R.id.updatedTimeText);
		gpsSignalLevelText = activity.findViewById(R.id.gpsSignalLevelText);
		gpsSpeedText = activity.findViewById(R.id.gpsSpeedText);
		statusText = activity.findViewById(R.id.viewStatus);
	}

	public void show() {
		trackerStatePanel.setVisibility(View.VISIBLE);
	}

	public void hide() {
		trackerStatePanel.setVisibility(View.GONE);
	}

	/** The status last shown for the tracker, or null when its tariff has none. */
	public Status currentStatus() {
		return currentStatus;
	}

	/** Shows the tracker's current status under its state; null hides the line. */
	public void updateStatus(Status status) {
		currentStatus = status;
		if (status == null) {
			statusText.setVisibility(View.GONE);
		} else {
			statusText.setVisibility(View.VISIBLE);
			statusText.setText(status.label);
		}
	}

	public void bindTracker(int trackerId) {
		TrackerInfo info = appState.findTracker(trackerId);
		// A tracker no longer in the list leaves the panel as it is.
		if (info == null) {
			return;
		}
		if (currentStatus != null && trackerLabel.getTag() != null && !trackerLabel.getTag().equals(trackerId)) {
			// Another tracker: its status is loaded anew.
			updateStatus(null);
		}
		trackerLabel.setTag(trackerId);
		trackerLabel.setText(info.label);
		SourceState state = appState.getSourceStates().get(trackerId);
		// With no state entry, the time, signal and speed texts keep their previous values.
		if (state != null) {
			GpsData gpsInfo = state.gps;
			Companion.bindIgnitionEvents(gpsInfo, appState, updatedTimeText);
			Companion.bindGpsTime(activity, appState, gpsInfo, gpsSignalLevelText);
			Companion.bindUpdateTime(state, activity, appState, gpsSpeedText);
		}
	}

	/**
	 * The static helpers, shared by the panel and the details cards.
	 */
	public static final class Companion {
		private Companion() {
		}

	/**
	 * signalLevel must not be null, because it is unboxed for the comparisons. Levels are: above
	 * 80 is 4, 65 to 80 is 3, 35 to 64 is 2, 13 to 34 is 1, and 12 or less is 0.
	 */
	public static void setSignalLevel(Context ctx, TextView tv, Integer signalLevel) {
		tv.setVisibility(View.VISIBLE);
		tv.setText(DisplayFormatter.formatResource(ctx, R.string.signal_level_desc, signalLevel));
		int iconId = signalIconId(signalLevel);
		tv.setCompoundDrawablesWithIntrinsicBounds(
                ctx.getResources().getDrawable(iconId),
				null, null, null);
	}

	/** The GPS signal icon of the level (0 to 100), as setSignalLevel chooses it. */
	public static void setSignalIcon(ImageView icon, int signalLevel) {
		icon.setImageResource(signalIconId(signalLevel));
	}

	private static int signalIconId(int signalLevel) {
		int iconId;
		if (signalLevel > 80)
			iconId = R.drawable.ic_level4;
		else if (signalLevel > 64)
			iconId = R.drawable.ic_level3;
		else if (signalLevel > 34)
			iconId = R.drawable.ic_level2;
		else if (signalLevel > 12)
			iconId = R.drawable.ic_level1;
		else
			iconId = R.drawable.ic_level0;
		return iconId;
	}

    /**
     * Form "Speed:ACTUAL_SPEED kph" or "Parking: PARKING_DURATION" string
     * and set it to TextView
     * @param state - {@link SourceState} for gpsSpeedText generation
     * @param ctx - application context
     * @param app - {@link TrackerStore} for speed and time relative formatting
     * @param tv - input TextView
     */
	@SuppressLint("SetTextI18n")
	public static void bindUpdateTime(SourceState state, Context ctx, TrackerStore app, TextView tv) {
		tv.setVisibility(View.VISIBLE);
		// With no GPS data the line is hidden.
		if (state.gps == null) {
			tv.setVisibility(View.GONE);
		} else if (state.movementStatus == MovementStatus.parked) {
			tv.setCompoundDrawablesWithIntrinsicBounds(
					ctx.getResources().getDrawable(R.drawable.ic_parking),
					null, null, null);

			Period parkingDuration = null;
			// Measured from the last track update to the app's current time. Days are not a field,
			// so they fold into hours, e.g. 2 days 3 h gives 51 h.
			if (state.actualTrackUpdate != null) {
				parkingDuration = new Period(
						state.actualTrackUpdate,
						app.getDateTime(),
						PeriodType.forFields(PERIOD_FIELDS));
			}
			// show parking duration only while connected and parked for at most 99 hours
			if (parkingDuration == null
					|| !state.connectionStatus.isConnected()
					|| parkingDuration.getHours() > 99) {
				tv.setText(ctx.getText(R.string.status_parked));
			} else {
				String parkingDurationStr = PeriodFormat.getDefault().print(parkingDuration);
				tv.setText(DisplayFormatter.formatResource(ctx, R.string.status_parking_duration, parkingDurationStr));
			}
		} else {
			tv.setCompoundDrawablesWithIntrinsicBounds(
					ctx.getResources().getDrawable(R.drawable.ic_velocity),
					null, null, null);
			// The non-breaking space keeps the number and unit together. With no user, a null
			// measurement system is passed.
			tv.setText(ctx.getText(R.string.speed_desc)
					+ ":"
					+ UnitFormatter.formatSpeedWithSeparator(ctx,
					state.gps.speed,
					app.getUserInfo() == null ? null : app.getUserInfo().measurementSystem,
					"\u00A0"));
		}
	}

	public static void bindGpsTime(Context ctx, TrackerStore app, GpsData gpsInfo, TextView tv) {
		if (gpsInfo == null) {
			tv.setVisibility(View.GONE);
			return;
		}
		Integer signalLevel = gpsInfo.signalLevel;
		if (signalLevel == null)
			tv.setVisibility(View.GONE);
		else {
			// An LBS fix shows the tower icon and "LBS ±distance"; a missing precision is shown as
			// 0.
			if (gpsInfo.gsmLbs == Boolean.TRUE) {
				tv.setVisibility(View.VISIBLE);
				tv.setCompoundDrawablesWithIntrinsicBounds(
						ctx.getResources().getDrawable(R.drawable.ic_signal_tower),
						null, null, null);
				double lbsPrecision = gpsInfo.precision == null ?
						0 : gpsInfo.precision;

				tv.setText("LBS \u00B1"
						+ UnitFormatter.formatDistanceM(ctx,
						lbsPrecision,
						app.getUserInfo() == null ? null :  app.getUserInfo().measurementSystem));

			} else
				setSignalLevel(ctx, tv, signalLevel);
		}
	}

    /**
     * Shows the time span from the given time to now in
     * relative format appropriate for the particular locale.
     *
     * @param tv   target TextView
     * @param time base time to compare
     * @param now  current time
     */
	public static void showUpdateTime(TextView tv, DateTime time, DateTime now) {
		if (time == null || now == null) {
			tv.setText("");
		} else {
			long updatedMs = time.getMillis();
			long nowMs = now.getMillis();
            // now is clamped to no earlier than the update time, so a timestamp ahead of the clock
            // shows a zero span, not a future time.
            nowMs = Math.max(updatedMs, nowMs);
			CharSequence s = DateUtils.getRelativeTimeSpanString(updatedMs, nowMs, 0L, DateUtils.FORMAT_ABBREV_RELATIVE);
			tv.setText(s);
		}
	}

	public static void update(TextView tv, DateTime time, DateTime now) {
		showUpdateTime(tv, time, now);
	}

	/** The text followed by the relative time, e.g. "Changed by employee 5 min. ago". */
	public static void update(String text, TextView tv, DateTime time, DateTime now) {
		showUpdateTime(tv, time, now);
		tv.setText(time == null || now == null ? text : text + " " + tv.getText());
	}

	public static void showEventText(String text, TextView tv, DateTime time, DateTime now) {
		update(text, tv, time, now);
	}

	public static void setUpdatedTime(TrackerStore app, TextView tv, DateTime time) {
		showUpdateTime(tv, time, app.getDateTime());
	}

	public static void showLastUpdate(TrackerStore app, TextView tv, DateTime time) {
		setUpdatedTime(app, tv, time);
	}

	public static void bindIgnitionEvents(GpsData gpsInfo, TrackerStore app, TextView tv) {
		// With no GPS data the time text is blanked.
		if (gpsInfo == null) {
			tv.setText("");
		} else {
            setUpdatedTime(app, tv, gpsInfo.updated);
		}
	}
	}

	/**
	 * No days field, so long parking spans add up in hours; the 99 hour limit relies on this.
	 */
	private static final DurationFieldType[] PERIOD_FIELDS = {
			DurationFieldType.hours(),
			DurationFieldType.minutes(),
			DurationFieldType.seconds()};
}
