/*
 * Base screen logic that loads account and tracker data, keeps tracker states fresh by polling and
 * orders the tracker list by user preference. navigateToLogin fires six independent requests whose
 * callbacks fill the shared TrackerStore and then call onLoadComplete, which does nothing until
 * the store reports ready. From then on loadTrackerStates fetches states for unblocked trackers
 * and sorts by status if that is chosen, and every reply or failure posts the next poll through
 * the Handler after getRefreshDelay. onStop cancels the queued poll.
 */
package com.elralix.android.client.app.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;

import app.core.ApiCallback;
import app.core.BaseActivity;
import core.LabelComparator;
import app.core.Logger;
import org.apache.commons.collections4.comparators.ComparatorChain;
import app.core.StringHelper;
import app.core.TrackerStore;

import com.elralix.android.client.app.api.ApiError;
import com.elralix.android.client.app.api.AppType;
import com.elralix.android.client.app.api.group.GroupListRequest;
import com.elralix.android.client.app.api.history.unread.HistoryUnreadCountRequest;
import com.elralix.android.client.app.api.history.unread.HistoryUnreadCountResponse;
import com.elralix.android.client.app.api.tariff.TariffListRequest;
import com.elralix.android.client.app.api.tracker.ListModelsRequest;
import com.elralix.android.client.app.api.tracker.TrackerListRequest;
import com.elralix.android.client.app.api.tracker.state.GetStatesRequest;
import com.elralix.android.client.app.api.tracker.state.GetStatesResponse;
import com.elralix.android.client.app.api.user.GetInfoRequest;
import com.elralix.android.client.app.api.user.settings.UserSettingsReadRequest;
import com.elralix.android.client.app.entity.tracker.ConnectionStatus;
import com.elralix.android.client.app.entity.tracker.SourceState;
import com.elralix.android.client.app.entity.tracker.TrackerInfo;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.joda.time.DateTimeZone;

public abstract class BaseTrackerListActivity extends BaseActivity {
	public static final Companion Companion = new Companion();

	/**
	 * Shared across instances and used only for the alphabetical ordering in
	 * sortTrackersByAlphabet.
	 */
	private static final LabelComparator blockedComparator = new LabelComparator();

	/**
	 * Single store filled by every load callback and read by the sorters, the filter handling and
	 * the time zone lookup; subclasses reach it through getAppData.
	 */
	private final TrackerStore appData =
			new TrackerStore();

	private Boolean optionalFlag;

	protected Handler handler;

	/**
	 * Last refresh posted to the handler, kept so it can be removed before a new one is posted and
	 * on stop; only one refresh is tracked at a time.
	 */
	private Runnable pendingRefresh;

	/**
	 * Built lazily on the first status sort and null until then.
	 */
	private ComparatorChain trackerSorter;

	/**
	 * Keyed by view id and filled by findCachedView with found views only.
	 */
	public Map viewCache =
			new LinkedHashMap<>();

	/**
	 * Called after every outcome of the states request (success, error code, no network or
	 * exception), so the polling loop keeps running whatever the reply.
	 */
	public static final void onLoadFinished(BaseTrackerListActivity activity) {
		activity.scheduleRefresh();
	}

	/**
	 * Starts all six loads at once; their replies may arrive in any order, which is why each
	 * callback funnels into onLoadComplete and the store decides readiness.
	 */
	@Override
	protected void navigateToLogin() {
		loadUserInfo();
		loadUserSettings();
		loadTrackers();
		loadGroups();
		loadModels();
		loadTariffs();
	}

	/**
	 * ComparatorChain consults the next comparator only when the earlier ones tie: unblocked
	 * before blocked, then by connection status priority, then by lowercased label.
	 */
	private final void initTrackerSorter() {
		ComparatorChain trackerSorter = (this.trackerSorter = new ComparatorChain());
		trackerSorter.addComparator((Comparator<TrackerInfo>) (lhs, rhs) -> compareByBlocked(lhs, rhs));
		trackerSorter.addComparator((Comparator<TrackerInfo>) (lhs, rhs) -> compareByConnectionStatus(BaseTrackerListActivity.this, lhs, rhs));
		trackerSorter.addComparator((Comparator<TrackerInfo>) (lhs, rhs) -> compareByLabel(lhs, rhs));
	}

