/*
 * Splits a byte stream into frames by passing fixed-size chunks to a FrameReader. sniff tests the
 * format first: it skips any leading ID3 tags, then needs four sync frames back to back. init
 * creates the reader's track, ends track setup and declares the stream unseekable. Each read feeds
 * up to 16384 bytes and marks the packet start only once; seek clears that mark so the next read
 * starts a packet again.
 */
package app.core;

import java.io.IOException;

public final class AdtsExtractor implements ContainerExtractor {
   public static final ExtractorProvider FACTORY = new NullCallback();
   /**
    * True once packetStarted has been called; seek clears it.
    */
   private boolean firstFrameWritten;
   private final FrameReader reader = new FrameReader();
   private final ParsableBuffer buffer = new ParsableBuffer(16384);

   @Override
   public void init(StreamSink output) {
      this.reader.createTracks(output, new PayloadReader.TrackIdGenerator(0, 1));
      output.endTracks();
      output.setSeekMap(new SeekMap.Unseekable(-9223372036854775807L));
   }

   @Override
   public int read(StreamSource input, PositionHolder seekPosition) throws IOException {
      // May return fewer than 16384 bytes; the limit set below hides stale bytes left from earlier
      // calls.
      int bytesRead = input.read(this.buffer.getData(), 0, 16384);
      if (bytesRead == -1) {
         return -1;
      } else {
         this.buffer.setPosition(0);
         this.buffer.setLimit(bytesRead);
         if (!this.firstFrameWritten) {
            this.reader.packetStarted(0L, 4);
            this.firstFrameWritten = true;
         }

         this.reader.consume(this.buffer);
         return 0;
      }
   }

   @Override
   public void seek(long position, long timeUs) {
      this.firstFrameWritten = false;
      this.reader.seek();
   }

   @Override
   public boolean sniff(StreamSource input) throws IOException {
      ParsableBuffer scratch = new ParsableBuffer(10);
      int startPosition = 0;

      // Skip any leading ID3 tags (4801587 is the "ID3" header).
      while(true) {
         input.peekFully(scratch.getData(), 0, 10);
         scratch.setPosition(0);
         if (scratch.readUnsignedInt24() != 4801587) {
            break;
         }

         scratch.skipBytes(3);
         int tagSize = scratch.readSynchSafeInt();
         // Each tag adds its size plus the 10-byte header, e.g. a tag size of 100 moves the start
         // by 110.
         startPosition += tagSize + 10;
         input.advancePeekPosition(tagSize);
      }

      input.resetPeekPosition();
      input.advancePeekPosition(startPosition);
      int validFrames = 0;
      int position = startPosition;

      // Look for four consecutive sync frames within 8192 bytes of the start.
      while(true) {
         input.peekFully(scratch.getData(), 0, 7);
         scratch.setPosition(0);
         int syncWord = scratch.readUnsignedShort();
         if (syncWord != 44096 && syncWord != 44097) {
            input.resetPeekPosition();
            ++position;
            // Gives up after 8192 byte offsets past the tags have failed to start four frames in a
            // row.
            if (position - startPosition >= 8192) {
               return false;
            }

            // The peek position was just reset, so this moves to the absolute offset rather than
            // one byte further.
            input.advancePeekPosition(position);
            validFrames = 0;
         } else {
            ++validFrames;
            if (validFrames >= 4) {
               return true;
            }

            int frameSize = SyncframeUtil.parseFrameSize(scratch.getData(), syncWord);
            if (frameSize == -1) {
               return false;
            }

            // The 7 header bytes were already peeked, so a 100-byte frame advances 93 bytes to
            // where the next sync word must be.
            frameSize += -7;
            input.advancePeekPosition(frameSize);
         }
      }
   }
}
