/*
 * In-memory state for a tracker list: user, settings, trackers, groups, models keyed by code and
 * tariffs keyed by id, plus the search text, selected connection statuses and per-tracker source
 * states. isReady holds only when all six core values are set, and the chat checks return false
 * until then. setTrackers recomputes groupedTrackers at once, but changes to searchQuery, the
 * selected statuses or the source states do not, so regroup must run after them. getVisibleGroups
 * and getGroupedTrackers both reflect the most recent regroup.
 */
package app.core;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Predicate;
import org.apache.commons.collections4.Transformer;
import android.text.TextUtils;
import android.util.SparseArray;

import com.elralix.android.client.app.entity.billing.TariffEntity;
import com.elralix.android.client.app.entity.dealer.PaasSettings;
import com.elralix.android.client.app.entity.tracker.ConnectionStatus;
import com.elralix.android.client.app.entity.tracker.Group;
import com.elralix.android.client.app.entity.tracker.SourceState;
import com.elralix.android.client.app.entity.tracker.TrackerInfo;
import com.elralix.android.client.app.entity.tracker.TrackerModelInfo;
import com.elralix.android.client.app.entity.user.MasterUser;
import com.elralix.android.client.app.entity.user.UserInfo;
import com.elralix.android.client.app.entity.user.UserPrivileges;
import com.elralix.android.client.app.entity.user.UserSettings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.joda.time.DateTime;

public class TrackerStore {

    private UserInfo    userInfo;
    private UserSettings userSettings;
    private List<TrackerInfo>      trackers;
    /**
     * Keyed by group id; a later group with a duplicate id replaces the earlier one.
     */
    private SparseArray<Group>     groups;
    /**
     * Keyed by model code and looked up with a tracker's source.model.
     */
    private Map<String, TrackerModelInfo> modelsByCode;
    /**
     * Keyed by tariff id and looked up with a tracker's source.tariffId.
     */
    private Map<Integer, TariffEntity>     tariffsById;

    private MasterUser  masterUser;
    private PaasSettings paasSettings;
    private UserPrivileges privileges;
    private Integer     selectedTrackerId = null;
    private DateTime    dateTime;

    /**
     * Public and read directly by regroup; assigning it does not regroup. Matching uses the
     * lower-cased label and the raw device id, so the query "VAN" does not match the label "van 3"
     * and can match only through the device id.
     */
    public CharSequence      searchQuery;
    /**
     * Statuses whose trackers are left out while filtering; a non-empty list turns filtering on
     * even without search text.
     */
    private List<ConnectionStatus>   selectedStatuses = new ArrayList<>();
    /**
     * Group id mapped to the trackers that passed the last regroup; a group with no passing
     * tracker has no entry.
     */
    private SparseArray<List<TrackerInfo>> groupedTrackers = new SparseArray<>();
    /**
     * Tracker id mapped to its source state; regroup takes the connection status from here.
     */
    private Map<Integer, SourceState>      sourceStates = new HashMap<>();

    /**
     * Stored and returned as is; nothing in this class interprets it.
     */
    private int mode = 0;

    /**
     * Ids of trackers whose source is not blocked, in list order, with duplicates kept. The
     * tracker list must be non-null, because the copy in unblockedTrackers needs a list.
     */
    static Collection<Integer> unblockedTrackerIds(List<TrackerInfo> trackers) {
        return CollectionUtils.collect(unblockedTrackers(trackers), new Transformer() {
            @Override
            public Object transform(Object o) {
                return trackerId((TrackerInfo) o);
            }

            public Integer trackerId(TrackerInfo trackerInfo) {
                return trackerInfo.id;
            }
        });
    }

    /**
     * Filters a copy, so the caller's list is left unchanged.
     */
    private static Collection<TrackerInfo> unblockedTrackers(List<TrackerInfo> trackers) {
        LinkedList linkedList = new LinkedList(trackers);
        CollectionUtils.filter(linkedList, new Predicate() {
            public boolean isUnblocked(TrackerInfo trackerInfo) {
                return !trackerInfo.source.blocked;
            }

            @Override
            public boolean evaluate(Object o) {
                return isUnblocked((TrackerInfo) o);
            }
        });
        return linkedList;
    }