	// blocked trackers go after unblocked ones
	private static final int compareByBlocked(TrackerInfo lhs, TrackerInfo rhs) {
		boolean blocked = lhs.source.blocked;
		if (!blocked && !rhs.source.blocked) {
			return 0;
		} else {
			if (blocked == rhs.source.blocked) {
				return 0;
			}

			return blocked ? 1 : -1;
		}
	}

	/**
	 * Lower sorting priority sorts first. Pairs where both are blocked tie here, so the label
	 * decides. A tracker with no state, or a state with no status, gets one more than the highest
	 * priority among all statuses and lands after every known status; with no enum constants it
	 * would get 1000.
	 */
	private static final int compareByConnectionStatus(BaseTrackerListActivity activity, TrackerInfo lhs, TrackerInfo rhs) {
		if (lhs.source.blocked && rhs.source.blocked) {
			return 0;
		}

		SourceState lhsState = (SourceState) activity.appData.getSourceStates().get(lhs.id);
		SourceState rhsState = (SourceState) activity.appData.getSourceStates().get(rhs.id);

		// trackers without a known connection status go after every status
		ConnectionStatus[] statuses = ConnectionStatus.values();
		ConnectionStatus lastStatus = null;
		if (statuses.length != 0) {
			lastStatus = statuses[0];
			int maxPriority = lastStatus.getSortingPriority();
			for (int i = 1; i < statuses.length; i++) {
				int priority = statuses[i].getSortingPriority();
				if (maxPriority < priority) {
					lastStatus = statuses[i];
					maxPriority = priority;
				}
			}
		}

		// For example, if the highest status priority is 3, unknown trackers get 4, and a tracker
		// with priority 1 compared against an unknown one returns 1 - 4 = -3.
		int unknownPriority = (lastStatus != null ? lastStatus.getSortingPriority() : 999) + 1;
		int lhsPriority = lhsState != null && lhsState.connectionStatus != null ? lhsState.connectionStatus.getSortingPriority() : unknownPriority;
		int rhsPriority = rhsState != null && rhsState.connectionStatus != null ? rhsState.connectionStatus.getSortingPriority() : unknownPriority;
		return lhsPriority - rhsPriority;
	}

	/**
	 * Lowercases both labels with the default locale so case does not affect the order; the
	 * comparison itself is plain String.compareTo, not locale collation.
	 */
	private static final int compareByLabel(TrackerInfo lhs, TrackerInfo rhs) {
		String lhsLabel = lhs.label;
		Locale locale = Locale.getDefault();
		lhsLabel = lhsLabel.toLowerCase(locale);
		String rhsLabel = rhs.label;
		locale = Locale.getDefault();
		rhsLabel = rhsLabel.toLowerCase(locale);
		return lhsLabel.compareTo(rhsLabel);
	}

	private final void loadModels() {
		this.getApi().send(new ListModelsRequest(null, null), new ModelListCallback(this, this));
	}

	/**
	 * Removing the previous runnable first keeps at most one tracked refresh queued, so repeated
	 * completions restart the countdown rather than stacking timers.
	 */
	private final void scheduleRefresh() {
		Runnable runnable = this.pendingRefresh;
		if (runnable != null) {
			this.getHandler().removeCallbacks(runnable);
		}

		Runnable refresh = () -> {
			runScheduledRefresh(BaseTrackerListActivity.this);
		};
		// With the default delay of 10000 ms, the next state poll runs ten seconds after the
		// latest completion.
		long delay = this.getRefreshDelay();
		this.getHandler().postDelayed(refresh, delay);
		this.pendingRefresh = refresh;
	}

	private static final void runScheduledRefresh(BaseTrackerListActivity activity) {
		activity.loadTrackerStates();
	}

	private final void sortTrackersByAlphabet(List trackers) {
		if (trackers == null) {
			return;
		}

		Collections.sort(trackers, (Comparator) blockedComparator);
	}

	/**
	 * Ranking by connection status needs source states in the store, so this is called from
	 * onStatesLoaded rather than from applyPreferences.
	 */
	private final void sortTrackersByStatus(List trackers) {
		if (trackers == null) {
			return;
		}

		if (this.trackerSorter == null) {
			this.initTrackerSorter();
		}

		Collections.sort(trackers, (Comparator) this.trackerSorter);
	}

