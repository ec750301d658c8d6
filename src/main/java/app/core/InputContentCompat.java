/*
 * Wraps a platform InputContentInfo behind a private interface, so callers hold one wrapper type
 * and every public method forwards through the implementation to the wrapped object. wrap takes a
 * plain Object and returns null for null input. Any other object is cast in the implementation's
 * constructor, so a value that is not an InputContentInfo fails with ClassCastException at wrap
 * time rather than on first use. unwrap hands back the same platform object that was passed in.
 */
package app.core;

import android.content.ClipDescription;
import android.net.Uri;
import android.view.inputmethod.InputContentInfo;

public final class InputContentCompat {
    private final InputContentInfoApi impl;

    private static final class InputContentInfoImpl implements InputContentInfoApi {
        final InputContentInfo inputContentInfo;

        InputContentInfoImpl(Object obj) {
            inputContentInfo = (InputContentInfo) obj;
        }

        @Override
        public ClipDescription getDescription() {
            return inputContentInfo.getDescription();
        }

        @Override
        public Uri getContentUri() {
            return inputContentInfo.getContentUri();
        }

        @Override
        public void requestPermission() {
            inputContentInfo.requestPermission();
        }

        @Override
        public Uri getLinkUri() {
            return inputContentInfo.getLinkUri();
        }

        @Override
        public Object unwrap() {
            return inputContentInfo;
        }
    }

    private interface InputContentInfoApi {
        Uri getContentUri();

        ClipDescription getDescription();

        Uri getLinkUri();

        void requestPermission();

        Object unwrap();
    }

    /**
     * Private, so instances come only from wrap, which never wraps null.
     */
    private InputContentCompat(InputContentInfoApi api) {
        impl = api;
    }

    public static InputContentCompat wrap(Object obj) {
        if (obj == null) {
            return null;
        }
        return new InputContentCompat(new InputContentInfoImpl(obj));
    }

    public Uri getContentUri() {
        return impl.getContentUri();
    }

    public ClipDescription getDescription() {
        return impl.getDescription();
    }

    public Uri getLinkUri() {
        return impl.getLinkUri();
    }

    public void requestPermission() {
        impl.requestPermission();
    }

    public Object unwrap() {
        return impl.unwrap();
    }
}
