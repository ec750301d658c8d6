package app.core;

import android.graphics.drawable.Drawable;

public abstract class DrawableTargetAdapter implements ImageTarget {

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
