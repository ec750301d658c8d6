package core;

import com.elralix.android.client.app.entity.tracker.TrackerInfo;

import java.util.Comparator;
import java.util.Locale;

/**
 * Orders trackers for the "by alphabet" sorting: unblocked ones first, then by label, ignoring
 * case.
 */
public class LabelComparator implements Comparator<TrackerInfo> {

    @Override
    public int compare(TrackerInfo lhs, TrackerInfo rhs) {
        if (lhs.source.blocked != rhs.source.blocked) {
            return lhs.source.blocked ? 1 : -1;
        }
        String lhsLabel = lhs.label == null ? "" : lhs.label.toLowerCase(Locale.getDefault());
        String rhsLabel = rhs.label == null ? "" : rhs.label.toLowerCase(Locale.getDefault());
        return lhsLabel.compareTo(rhsLabel);
    }
}
