/*
 * Shows tracks in a dated list, one row per TrackInfo, and highlights the selected ones. Each row
 * is inflated from the track's own layout and child type, and a recycled row is reused only when
 * its stored type matches. Each track then fills its row using duration formatters built once from
 * localized unit labels, plus the user's measurement system when it is known. addSelected and
 * removeSelected change the selection and refresh the list.
 */
package app.core;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.elralix.android.client.app.entity.track.TrackInfo;
import com.elralix.xgps.client.app.R;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;

public class TrackListAdapter extends DatedListAdapter {

  private PeriodFormatter hoursMinutesFormatter;
  private PeriodFormatter minutesSecondsFormatter;

  private List<TrackInfo> selectedTracks = new ArrayList<>();

  public TrackerStore callbacks;

  private final Activity activity;

  public TrackListAdapter(Activity activity, List<TrackInfo> tracksList,
      TrackerStore callbacks) {
    super(activity.getLayoutInflater(), tracksList);
    this.activity = activity;
    this.callbacks = callbacks;

    // Each number is followed by a space and the localized unit label, with a single space between
    // the hours part and the minutes part.
    hoursMinutesFormatter = new PeriodFormatterBuilder()
        .appendHours().appendSuffix(" " + activity.getString(R.string.hours_short))
        .appendSeparator(" ")
        .appendMinutes().appendSuffix(" " + activity.getString(R.string.minutes_short))
        .toFormatter();
    minutesSecondsFormatter = new PeriodFormatterBuilder()
        .appendMinutes().appendSuffix(" " + activity.getString(R.string.minutes_short))
        .appendSeparator(" ")
        .appendSeconds().appendSuffix(" " + activity.getString(R.string.seconds_short))
        .toFormatter();
  }

  @Override
  public DateTime getItemDate(Object object) {
    return getStartDate((TrackInfo)object);
  }

  public DateTime getStartDate(TrackInfo track) {
    return track.startDate;
  }

  private View inflateRow(ViewGroup parent, TrackInfo track) {
    View row = inflater.inflate(track.getItemLayoutId(), parent, false);
    // The child type is stored under list_child_type so getView can tell whether a recycled row
    // fits this track.
    row.setTag(R.id.list_child_type, Integer.valueOf(track.getChildType()));
    return row;
  }

  @Override
  public int getViewTypeCount() {
    // Android expects getItemViewType to return values from 0 to 3 here, and getChildType's value
    // is passed straight through.
    return 4;
  }

  @Override
  public int getItemViewType(int position) {
    return ((TrackInfo) items.get(position)).getChildType();
  }

  @Override
  public int getCount() {
    return items.size();
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    TrackInfo track = (TrackInfo) items.get(position);

    // Inflate a new Row
    if (convertView == null || !convertView.getTag(R.id.list_child_type).equals(track
        .getChildType())) {
      convertView = inflateRow(parent, track);
    }
    // Fill data to the Row
    MeasurementSystem measurementSystem = callbacks.getUserInfo() == null ? null : callbacks.getUserInfo().measurementSystem;
    track.fillLayout(convertView, activity, hoursMinutesFormatter, minutesSecondsFormatter,
        measurementSystem);

    // Selection is looked up with List.contains, so it uses TrackInfo.equals. Only a selected
    // track that has a marker gets the marker's color, and every other row is reset to transparent
    // because rows are recycled.
    if (selectedTracks.contains(track) && track.getTrackMarker() != null) {
      convertView.findViewById(R.id.activatedStatusView)
          .setBackgroundColor(track.getTrackMarker().getColor());
    } else {
      convertView.findViewById(R.id.activatedStatusView)
          .setBackgroundColor(Color.TRANSPARENT);
    }

    return convertView;
  }

  /**
   * Adding the same track twice keeps two entries. A single removeSelected then removes only one
   * of them, so the track stays highlighted.
   */
  public void addSelected(TrackInfo track) {
    selectedTracks.add(track);
    notifyDataSetChanged();
  }

  public void removeSelected(TrackInfo track) {
    selectedTracks.remove(track);
    notifyDataSetChanged();
  }

  /**
   * Returns the adapter's own list, not a copy. Changes made through it do not call
   * notifyDataSetChanged.
   */
  public List<TrackInfo> getSelectedTracks() {
    return selectedTracks;
  }
}
