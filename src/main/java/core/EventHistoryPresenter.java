package core;

import android.view.View;
import android.widget.RadioGroup;

import app.core.ApiCallback;
import app.core.ApiClient;
import app.core.BaseScreen;
import app.core.TrackerStore;

import com.elralix.android.client.app.api.history.tracker.HistoryTrackerListRequest;
import com.elralix.android.client.app.api.history.tracker.HistoryTrackerListResponse;
import com.elralix.android.client.app.entity.history.TrackerHistoryEntry;
import com.elralix.android.client.app.ui.MapActivity;
import com.elralix.xgps.client.app.R;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.Interval;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Event history pane of the map screen: the selected tracker's events of a chosen period; an
 * event picked in the list is centred on the map.
 */
public class EventHistoryPresenter extends BaseScreen {
	protected RadioGroup eventHistoryPeriodGroup;
	protected StickyListHeadersListView eventHistoryList;
    /**
     * The adapter shares this list, so clearing it and notifying the adapter empties the view.
     */
    List<TrackerHistoryEntry> entries = new ArrayList<TrackerHistoryEntry>();
	protected HistoryAdapter adapter;
	/** Counts the requests sent, so a response to an older one is dropped. */
	private int requestNumber;

	public EventHistoryPresenter(MapActivity ctx, ApiClient api, TrackerStore appState) {
		super(ctx, api, appState);
	}

	private ApiCallback<HistoryTrackerListResponse> createHistoryCallback() {
		final int number = ++requestNumber;
		return new ApiCallback<HistoryTrackerListResponse>(ctx) {
			@Override
			protected void onSuccess(HistoryTrackerListResponse response) {
				if (number != requestNumber) return;
				entries.clear();
				if (response.list != null) entries.addAll(response.list);
				adapter.notifyDataSetChanged();
			}
		};
	}

	@Override
	public int getErrorChild() {
		return 0;
	}

	private void cancelPendingRequest() {
		requestNumber++;
	}

	/**
	 * Marks the entry in the list and centres it on the map.
	 */
	public void showEntry(TrackerHistoryEntry data) {
		adapter.setSelectedId(data.id);
		// Entries without a valid location are shown but not centered.
		if (data.location != null && data.location.isValid() && ctx.getMapProvider() != null) {
			ctx.getMapProvider().showLocation(data.location);
		}
	}

	@Override
	public int getLoadingChild() {
		return 0;
	}

	@Override
	public int getContentChild() {
		return 0;
	}

	@Override
	protected void onViewCreated() {
		eventHistoryPeriodGroup = ctx.findViewById(R.id.eventHistoryPeriodGroup);
		eventHistoryList = ctx.findViewById(R.id.eventHistoryList);
		attachPeriodGroup(eventHistoryPeriodGroup);
		adapter = new HistoryAdapter(ctx.getLayoutInflater(), entries);
		View clearView = ctx.getLayoutInflater().inflate(R.layout.list_item_clear, eventHistoryList.getWrappedList(), false);
		clearView.setOnClickListener(v -> reset());
		eventHistoryList.addHeaderView(clearView);
		eventHistoryList.setAdapter(adapter);
		eventHistoryList.setOnItemClickListener((parent, view, position, id) -> {
			int index = position - eventHistoryList.getHeaderViewsCount();
			if (index >= 0 && index < entries.size()) showEntry(entries.get(index));
		});
		ctx.findViewById(R.id.eventHistoryListButton).setOnClickListener(v -> listEvents());
	}

	@Override
	protected void onReset() {
		cancelPendingRequest();
		// The selection is cleared together with the entries, so no stale id stays highlighted.
		adapter.setSelectedId(null);
		entries.clear();
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onResume() {
	}

	public void listEvents() {
		Integer trackerId = appData.getSelectedTrackerId();
		// Without a selected tracker or period the button does nothing.
		Interval interval = getRadioInterval(eventHistoryPeriodGroup.getCheckedRadioButtonId());
		if (trackerId != null && interval != null) {
			HistoryTrackerListRequest request = new HistoryTrackerListRequest(
					api.getSessionHash(), trackerId, null, interval.getStart(), interval.getEnd(), true, null, true);
			api.send(request, createHistoryCallback());
		}
	}
}
