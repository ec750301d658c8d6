/*
 * Detects gestures made with several pointers by following a stream of MotionEvents for
 * subclasses. handleTouchEvent first asks the PointerCounter whether events were skipped. If so,
 * it ends any ZoomCallback gesture in progress, clears all tracking and returns false. Otherwise
 * down and up actions add or remove pointer ids. On ACTION_MOVE with enough pointers, enough
 * pressure and no edge touch, it rebuilds one vector per pointer pair, stores the focal point and
 * defers to onGestureDetected. pointerIds and pairVectors are package-visible state, and both
 * helpers read getPreviousEvent and getCurrentEvent, which must be set before a move is handled.
 */
package app.core;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * Base class for gesture detectors that track multiple pointers.
 */
public abstract class MultiTouchGestureDetector extends GestureBase {

    /**
     * Compares each action and the event's pointer count with the number of tracked ids to notice
     * skipped events.
     */
    private final PointerCounter pointerTracker = new PointerCounter();
    /**
     * Ids of pointers currently down, in the order they went down; boxed Integers so they can be
     * removed by value.
     */
    final List pointerIds = new ArrayList();
    /**
     * Maps a PointerPairKey(earlier id, later id) to that pair's PairVector; rebuilt on every
     * accepted move.
     */
    final HashMap pairVectors = new HashMap();
    /**
     * Focal point of the last move that passed every check; it is not reset when tracking is
     * cleared.
     */
    private PointF focusPoint = new PointF();
    /**
     * Stays 0 until setMinSpan is called, so until then only a span below 0 counts as small.
     */
    private float minSpan;
    /**
     * Edge margin in pixels, read once from ViewConfiguration at construction.
     */
    private final float edgeSlop;

    public MultiTouchGestureDetector(Context context, GestureListener listener) {
        super(context, listener);
        edgeSlop = ViewConfiguration.get(context).getScaledEdgeSlop();
    }

    /**
     * Compute vectors between all pairs of pointers.
     */
    private void computePairVectors() {
        // Cleared first so pairs of pointers that have lifted do not remain.
        pairVectors.clear();
        // For n pointers this builds n(n-1)/2 entries, e.g. 3 pointers give pairs (0,1), (0,2) and
        // (1,2).
        for (int startPos = 0; startPos < pointerIds.size() - 1; startPos++) {
            for (int endPos = startPos + 1; endPos < pointerIds.size(); endPos++) {
                final Integer startPointerId = (Integer) pointerIds.get(startPos);
                final Integer endPointerId = (Integer) pointerIds.get(endPos);
                // findPointerIndex returns -1 for an id absent from an event, so each tracked id
                // is expected in both the previous and the current event.
                final float previousStartX = getPreviousEvent().getX(getPreviousEvent().findPointerIndex(startPointerId));
                final float previousStartY = getPreviousEvent().getY(getPreviousEvent().findPointerIndex(startPointerId));
                final float previousEndX = getPreviousEvent().getX(getPreviousEvent().findPointerIndex(endPointerId));
                final float previousEndY = getPreviousEvent().getY(getPreviousEvent().findPointerIndex(endPointerId));
                final float currentStartX = getCurrentEvent().getX(getCurrentEvent().findPointerIndex(startPointerId));
                final float currentStartY = getCurrentEvent().getY(getCurrentEvent().findPointerIndex(startPointerId));
                final float currentEndX = getCurrentEvent().getX(getCurrentEvent().findPointerIndex(endPointerId));
                final float currentEndY = getCurrentEvent().getY(getCurrentEvent().findPointerIndex(endPointerId));
                // Each vector runs from the earlier pointer to the later one, e.g. start (100,200)
                // and end (300,250) give (200,50).
                final PairVector vector = new PairVector(
                        previousEndX - previousStartX, previousEndY - previousStartY,
                        currentEndX - currentStartX, currentEndY - currentStartY);
                pairVectors.put(new PointerPairKey(startPointerId, endPointerId), vector);
            }
        }
    }

    /**
     * Returns true at the first pair whose span is below minSpan; with no pairs stored it returns
     * false.
     */
    private boolean hasSmallPairChange() {
        for (PairVector vector : (Collection<PairVector>) pairVectors.values()) {
            if (vector.getSpan() < minSpan) {
                return true;
            }
        }
        return false;
    }

