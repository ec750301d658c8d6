/*
 * Adapts a stream-based decoder to ByteBuffer input. The untyped S70 entry points cast their
 * source to ByteBuffer and delegate. Decoding wraps the buffer as an InputStream before handing it
 * to the decoder.
 */
package app.core;

import app.core.M70;
import app.core.S70;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class ByteBufferDecoder implements S70 {
   private final StreamDecoder decoder;

   public ByteBufferDecoder(StreamDecoder decoder) {
      this.decoder = decoder;
   }

   @Override
   public M70 a(Object source, int width, int height, DecodeOptions2 options) throws IOException {
      // A source that is not a ByteBuffer throws ClassCastException here.
      return this.decodeBuffer((ByteBuffer)source, width, height, options);
   }

   @Override
   public boolean b(Object source, DecodeOptions2 options) {
      return this.canDecodeBuffer((ByteBuffer)source, options);
   }

   public M70 decodeBuffer(ByteBuffer buffer, int width, int height, DecodeOptions2 options) throws IOException {
      InputStream stream = ByteBufferStreams.toInputStream(buffer);
      return this.decoder.decode(stream, width, height, options);
   }

   public boolean canDecodeBuffer(ByteBuffer buffer, DecodeOptions2 options) {
      return this.decoder.canDecode(buffer);
   }
}
