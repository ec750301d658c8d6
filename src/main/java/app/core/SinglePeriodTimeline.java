/*
 * Timeline with exactly one window that holds exactly one period, built from fixed timing values
 * and a required media item. Period queries report the stored period duration, with the period
 * starting positionInWindowUs before the window. Window queries fill in the stored values and, for
 * dynamic content that is not live, move the default position forward when a projection is
 * requested.
 */
package app.core;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.util.Assertions;

public final class SinglePeriodTimeline extends Timeline {

  // Marker for an unknown time value.
  private static final long TIME_UNSET = -9223372036854775807L;

  /**
   * One static uid serves as the only period uid for every instance. getIndexOfPeriod matches
   * against it with Object.equals, which compares identity.
   */
  private static final Object uid = new Object();
  private static final MediaItem placeholderMediaItem =
      new MediaItem.Builder()
          .setMediaId("SinglePeriodTimeline")
          .setUri(Uri.EMPTY)
          .build();

  private final long periodDurationUs;
  private final long windowDurationUs;
  private final long windowStartTimeMs;
  private final long windowElapsedRealtimeMs;
  private final long positionInWindowUs;
  private final long defaultPositionUs;
  private final long presentationStartTimeMs;
  private final boolean isSeekable;
  private final boolean isLive;
  private final boolean isDynamic;
  @Nullable
  private final Object  manifest;
  private final MediaItem    mediaItem;
  @Nullable private final MediaItem.LiveConfiguration liveConfiguration;

  public SinglePeriodTimeline(
      long presentationStartTimeMs,
      long windowStartTimeMs,
      long windowElapsedRealtimeMs,
      long periodDurationUs,
      long durationUs,
      long positionInWindowUs,
      long defaultPositionUs,
      boolean isSeekable,
      boolean isDynamic,
      boolean isLive,
      Object manifest,
      MediaItem    mediaItem,
      @Nullable MediaItem.LiveConfiguration liveConfiguration) {
    this.presentationStartTimeMs = presentationStartTimeMs;
    this.windowStartTimeMs = windowStartTimeMs;
    this.windowElapsedRealtimeMs = windowElapsedRealtimeMs;
    this.periodDurationUs = periodDurationUs;
    this.windowDurationUs = durationUs;
    this.positionInWindowUs = positionInWindowUs;
    this.defaultPositionUs = defaultPositionUs;
    this.isSeekable = isSeekable;
    this.isDynamic = isDynamic;
    this.isLive = isLive;
    this.manifest = manifest;
    this.mediaItem = (MediaItem) Assertions.checkNotNull(mediaItem);
    this.liveConfiguration = liveConfiguration;
  }

  
  @Override
  public int getPeriodCount() {
    return 1;
  }

  @Override
  public Timeline.Period getPeriod(
      int windowIndex, Timeline.Period period, boolean setIds) {
    // Only index 0 is valid; any other index throws.
    Assertions.checkIndex(windowIndex, 0, 1);
    // Without setIds, the period uid is left null.
    @Nullable
    Object id = setIds ? uid : null;
    // The period's position in the window is the negated window offset. A window starting
    // 2,000,000 us into the period puts the period at -2,000,000 us.
    return period.set(
        /* id= */ null,
        id,
        /* windowIndex= */ 0,
        periodDurationUs,
        -positionInWindowUs);
  }

  @Override
  public int getIndexOfPeriod(Object uid) {
    return SinglePeriodTimeline.uid.equals(uid) ? 0 : -1;
  }

  @Override
  public Object getUidOfPeriod(int periodIndex) {
    Assertions.checkIndex(periodIndex, 0, 1);
    return uid;
  }

  @Override
  public Timeline.Window getWindow(
      int windowIndex,
      Timeline.Window window,
      long defaultPositionProjectionUs) {
    Assertions.checkIndex(windowIndex, 0, 1);
    long windowDefaultPositionUs = defaultPositionUs;
    // Projection applies only to dynamic windows that are not live and only when a nonzero
    // projection is asked for. Otherwise the stored default position is used as is.
    if (isDynamic && !isLive && defaultPositionProjectionUs != 0) {
      if (windowDurationUs != TIME_UNSET) {
        // Project the default position forward (unless this takes it beyond the known window) to
        // simulate playback.
        windowDefaultPositionUs += defaultPositionProjectionUs;
        // For example, a default of 5,000,000 plus a projection of 3,000,000 gives 8,000,000. That
        // exceeds a window duration of 6,000,000, so the position becomes unset.
        if (windowDefaultPositionUs > windowDurationUs) {
          windowDefaultPositionUs = TIME_UNSET;
        }
      } else {
        // With an unknown window duration there is no bound to check the projection against, so
        // the default position becomes unknown.
        windowDefaultPositionUs = TIME_UNSET;
      }
    }
    // The first and last period indices are both 0, because the window holds only one period.
    return window.set(
        Timeline.Window.SINGLE_WINDOW_UID,
        mediaItem,
        manifest,
        presentationStartTimeMs,
        windowStartTimeMs,
        windowElapsedRealtimeMs,
        isSeekable,
        isDynamic,
        liveConfiguration,
        windowDefaultPositionUs,
        windowDurationUs,
        /* firstPeriodIndex= */ 0,
        /* lastPeriodIndex= */ 0,
        positionInWindowUs);
  }

  @Override
  public int getWindowCount() {
    return 1;
  }

}
