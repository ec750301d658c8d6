/*
 * Animator for map coordinates. On each animation frame it passes the current value, as a LatLng,
 * to each listener in its list, and it reports zero as its type id.
 */
package app.core;

import android.animation.ValueAnimator;

import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.Iterator;
import java.util.List;

class LatLngAnimator2 extends LatLngAnimatorBase {
    LatLngAnimator2(LatLng from, LatLng to, List listeners) {
        super(from, to, listeners);
    }

    @Override
    int getTypeId() {
        return 0;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        Iterator iterator = this.listeners.iterator();

        while (iterator.hasNext()) {
            LatLngAnimatorUpdate.AnimatorListener listener = (LatLngAnimatorUpdate.AnimatorListener) iterator.next();
            // The cast expects the animator to produce LatLng values; any other value type fails
            // here with ClassCastException.
            listener.onUpdate((LatLng) animator.getAnimatedValue());
        }

    }
}
