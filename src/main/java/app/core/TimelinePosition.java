/*
 * Immutable value that records a position in a timeline: window and period indices, a media period
 * id, an ad group index, an arbitrary payload and two positions.
 */
package app.core;

import com.google.android.exoplayer2.source.MediaSource.MediaPeriodId;

public final class TimelinePosition {
    public final int adGroupIndex;
    public final long contentPositionUs;
    public final MediaPeriodId mediaPeriodId;
    public final Object payload;
    public final int periodIndex;
    public final long positionUs;
    public final int windowIndex;

    public TimelinePosition(int windowIndex) {
        // Window-only form: periodIndex -1, no period id or payload, adGroupIndex 0, and both
        // positions set to the same value, one above Long.MIN_VALUE.
        this(windowIndex, -1, null, 0, null, -9223372036854775807L, -9223372036854775807L);
    }

    public TimelinePosition(int windowIndex, int periodIndex, MediaPeriodId mediaPeriodId, int adGroupIndex, Object payload, long positionUs, long contentPositionUs) {
        this.windowIndex = windowIndex;
        this.periodIndex = periodIndex;
        this.mediaPeriodId = mediaPeriodId;
        this.adGroupIndex = adGroupIndex;
        this.payload = payload;
        this.positionUs = positionUs;
        this.contentPositionUs = contentPositionUs;
    }
}