    /**
     * All three must hold: the model exists and has chat, the tariff exists and enables chat, and
     * the source is not blocked. A missing model or tariff counts as no chat; a chat model and
     * chat tariff on a blocked source gives false.
     */
    public boolean hasChat(TrackerInfo tracker) {
        if (!isReady() || tracker == null) {
            return false;
        }
        boolean hasChatFunction = false;
        // isReady has already ensured that the model and tariff maps are non-null.
        TrackerModelInfo model = (TrackerModelInfo) getModels().get(tracker.source.model);
        boolean hasChat = model != null && model.getHasChat();
        TariffEntity tariff = (TariffEntity) getTariffs().get(tracker.source.tariffId);
        if (tariff != null) {
            hasChatFunction = tariff.isChatEnabled();
        }
        if (hasChat && !tracker.source.blocked && hasChatFunction) {
            return true;
        }
        return false;
    }

    /**
     * An id with no matching tracker gives findTracker a null result, which hasChat turns into
     * false.
     */
    public boolean hasChatById(Integer trackerId) {
        if (!isReady() || trackerId == null) {
            return false;
        }
        return hasChat(findTracker(trackerId.intValue()));
    }

    public void setDateTime(DateTime dateTime) {
        this.dateTime = dateTime;
    }

    /**
     * Resets only the six values isReady checks, so isReady becomes false. Privileges, master
     * user, paasSettings, the selected id, the date, the filters and groupedTrackers keep their
     * values.
     */
    public void clear() {
        userInfo = null;
        trackers = null;
        userSettings = null;
        groups = null;
        modelsByCode = null;
        tariffsById = null;
    }

    /**
     * Empty model or tariff lists still produce empty maps, so they count as set; only null values
     * fail.
     */
    public boolean isReady() {
        return (getUserInfo() == null || getTrackers() == null || getUserSettings() == null || getGroups() == null || getModels() == null || getTariffs() == null) ? false : true;
    }

    public void setUserInfo(UserInfo userInfo2) {
        userInfo = userInfo2;
    }

    public void setPrivileges(UserPrivileges privileges2) {
        this.privileges = privileges2;
    }

    /**
     * The only setter that refreshes groupedTrackers; the current filter applies, and a null list
     * leaves the grouping empty.
     */
    public void setTrackers(List<TrackerInfo> trackers2) {
        trackers = trackers2;
        regroup();
    }

    /**
     * Null clears the groups, which makes isReady false and getVisibleGroups empty.
     */
    public void setGroups(List<Group> groups2) {
        if (groups2 == null) {
            groups = null;
            return;
        }
        SparseArray<Group> sparseArray = new SparseArray<>();
        for (Group group : groups2) {
            sparseArray.put(group.id, group);
        }
        groups = sparseArray;
    }

    public void setUserSettings(UserSettings userSettings2) {
        userSettings = userSettings2;
    }

    public void setSelectedTrackerId(Integer selectedTrackerId2) {
        selectedTrackerId = selectedTrackerId2;
    }

    /**
     * Needs a non-null list; with duplicate codes the last model wins.
     */
    public void setModels(List<TrackerModelInfo> models) {
        HashMap hashMap = new HashMap();
        for (TrackerModelInfo trackerModelInfo : models) {
            hashMap.put(trackerModelInfo.getCode(), trackerModelInfo);
        }
        modelsByCode = hashMap;
    }

    public void setMasterUser(MasterUser masterUser2) {
        this.masterUser = masterUser2;
    }

    /**
     * Needs a non-null list; with duplicate ids the last tariff wins.
     */
    public void setTariffs(List<TariffEntity> tariffs) {
        HashMap hashMap = new HashMap();
        for (TariffEntity tariffEntity : tariffs) {
            hashMap.put(tariffEntity.id, tariffEntity);
        }
        tariffsById = hashMap;
    }

    public void setPaasSettings(PaasSettings paasSettings2) {
        paasSettings = paasSettings2;
    }

