/*
 * Animator listener of type 1 that hands each animated value, as a LatLng, to every listener in
 * the inherited updateListeners list, in list order.
 */
package app.core;

import android.animation.ValueAnimator;

import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.List;

class LatLngAnimator extends LatLngAnimatorBase {

    LatLngAnimator(LatLng previous, LatLng current, List listeners) {
        super(previous, current, listeners);
    }

    @Override
    int getType() {
        return 1;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        for (LatLngAnimatorUpdate.Listener listener : (List<LatLngAnimatorUpdate.Listener>) updateListeners) {
            // The animated value is cast to LatLng, so the animator must produce LatLng values or
            // this throws ClassCastException.
            listener.onLatLngUpdate((LatLng) animation.getAnimatedValue());
        }
    }
}
