/*
 * Linearly interpolates each edge of a Rect for Android property animations.
 */
package app.core;

import android.animation.TypeEvaluator;
import android.graphics.Rect;

class RectEvaluator implements TypeEvaluator {

        private Rect reusableRect;

        /**
         * Each edge is start + (end - start) * fraction, truncated toward zero. For example, a
         * left edge going from 0 to 10 at 0.5 gives 5, and a delta of -3 at 0.5 gives -1.
         */
        public Rect interpolate(float fraction, Rect startValue, Rect endValue) {
            int newLeft= startValue.left + (int)((endValue.left - startValue.left) * fraction);
            int newTop = startValue.top + (int)((endValue.top - startValue.top) * fraction);
            int newRight = startValue.right + (int)((endValue.right - startValue.right) * fraction);
            int newBottom = startValue.bottom + (int)((endValue.bottom - startValue.bottom) * fraction);

            // When reusableRect is set, the same instance is mutated and returned on every call,
            // so a caller must copy it to keep a frame's value.
            if (null == reusableRect) {
                return new Rect(newLeft, newTop, newRight, newBottom);
            } else {
                reusableRect.set(newLeft, newTop, newRight, newBottom);
                return reusableRect;
            }
        }

        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {
            return interpolate(fraction, (Rect)startValue, (Rect)endValue);
        }
    }
