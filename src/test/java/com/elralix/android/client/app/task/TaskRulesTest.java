/*
 * Tests the rules behind the task list without any screen. TaskFilterType's finished, unfinished
 * and all filters are checked against entries built with only a status. TaskPeriod presets are
 * checked against midnight in a fixed zone, so the expected bounds do not depend on the machine's
 * default zone.
 */
package com.elralix.android.client.app.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elralix.android.client.app.entity.task.TaskEntry;
import com.elralix.android.client.app.entity.task.TaskFilterType;
import com.elralix.android.client.app.entity.task.TaskPeriod;
import com.elralix.android.client.app.entity.task.TaskStatus;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Interval;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the task list rests on: status filters and period presets. */
@RunWith(RobolectricTestRunner.class)
public class TaskRulesTest {

    /**
     * Only the status is set, so the filters are tested on status alone.
     */
    private static TaskEntry withStatus(TaskStatus status) {
        TaskEntry t = new TaskEntry();
        t.status = status;
        return t;
    }

    @Test
    public void filtersSplitFinishedFromUnfinished() {
        // Done, failed, delayed and faulty count as finished, and none of them as unfinished.
        for (TaskStatus s : new TaskStatus[]{TaskStatus.done, TaskStatus.failed, TaskStatus.delayed, TaskStatus.faulty}) {
            assertTrue(s.name(), TaskFilterType.finished.allows(withStatus(s)));
            assertFalse(s.name(), TaskFilterType.unfinished.allows(withStatus(s)));
        }
        // Unassigned, assigned and arrived count as unfinished, and none of them as finished.
        for (TaskStatus s : new TaskStatus[]{TaskStatus.unassigned, TaskStatus.assigned, TaskStatus.arrived}) {
            assertFalse(s.name(), TaskFilterType.finished.allows(withStatus(s)));
            assertTrue(s.name(), TaskFilterType.unfinished.allows(withStatus(s)));
        }
        // An entry with no status passes only the all filter.
        TaskEntry none = withStatus(null);
        assertTrue(TaskFilterType.all.allows(none));
        assertFalse(TaskFilterType.finished.allows(none) || TaskFilterType.unfinished.allows(none));
        // Converting a filter to its menu id and back must give the same filter.
        assertEquals(TaskFilterType.unfinished, TaskFilterType.menuIdToFilterType(TaskFilterType.unfinished.menuId));
    }

    @Test
    public void periodPresetsCoverWholeDaysInTheUsersZone() {
        DateTimeZone zone = DateTimeZone.forID("Asia/Tokyo");
        // Midnight is taken in the given zone, matching the zone passed to getInterval.
        DateTime midnight = new DateTime(zone).withTimeAtStartOfDay();
        Interval today = TaskPeriod.TODAY.getInterval(zone);
        assertEquals(midnight, today.getStart());
        // Ends are inclusive and stop one second before the next boundary: today runs from
        // midnight to 23:59:59.
        assertEquals(midnight.plusDays(1).minusSeconds(1), today.getEnd());
        assertEquals(midnight.minusDays(1), TaskPeriod.YESTERDAY.getInterval(zone).getStart());
        assertEquals(midnight.minusSeconds(1), TaskPeriod.YESTERDAY.getInterval(zone).getEnd());
        assertEquals(midnight.plusDays(1), TaskPeriod.TOMORROW.getInterval(zone).getStart());
        // WEEK ends seven days after today's midnight, less one second.
        assertEquals(midnight.plusDays(7).minusSeconds(1), TaskPeriod.WEEK.getInterval(zone).getEnd());
        // MONTH starts three days before today's midnight.
        assertEquals(midnight.minusDays(3), TaskPeriod.MONTH.getInterval(zone).getStart());
    }
}