    /**
     * Remember started pointers to track their counter changes
     */
    private void trackPointerEvent(MotionEvent e) {
        final int action = e.getActionMasked();
        // Other actions, such as MOVE and CANCEL, leave pointerIds unchanged.
        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // Integer.valueOf makes this remove(Object), which removes the id by value; a
                // plain int would remove by index.
                pointerIds.remove(Integer.valueOf(e.getPointerId(e.getActionIndex())));
                break;
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // getActionIndex picks the pointer that changed, not pointer 0.
                pointerIds.add(Integer.valueOf(e.getPointerId(e.getActionIndex())));
                break;
        }
    }

    /**
     * Returns true only when a valid move reaches onGestureDetected and the subclass consumes it.
     */
    @Override
    protected boolean handleTouchEvent(MotionEvent e) {
        final int action = e.getActionMasked();

        // check if some MotionEvents were omitted
        final boolean isFirstPointerDown = pointerTracker.hasMissedEvents(
                action, e.getPointerCount(), pointerIds.size());
        if (isFirstPointerDown) {
            // finish the current gesture, because some MotionEvents were lost
            if (this instanceof ZoomCallback) {
                // endGesture is called only on ZoomCallback subclasses whose gesture is in
                // progress.
                ZoomCallback helper = (ZoomCallback) this;
                if (helper.isInProgress()) {
                    helper.endGesture();
                }
            }
            // Dropping all ids and vectors lets the next gesture start from an empty state.
            pointerIds.clear();
            pairVectors.clear();
        }

        // An ACTION_DOWN that arrives after the gap is still tracked, so the first pointer of the
        // new gesture is recorded.
        if (isFirstPointerDown && action != MotionEvent.ACTION_DOWN) {
            // do not track that motion event, because it was omitted earlier
        } else {
            trackPointerEvent(e);
        }

        if (isFirstPointerDown) {
            // some MotionEvents were omitted
            // do not detect gesture by remaining MotionEvents
            // wait for the next first-pointer ACTION_DOWN event
            Log2.d("Some MotionEvents were not passed to the library.");
            return false;
        }

        // Only moves are tested for a gesture; down and up events just update pointerIds and
        // return false.
        if (action == MotionEvent.ACTION_MOVE) {
            // With the default of 2, a single-finger move never reaches the pressure check.
            if (pointerIds.size() >= getMinPointers()) {
                if (isPressureSufficient()) {
                    // This must run before isEdgeTouch, because hasSmallPairChange reads the
                    // vectors built here for the current event.
                    computePairVectors();
                    if (!isEdgeTouch()) {
                        // The focal point is updated only for moves that pass all checks, just
                        // before the subclass hook runs.
                        focusPoint = PointerUtils.getFocalPoint(e);
                        return onGestureDetected();
                    }
                }
            }
        }

        return false;
    }

    /**
     * Adds the edge and span test to the superclass rule. When called outside a move, the span
     * test uses whatever vectors were last stored.
     */
    @Override
    protected boolean isActionAllowed(int action) {
        return super.isActionAllowed(action) && !isEdgeTouch();
    }

    /**
     * Return true if the event is consumed
     */
    protected boolean onGestureDetected() {
        return false;
    }

    /**
     * Test if the pressure ratio between the current and the previous event
     * is above the threshold.
     */
    boolean isPressureSufficient() {
        // For example, pressure 0.6 after 0.8 gives 0.75 and passes, while 0.5 after 0.8 gives
        // 0.625 and fails. A previous pressure of 0 yields Infinity, which passes, or NaN for 0/0,
        // which fails.
        return getCurrentEvent().getPressure() / getPreviousEvent().getPressure() > 0.67f;
    }

    public PointF getFocusPoint() {
        return focusPoint;
    }

    public int getPointerCount() {
        // Counts the tracked ids, which can differ from the pointer count of the current event.
        return pointerIds.size();
    }

    /**
     * Gesture has to involve at least two pointers.
     */
    protected int getMinPointers() {
        // Subclasses may override this to require more pointers.
        return 2;
    }

    /**
     * Return true if any of the pointers are at the edge of the screen,
     * or if any pointer pair has a span below the minimum.
     */
    protected boolean isEdgeTouch() {
        // Bounds come from the display size, e.g. a width of 1080 with edgeSlop 24 accepts x from
        // 24 to 1056.
        final DisplayMetrics dm = context.getResources().getDisplayMetrics();
        final float xRight = dm.widthPixels - edgeSlop;
        final float yBottom = dm.heightPixels - edgeSlop;
        for (Integer id : (List<Integer>) pointerIds) {
            final int pointerIndex = getCurrentEvent().findPointerIndex(id);
            final float x = PointerUtils.getRawX(getCurrentEvent(), pointerIndex);
            final float y = PointerUtils.getRawY(getCurrentEvent(), pointerIndex);
            // A pointer exactly on a bound is still inside; only values beyond it count as an
            // edge.
            if (x < edgeSlop || y < edgeSlop || x > xRight || y > yBottom) {
                return true;
            }
        }
        // Reached only when no pointer is near an edge, so a small pair span is reported the same
        // way as an edge touch.
        return hasSmallPairChange();
    }

    /**
     * No-op hook for subclasses; nothing in this class calls it.
     */
    protected void onGestureEnd() {
    }

    public void setMinSpan(float minSpan) {
        // Compared against each pair's getSpan, so it must use the same units.
        this.minSpan = minSpan;
    }

    public void setMinSpanRes(int minSpanResId) {
        // getDimension converts the dimension resource to pixels as a float.
        setMinSpan(context.getResources().getDimension(minSpanResId));
    }
}
