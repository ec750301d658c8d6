package com.elralix.android.client.app.view;

import common.CancellableRequest;

import android.view.View;
import android.widget.RadioGroup;

import butterknife.InjectView;
import butterknife.OnClick;

import com.elralix.android.client.app.AppContext;
import com.elralix.android.client.app.MapActivity;
import com.elralix.android.client.app.api.ApiCallback;
import com.elralix.android.client.app.api.history.tracker.HistoryTrackerListRequest;
import com.elralix.android.client.app.api.history.tracker.HistoryTrackerListResponse;
import com.elralix.android.client.app.entity.history.TrackerHistoryEntry;
import com.elralix.xgps.client.app.R;
import com.octo.android.robospice.SpiceManager;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.Interval;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Event history pane, using flipper children 5, 6 and 7.
 */
public class EventHistoryPanePresenter extends DailyPanePresenter {
	@InjectView(R.id.eventHistoryPeriodGroup)
	protected RadioGroup eventHistoryPeriodGroup;
	@InjectView(R.id.eventHistoryList)
	protected StickyListHeadersListView eventHistoryList;
    /**
     * The adapter shares this list, so clearing it and notifying the adapter empties the view.
     */
    List<TrackerHistoryEntry> entries = new ArrayList<TrackerHistoryEntry>();
	protected HistoryAdapter adapter;
	private CancellableRequest pendingRequest;

	public EventHistoryPanePresenter(MapActivity ctx,
									 SpiceManager spiceManager, AppContext appState) {
		super(ctx, spiceManager, appState);
	}

	private ApiCallback<HistoryTrackerListResponse> createHistoryCallback() {
		return new HistoryResponseCallback(this, activity);
	}

	@Override
	protected int getPrimaryChildIndex() {
		return 5;
	}

	private void cancelPendingRequest() {
		if (pendingRequest != null)
			pendingRequest.cancel();
		pendingRequest = null;
	}

	/**
	 * Any earlier overlay request is cancelled first, so only the latest selected entry is drawn.
	 */
	public void showEntry(TrackerHistoryEntry data) {
		adapter.setSelectedId(data.id);
		cancelPendingRequest();
		pendingRequest = activity.getOverlays().showHistoryEntry(data);
		// Entries without a valid location are shown but not centered; 15 is the zoom level.
		if (data.location != null && data.location.isValid()) {
			activity.getOverlays().centerOn(data.location, 15.0F);
			activity.refreshMap();
		}
	}

	@Override
	protected int getSecondaryChildIndex() {
		return 6;
	}

	@Override
	protected int getTertiaryChildIndex() {
		return 7;
	}

	@Override
	public void initView() {
		adapter = new HistoryAdapter(activity.getLayoutInflater(), entries);
		View clearView = activity.getLayoutInflater().inflate(R.layout.list_item_clear, eventHistoryList.getWrappedList(), false);
		clearView.setOnClickListener(new ClearHistoryClickListener(this));
		eventHistoryList.a(clearView);
		eventHistoryList.setAdapter(adapter);
		eventHistoryList.setOnItemClickListener(new HistoryItemClickListener(this));
	}

	@Override
	public void reset() {
		cancelPendingRequest();
		// The selection is cleared together with the entries, so no stale id stays highlighted.
		adapter.setSelectedId(null);
		entries.clear();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void loadData() {
		spiceManager.a(HistoryTrackerListResponse.class, (Object) null, createHistoryCallback());
	}

	@OnClick(R.id.eventHistoryListButton)
	public void listEvents() {
		Integer trackerId = appState.getSelectedTrackerId();
		// Without a selected tracker the button does nothing.
		if ( trackerId != null) {
			// Switches to the list child before the response arrives.
			secondaryDrawer.setDisplayedChild(getSecondaryChildIndex());
			// Throws if no period button is checked.
			Interval interval = getIntervalForPeriod(eventHistoryPeriodGroup.getCheckedRadioButtonId());
			HistoryTrackerListRequest request = new HistoryTrackerListRequest(
					activity.getSessionKey(), appState.getSelectedTrackerId(), interval.getStart(), interval.getEnd());
			spiceManager.a(request, null, -1L, createHistoryCallback());
		}
	}
}
