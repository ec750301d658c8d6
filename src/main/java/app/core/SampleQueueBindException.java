package app.core;

import java.io.IOException;

/** Thrown when a sample queue can't be bound to a TrackGroup. */
public final class SampleQueueBindException extends IOException {

  /**
   * @param mimeType The MIME type of the sample queue which failed to bind.
   */
  public SampleQueueBindException(String mimeType) {
    // A null MIME type appears in the message as the text null.
    super("Unable to bind a sample queue to TrackGroup with MIME type " + mimeType + ".");
  }
}
