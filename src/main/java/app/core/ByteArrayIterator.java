package app.core;

import java.util.NoSuchElementException;

final class ByteArrayIterator extends ByteIterator{
   private int position = 0;
   private final int size;
   final ByteSource source;

   ByteArrayIterator(ByteSource source) {
      super();
      this.source = source;
      this.size = source.size();
   }

   @Override
   public final byte nextByte() {
      int i = this.position;
      if (i >= this.size) {
         throw new NoSuchElementException();
      } else {
         this.position = i + 1;
         return this.source.byteAt(i);
      }
   }

   @Override
   public final boolean hasNext() {
      return this.position < this.size;
   }
}
