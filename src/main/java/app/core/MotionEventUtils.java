/*
 * Static check of whether a motion event's source bits contain every bit of the given mask.
 */
package app.core;

import android.view.MotionEvent;

public abstract class MotionEventUtils {

  public static boolean isFromSource(MotionEvent motionEvent, int sourceMask) {
    return sourceMask == (motionEvent.getSource() & sourceMask);
  }
}
