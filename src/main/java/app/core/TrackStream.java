/*
 * Exposes one track of a SampleQueue as a sample stream, driven by an integer state. enable stores
 * whatever bindSampleQueue returns, and disable unbinds and resets the state to -1. States -1, -2
 * and -3 are special codes, and any other value is passed to the queue as the bound index. Reads,
 * skips and readiness checks reach the queue only for such an index.
 */
package app.core;

final class TrackStream implements SampleStream {
   private final SampleQueue sampleQueue;
   private final int trackIndex;
   /**
    * -1 means unbound (initially and after disable); -2 and -3 can only come from bindSampleQueue.
    */
   private int state;
   public TrackStream(SampleQueue sampleQueue, int trackIndex) {
      this.sampleQueue = sampleQueue;
      this.trackIndex = trackIndex;
      this.state = -1;
   }

   private boolean isStateValid() {
      int state = this.state;
      boolean valid;
      if (state != -1 && state != -3 && state != -2) {
         valid = true;
      } else {
         valid = false;
      }

      return valid;
   }

   @Override
   public void throwPendingError() throws SampleQueueBindException, com.google.android.exoplayer2.drm.j.a_2 {
      int state = this.state;
      if (state == -2) {
         // State -2 throws a bind exception carrying the MIME type of the first format in this
         // track's group.
         throw new SampleQueueBindException(this.sampleQueue.getTrackGroups().get(this.trackIndex).getFormat(0).sampleMimeType);
      } else if (state == -1) {
         // While unbound, only the queue-wide error is checked; state -3 throws nothing.
         this.sampleQueue.maybeThrowError();
      } else if (state != -3) {
         this.sampleQueue.maybeThrowQueueError(state);
      }
   }

   @Override
   public int readSample(FormatHolder formatHolder, DecoderInputBuffer buffer, int flags) {
      int state = this.state;
      int result = -3;
      if (state == -3) {
         // State -3 sets flag 4 on the buffer and returns -4 without touching the queue.
         buffer.setFlags(4);
         result = -4;
      } else if (!this.isStateValid()) {
         result = -3;
      } else {
         result = this.sampleQueue.readData(this.state, formatHolder, buffer, flags);
      }

      return result;
   }

   @Override
   public int skipData(long positionUs) {
      int skipped;
      if (this.isStateValid()) {
         skipped = this.sampleQueue.skipData(this.state, positionUs);
      } else {
         skipped = 0;
      }

      return skipped;
   }

   public void enable() {
      boolean unbound;
      if (this.state == -1) {
         unbound = true;
      } else {
         unbound = false;
      }

      // enable is only allowed from the unbound state, so calling it twice without disable fails
      // this check.
      Assertions.checkArgument(unbound);
      this.state = this.sampleQueue.bindSampleQueue(this.trackIndex);
   }

   public void disable() {
      // No-op when already unbound; otherwise unbinds even if binding produced -2 or -3.
      if (this.state != -1) {
         this.sampleQueue.unbindSampleQueue(this.trackIndex);
         this.state = -1;
      }

   }

   @Override
   public boolean hasData() {
      // State -3 always reports data, matching readSample, which always returns -4 for it.
      return this.state == -3 || this.isStateValid() && this.sampleQueue.isReady(this.state);
   }
}
