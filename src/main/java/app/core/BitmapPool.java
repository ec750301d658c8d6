/*
 * Declares a pool of bitmaps looked up by width, height and config, with trimming and clearing.
 */
package app.core;

import android.graphics.Bitmap;

public interface BitmapPool {

    Bitmap get(int width, int height, Bitmap.Config config);

    Bitmap getOrCreate(int width, int height, Bitmap.Config config);

    void put(Bitmap bitmap);

    void trimToSize(int size);

    void clear();
}
