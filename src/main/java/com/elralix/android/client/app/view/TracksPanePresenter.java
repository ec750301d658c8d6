/*
 * Drawer pane that lists tracks of the selected tracker for a chosen period and draws the selected
 * track on the map. listTracks flips to the list child and sends a track list request for the
 * checked period; TrackResponseCallback receives the result. tracks is shared with the adapter,
 * and trackOverlay holds the track drawn on the map. reset cancels that overlay and empties the
 * list; loadData then reloads and redraws the selection.
 */
package com.elralix.android.client.app.view;

import common.MapOverlays;
import common.TrackOverlay;

import android.app.Activity;
import android.view.View;
import android.widget.RadioGroup;

import butterknife.InjectView;
import butterknife.OnClick;

import com.elralix.android.client.app.AppContext;
import com.elralix.android.client.app.MapActivity;
import com.elralix.android.client.app.api.ApiCallback;
import com.elralix.android.client.app.api.track.TrackListRequest;
import com.elralix.android.client.app.api.track.TrackListResponse;
import com.elralix.android.client.app.entity.track.TrackInfo;
import com.elralix.xgps.client.app.R;
import com.octo.android.robospice.SpiceManager;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.Interval;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class TracksPanePresenter extends DailyPanePresenter {
	@InjectView(R.id.trackPeriodGroup)
	protected RadioGroup trackPeriodGroup;
	@InjectView(R.id.tracksList)
	protected StickyListHeadersListView tracksList;
	/**
	 * Shared with the adapter built over it in initView; reset clears it in place and then
	 * notifies the adapter.
	 */
	List<TrackInfo> tracks = new ArrayList<TrackInfo>();
	protected TrackListAdapter adapter;
	private TrackOverlay trackOverlay;

	public TracksPanePresenter(MapActivity ctx,
							   SpiceManager spiceManager, AppContext appState) {
		super(ctx, spiceManager, appState);
	}

	private ApiCallback<TrackListResponse> createTrackCallback() {
		return new TrackResponseCallback(this, activity);
	}

	@Override
	protected int getPrimaryChildIndex() {
		return 0;
	}

	public void setTrackOverlay(TrackOverlay trackOverlay) {
		this.trackOverlay = trackOverlay;
	}

	@Override
	protected int getSecondaryChildIndex() {
		return 1;
	}

	public void selectTrack(TrackOverlay trackOverlay) {
		setTrackOverlay(trackOverlay);
		showTrackOverlay();
	}

	@Override
	protected int getTertiaryChildIndex() {
		return 2;
	}

	@Override
	public void initView() {
		adapter = new TrackListAdapter(activity, tracks, appState);
		// Inflated with the wrapped list as parent but not attached; clicks on it go to
		// ClearTracksClickListener.
		View clearView = activity.getLayoutInflater().inflate(R.layout.list_item_clear, tracksList.getWrappedList(), false);
		clearView.setOnClickListener(new ClearTracksClickListener(this));
		tracksList.a(clearView);
		tracksList.setAdapter(adapter);
		tracksList.setOnItemClickListener(new TrackItemClickListener(this));
	}

	@Override
	public void reset() {
		// Cancels the overlay and drops the reference, so drawSelectedTrack can redraw the
		// selected track.
		cancelTrackOverlay();
		trackOverlay = null;
		spiceManager.a(TrackListResponse.class, (Object) null);
		tracks.clear();
		// adapter is created in initView, so reset and getSelectedTrack need initView to have run
		// first.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void loadData() {
		loadTracks();
		// Runs after the reload request, drawing only when reset or no earlier selection has left
		// trackOverlay null.
		drawSelectedTrack();
	}

	public void showTrackOverlay() {
		// A null overlay, as after reset, leaves the map untouched; otherwise the map is refreshed
		// so the track appears.
		if (trackOverlay != null) {
			activity.getOverlays().showTrack(trackOverlay);
			activity.refreshMap();
		}
	}

	public TrackInfo getSelectedTrack() {
		return adapter.getSelectedTrack();
	}

	public void drawSelectedTrack() {
		TrackInfo currentTrack = adapter.getSelectedTrack();
		// Draws only when the adapter holds a selection and no overlay is kept, so a track already
		// shown through selectTrack is not drawn again.
		if (currentTrack != null && trackOverlay == null) {
			adapter.setSelectedTrack(currentTrack);
			cancelTrackOverlay();
			drawTrack(currentTrack);
		}
	}

	private void drawTrack(TrackInfo track) {
		// Hands this presenter, the session key and the selected tracker id to the track, which
		// loads and draws itself.
		track.loadAndDrawTrack(this,
				activity.getSessionKey(), appState.getSelectedTrackerId());
	}

	public void loadTracks() {
		spiceManager.a(TrackListResponse.class, (Object) null, createTrackCallback());
	}

	final void cancelTrackOverlay() {
		if (trackOverlay != null) {
			trackOverlay.cancel();
		}
	}

	@OnClick(R.id.tracksListButton)
	public void listTracks() {
		Integer trackerId = appState.getSelectedTrackerId();
		// With no tracker selected, the button does nothing and the pane stays where it is.
		if ( trackerId != null) {
			// Flips to child 1, the secondary index, before the request is sent.
			secondaryDrawer.setDisplayedChild(1);
			// The checked period button sets start and end, e.g. Yesterday gives the previous
			// local day from midnight to 23:59:59.
			Interval interval = getIntervalForPeriod(trackPeriodGroup.getCheckedRadioButtonId());
			TrackListRequest request = new TrackListRequest(
					appState.getSelectedTrackerId(), interval.getStart(), interval.getEnd(),
					true, true, true, true, activity.getSessionKey());
			spiceManager.a(request, null, -1L, createTrackCallback());
		}
	}

	public MapOverlays getMapOverlays() {
		return activity.getOverlays();
	}

	public SpiceManager getSpiceManager() {
		return spiceManager;
	}

	public Activity getActivity() {
		return activity;
	}
}
