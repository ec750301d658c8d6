/*
 * Subtitle with a single event at time 0 and no next-event index. Every time query returns the
 * same stored cue list.
 */
package app.core;

import com.google.android.exoplayer2.text.Subtitle;

import java.util.List;

final class StaticListIndex implements Subtitle {
    private final List cues;

    public StaticListIndex(List cues) {
        this.cues = cues;
    }

    @Override
    public int getNextEventTimeIndex(long time) {
        return -1;
    }

    @Override
    public long getEventTime(int index) {
        return 0L;
    }

    @Override
    public List getCues(long time) {
        return cues;
    }

    @Override
    public int getEventTimeCount() {
        return 1;
    }
}
