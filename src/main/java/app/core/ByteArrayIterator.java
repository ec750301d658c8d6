/*
 * Iterates over the bytes of an array in order for Kotlin's ByteIterator, using a cursor that
 * moves forward by one on each nextByte call.
 */
package app.core;

import java.util.NoSuchElementException;

import kotlin.collections.ByteIterator;

final class ByteArrayIterator extends ByteIterator{
   private int position = 0;
   private final int size;
   final byte[] source;

   ByteArrayIterator(byte[] source) {
      super();
      this.source = source;
      this.size = source.length;
   }

   /**
    * The length is read once, in the constructor, so hasNext and nextByte check against the same
    * bound; reading past it throws NoSuchElementException.
    */
   @Override
   public final byte nextByte() {
      int i = this.position;
      if (i >= this.size) {
         throw new NoSuchElementException();
      } else {
         this.position = i + 1;
         return this.source[i];
      }
   }

   @Override
   public final boolean hasNext() {
      return this.position < this.size;
   }
}
