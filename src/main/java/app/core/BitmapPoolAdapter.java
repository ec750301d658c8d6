/*
 * Supplies Glide's GIF decoder with bitmaps and scratch arrays, borrowing bitmaps from a
 * BitmapPool and arrays from an optional ArrayPool. Bitmaps are both obtained from and released to
 * the bitmap pool. When no ArrayPool was given, requested arrays are freshly allocated and
 * released arrays are simply dropped.
 */
package app.core;

import android.graphics.Bitmap;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

public final class BitmapPoolAdapter implements GifDecoder.BitmapProvider {
   private final BitmapPool bitmapPool;
   /**
    * May be null; every array method checks it before use instead of failing.
    */
   private final ArrayPool arrayPool;

   public BitmapPoolAdapter(BitmapPool bitmapPool, ArrayPool arrayPool) {
      this.bitmapPool = bitmapPool;
      this.arrayPool = arrayPool;
   }

   @Override
   public Bitmap obtain(int width, int height, Bitmap.Config config) {
      return this.bitmapPool.getOrCreate(width, height, config);
   }

   @Override
   public int[] obtainIntArray(int size) {
      ArrayPool pool = this.arrayPool;
      if (pool == null) {
         return new int[size];
      } else {
         int[] array = (int[])pool.get(size, int[].class);
         return array;
      }
   }

   @Override
   public void release(Bitmap bitmap) {
      this.bitmapPool.put(bitmap);
   }

   @Override
   public void release(byte[] bytes) {
      ArrayPool pool = this.arrayPool;
      // With no pool the array is left for garbage collection rather than recycled.
      if (pool == null) {
      } else {
         pool.put(bytes);
      }
   }

   @Override
   public byte[] obtainByteArray(int size) {
      ArrayPool pool = this.arrayPool;
      if (pool == null) {
         return new byte[size];
      } else {
         byte[] array = (byte[])pool.get(size, byte[].class);
         return array;
      }
   }

   @Override
   public void release(int[] ints) {
      ArrayPool pool = this.arrayPool;
      if (pool == null) {
      } else {
         pool.put(ints);
      }
   }
}
