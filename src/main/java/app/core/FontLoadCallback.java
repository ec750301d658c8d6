/*
 * Material font callback that passes either the fetched typeface or, on failure, the fallback
 * given at construction to a listener. Both results go through notifyTypeface, which drops them
 * once cancel has been called.
 */
package app.core;

import android.graphics.Typeface;

import com.google.android.material.resources.TextAppearanceFontCallback;

public final class FontLoadCallback extends TextAppearanceFontCallback {
    private final TypefaceReadyListener callback;
    /**
     * Once set by cancel it is never cleared, so every later result is ignored.
     */
    private boolean cancelled;
    private final Typeface typeface;

    public interface TypefaceReadyListener {
        void onTypefaceReady(Typeface typeface);
    }

    public FontLoadCallback(TypefaceReadyListener callback, Typeface typeface) {
        this.typeface = typeface;
        this.callback = callback;
    }

    private void notifyTypeface(Typeface typeface) {
        if (!this.cancelled) {
            this.callback.onTypefaceReady(typeface);
        }
    }

    @Override
    public void onFontRetrievalFailed(int reason) {
        // On failure the listener still gets a typeface, namely the fallback, not nothing.
        notifyTypeface(this.typeface);
    }

    @Override
    public void onFontRetrieved(Typeface typeface, boolean fromCache) {
        notifyTypeface(typeface);
    }

    public void cancel() {
        this.cancelled = true;
    }
}
