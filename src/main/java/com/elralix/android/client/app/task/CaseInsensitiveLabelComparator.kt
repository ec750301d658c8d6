/*
 * Orders TrackerInfo objects by label, ignoring case by lowercasing both labels in the default
 * locale; null arguments throw.
 */
package com.elralix.android.client.app.task

import com.elralix.android.client.app.entity.tracker.TrackerInfo

import java.util.Locale

object CaseInsensitiveLabelComparator: Comparator<TrackerInfo> {
    override fun compare(lhs: TrackerInfo?, rhs: TrackerInfo?): Int {
        return lhs!!.label.lowercase(Locale.getDefault())
            .compareTo(rhs!!.label.lowercase(Locale.getDefault()))
    }
}