	/**
	 * Reached once per load callback. The early return ignores calls until the store is ready, and
	 * after that every further callback triggers another state load and preference pass.
	 */
	protected void onLoadComplete() {
		if (!this.appData.isReady()) {
			return;
		}

		this.loadTrackerStates();
		this.applyPreferences();
	}

	protected void loadTrackerStates() {
		if (!this.appData.isReady()) {
			return;
		}

		// With no unblocked trackers, neither the states nor the unread count request is sent;
		// only the timer is rearmed, so the check repeats later.
		Set trackerIds = this.appData.getUnblockedTrackerIds();
		if (trackerIds.isEmpty()) {
			this.scheduleRefresh();
			return;
		}

		this.getApi().send(new GetStatesRequest(trackerIds, null, null), new ApiCallback(this) {
			@Override
			public void onSuccess(Object o) {
				onResponse((GetStatesResponse) o);
			}

			protected void onResponse(GetStatesResponse res) {
				// States are merged into the existing map, so entries for trackers absent from
				// this reply keep their earlier value.
				BaseTrackerListActivity.this.getAppData().getSourceStates().putAll(res.getStates());
				BaseTrackerListActivity.this.getAppData().setDateTime(res.userTime);
				BaseTrackerListActivity.this.onStatesLoaded();
				BaseTrackerListActivity.onLoadFinished(BaseTrackerListActivity.this);
			}

			@Override
			protected boolean handleError(ApiError error) {
				BaseTrackerListActivity.onLoadFinished(BaseTrackerListActivity.this);
				// Code 217 goes to onUnauthorized and code 208 reloads the tracker list through
				// SelectedTrackerCallback; any other code falls back to the default handling. The
				// refresh is rescheduled before any branch runs.
				Integer code = error.code;
				if (code == null || code.intValue() != 217) {
					code = error.code;
					if (code == null || code.intValue() != 208) {
						return super.handleError(error);
					}

					BaseTrackerListActivity.this.loadTrackerList();
					return true;
				} else {
					BaseTrackerListActivity.this.onUnauthorized();
					return true;
				}
			}

			@Override
			protected boolean isToastBlocked() {
				return true;
			}

			@Override
			protected void onNetworkUnavailable() {
				BaseTrackerListActivity.onLoadFinished(BaseTrackerListActivity.this);
			}

			@Override
			protected void onUnknownException(Exception e) {
				BaseTrackerListActivity.onLoadFinished(BaseTrackerListActivity.this);
				super.onUnknownException(e);
			}
		});

		this.getApi().send(new HistoryUnreadCountRequest(null, null), new ApiCallback(this) {
			@Override
			public void onSuccess(Object o) {
				onResponse((HistoryUnreadCountResponse) o);
			}

			protected void onResponse(HistoryUnreadCountResponse res) {
				// getMode holds the last unread count, and the hook fires only on a change: with 2
				// stored, a reply of 5 stores 5 and notifies, while a reply of 5 again does
				// nothing.
				if (BaseTrackerListActivity.this.getAppData().getMode() != res.getCount()) {
					BaseTrackerListActivity.this.getAppData().setMode(res.getCount());
					BaseTrackerListActivity.this.onUnreadCountChanged();
				}

			}

			@Override
			protected boolean isToastBlocked() {
				return true;
			}

			// Both overrides are empty, so network loss and a missing session pass silently for
			// this request.
			@Override
			protected void onNetworkUnavailable() {

			}

			@Override
			protected void onSessionNotFound() {

			}
		});
	}

	/**
	 * Uses the loaded user info once the store is ready and otherwise the time zone saved in
	 * preferences. A null or empty id yields UTC, and an id that Joda cannot resolve is logged and
	 * also yields UTC.
	 */
	public final DateTimeZone getUserTimeZone() {
		String timeZone;
		if (this.appData.isReady()) {
			timeZone = this.appData.getUserInfo().timeZone;
		} else {
			timeZone = this.getPreferenceStorage().getAccountTimeZone();
		}

		DateTimeZone zone = DateTimeZone.UTC;
		if (StringHelper.isNullOrEmpty(timeZone)) {
			return zone;
		}

		try {
			zone = DateTimeZone.forID(timeZone);
		} catch (Exception e) {
			Logger.e(e);
		}

		return zone;
	}

	public final TrackerStore getAppData() {
		return this.appData;
	}

