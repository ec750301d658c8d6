/*
 * Glide target base with empty start, load-started, cleared and failed hooks, so subclasses
 * override only the hooks they need.
 */
package app.core;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.Target;

public abstract class DrawableTargetAdapter implements Target {

    @Override
    public void onStart() {

    }

    @Override
    public void onLoadStarted(Drawable drawable) {

    }

    @Override
    public void onLoadCleared(Drawable drawable) {

    }

    @Override
    public void onLoadFailed(Drawable drawable) {

    }
}