    /**
     * Clears the map and rebuilds it from the trackers, search text, selected statuses and source
     * states. Without a filter every tracker joins its group's list. With a filter a tracker stays
     * when the query is empty or matches its label or device id, and its known status is not among
     * the selected ones. A tracker with no source state or a null status is never dropped by
     * status.
     */
    public void regroup() {
        groupedTrackers.clear();
        if (getTrackers() != null) {
            for (TrackerInfo trackerInfo : getTrackers()) {
                // A group seen for the first time gets a fresh list; it is stored below only if
                // something was added, so a group whose trackers are all filtered out gets no
                // entry.
                List list = (List) groupedTrackers.get(trackerInfo.groupId, new ArrayList());
                if (!isFiltering()) {
                    list.add(trackerInfo);
                } else {
                    // Example: the query "van" keeps the label "Van 3", because the label is
                    // lower-cased to "van 3" before contains runs.
                    boolean isMatchByName = TextUtils.isEmpty(searchQuery) || trackerInfo.label.toLowerCase().contains(searchQuery) || trackerInfo.source.deviceId.contains(searchQuery);
                    // No state for the tracker, or a state without a status, leaves this null.
                    ConnectionStatus connectionStatus = (getSourceStates().get(trackerInfo.id) == null || getSourceStates().get(trackerInfo.id).connectionStatus == null) ? null : ((SourceState) getSourceStates().get(trackerInfo.id)).connectionStatus;
                    // trackers whose known connection status is among the selected ones are left out
                    if (isMatchByName && !selectedStatuses.isEmpty() && connectionStatus != null && selectedStatuses.contains(connectionStatus)) {
                        isMatchByName = false;
                    }
                    if (isMatchByName) {
                        list.add(trackerInfo);
                    }
                }
                // For a group already in the map this puts back the same list object it came from.
                if (!list.isEmpty()) {
                    groupedTrackers.put(trackerInfo.groupId, list);
                }
            }
        }
    }

    /**
     * Either search text or at least one selected status is enough.
     */
    public boolean isFiltering() {
        return !TextUtils.isEmpty(searchQuery) || !selectedStatuses.isEmpty();
    }

    public void setMode(int mode2) {
        mode = mode2;
    }

    /**
     * Linear search for the first tracker with this id; null when none matches.
     */
    public TrackerInfo findTracker(final int id) {
        return (TrackerInfo) CollectionUtils.find(getTrackers(), new Predicate() {
            public boolean matchesId(TrackerInfo tracker) {
                return id == tracker.id;
            }

            @Override
            public boolean evaluate(Object o) {
                return matchesId((TrackerInfo) o);
            }
        });
    }

    /**
     * Set form of the unblocked ids with duplicates removed; the tracker list must be set.
     */
    public Set<Integer> getUnblockedTrackerIds() {
        return new HashSet(unblockedTrackerIds(getTrackers()));
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public List<TrackerInfo> getTrackers() {
        return trackers;
    }

    /**
     * Returns the live list; edits take effect on filtering only at the next regroup.
     */
    public List<ConnectionStatus> getSelectedStatuses() {
        return selectedStatuses;
    }

    public SparseArray<Group> getGroups() {
        return groups;
    }

    /**
     * Returns the live map; updates affect grouping only at the next regroup.
     */
    public Map<Integer, SourceState> getSourceStates() {
        return sourceStates;
    }

    public MasterUser getMasterUser() {
        return masterUser;
    }

    public Map<String, TrackerModelInfo> getModels() {
        return modelsByCode;
    }

    /**
     * Walks the groups in SparseArray key order and keeps those with an entry from the last
     * regroup. A tracker whose group id has no Group adds nothing to this list.
     */
    public List<Group> getVisibleGroups() {
        if (groups == null) {
            return new LinkedList();
        }
        LinkedList linkedList = new LinkedList();
        for (int i = 0; i < groups.size(); i++) {
            if (groupedTrackers.get(groups.keyAt(i)) != null) {
                linkedList.add(groups.valueAt(i));
            }
        }
        return linkedList;
    }

    /**
     * null when no paasSettings are set.
     */
    public String getCurrency() {
        return getPaasSettings() == null ? null : getPaasSettings().currency;
    }

    public PaasSettings getPaasSettings() {
        return paasSettings;
    }

    public UserSettings getUserSettings() {
        return userSettings;
    }

    public Integer getSelectedTrackerId() {
        return selectedTrackerId;
    }

    public Map<Integer, TariffEntity> getTariffs() {
        return tariffsById;
    }

    /**
     * Returns the live map that regroup clears and refills in place.
     */
    public SparseArray<List<TrackerInfo>> getGroupedTrackers() {
        return groupedTrackers;
    }

    public int getMode() {
        return mode;
    }

    /**
     * Stops at the first tracker with chat; false when no trackers are set, and also false for
     * every tracker until isReady holds.
     */
    public boolean hasChatTracker() {
        if (getTrackers() == null) {
            return false;
        }
        for (TrackerInfo trackerInfo : getTrackers()) {
            if (hasChat(trackerInfo)) {
                return true;
            }
        }
        return false;
    }

    public DateTime getDateTime() {
        return dateTime;
    }

    public UserPrivileges getPrivileges() {
        return privileges;
    }
}