	protected final Handler getHandler() {
		return this.handler;
	}

	protected final boolean canUpdateTasks() {
		boolean canUpdate;
		// True only when the app type is FSM and either there is no master user or the privileges
		// allow task updates.
		if (this.appData.getMasterUser() == null || this.appData.getPrivileges().isAllowTaskUpdate()) {
			if (this.getAppType() == AppType.FSM) {
				canUpdate = true;
				return canUpdate;
			}
		}

		canUpdate = false;
		return canUpdate;
	}

	/**
	 * Subclasses may override this to change the polling interval in milliseconds.
	 */
	protected long getRefreshDelay() {
		return 10000L;
	}

	protected final Boolean getOptionalFlag() {
		return this.optionalFlag;
	}

	protected final void loadGroups() {
		this.getApi().send(new GroupListRequest(null, null), new GroupListCallback(this, this));
	}

	protected final void loadUserInfo() {
		this.getApi().send(new GetInfoRequest(null, null), new UserInfoCallback(this, this));
	}

	protected final void loadTariffs() {
		this.getApi().send(new TariffListRequest("tracker", null, null), new TariffListCallback(this, this));
	}

	protected final void loadTrackers() {
		this.getApi().send(new TrackerListRequest(null, null), new TrackerListCallback(this, this));
	}

	protected final void loadUserSettings() {
		this.getApi().send(new UserSettingsReadRequest(null, null), new UserSettingsCallback(this, this));
	}

	/**
	 * Alphabetical sorting happens here, right after loading, and regroup follows so the groups
	 * reflect the new order. A saved non-empty tracker filter replaces the selected statuses; an
	 * empty one leaves them as they are.
	 */
	protected void applyPreferences() {
		if (Objects.equals(this.getPreferenceStorage().getSortingPref(), "by_alphabet")) {
			this.sortTrackersByAlphabet(this.appData.getTrackers());
			this.appData.regroup();
		}

		List trackerFilter = this.getPreferenceStorage().getTrackerFilter();
		if (!trackerFilter.isEmpty()) {
			this.appData.getSelectedStatuses().clear();
			List selectedStatuses = this.appData.getSelectedStatuses();
			selectedStatuses.addAll((Collection) this.getPreferenceStorage().getTrackerFilter());
		}
	}

	/**
	 * Unlike loadTrackers, this reply does not call onLoadComplete. It only refreshes the list and
	 * checks whether the selected tracker became blocked.
	 */
	public final void loadTrackerList() {
		this.getApi().send(new TrackerListRequest(null, null), new SelectedTrackerCallback(this, this));
	}

	public void onUnauthorized() {
	}

	protected void onStatesLoaded() {
		if (Objects.equals(this.getPreferenceStorage().getSortingPref(), "by_status")) {
			this.sortTrackersByStatus(this.appData.getTrackers());
			this.appData.regroup();
		}
	}

	protected void onUnreadCountChanged() {
	}

	protected final void setHandler(Handler handler) {
		this.handler = handler;
	}

	protected final void setOptionalFlag(Boolean optionalFlag) {
		this.optionalFlag = optionalFlag;
	}

	public void onSelectedTrackerBlocked() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The handler is created before super.onCreate, so it already exists during the superclass
		// setup.
		this.setHandler(new Handler());
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar home button acts like Back; other items go to the superclass.
		if (item.getItemId() == android.R.id.home) {
		} else {
			return super.onOptionsItemSelected(item);
		}

		this.onBackPressed();
		return true;
	}

	@Override
	public void onStop() {
		// Cancels the queued poll so no state requests run while the activity is stopped.
		Runnable runnable = this.pendingRefresh;
		if (runnable != null) {
			this.getHandler().removeCallbacks(runnable);
		}

		super.onStop();
	}

	/**
	 * Returns null when the view is not in the layout. Misses are not cached, so a later call
	 * looks again.
	 */
	public View findCachedView(int id) {
		View view = (View) this.viewCache.get(id);
		if (view == null) {
			view = this.findViewById(id);
			if (view != null) {
				this.viewCache.put(id, view);
			} else {
				view = null;
			}
		}

		return view;
	}

	/**
	 * Empty holder with a private constructor; only the single static instance exists.
	 */
	public static final class Companion {
		private Companion() {
		}

	}
}
