/*
 * Float-valued animator: it passes its float endpoints and listeners to the superclass and
 * interpolates them with a new platform FloatEvaluator.
 */
package app.core;

import android.animation.FloatEvaluator;
import android.animation.TypeEvaluator;

import java.util.List;

abstract class FloatAnimator extends LatLngAnimatorUpdate {
    FloatAnimator(Float from, Float to, List listeners) {
        super(from, to, listeners);
    }

    @Override
    TypeEvaluator getEvaluator() {
        return new FloatEvaluator();
    }
}
