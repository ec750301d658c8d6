/*
 * Decodes two-, three- and four-byte UTF-8 sequences into UTF-16 chars written at index, and
 * throws a malformed exception on invalid input. Bytes are signed, so continuation bytes 0x80–0xBF
 * are -128..-65, which isNotTrailByte tests with value > -65.
 */
package app.core;

abstract class Utf8Decoder {
   static void decodeFourBytes(byte byte1, byte byte2, byte byte3, byte byte4, char[] chars, int index) throws ProtocolException {
      // Folds the lead and second byte into one range test: F0 80 gives 0 + -16, which shifts to
      // -1 and rejects an overlong form, while F0 90 gives 0 + 0 and passes; under F4 the second
      // byte must be 80–8F to stay at or below U+10FFFF.
      if (isNotTrailByte(byte2) || (byte1 << 28) + (byte2 + 112) >> 30 != 0 || isNotTrailByte(byte3) || isNotTrailByte(byte4)) {
         throw ProtocolException.malformed();
      }

      int codePoint = (byte1 & 7) << 18 | (byte2 & 63) << 12 | (byte3 & 63) << 6 | byte4 & 63;
      // Splits the code point into a surrogate pair: U+1F600 gives 0x7D + 0xD7C0 = 0xD83D, then
      // 0xDC00 + 0x200 = 0xDE00.
      chars[index] = (char)((codePoint >>> 10) + '\ud7c0');
      chars[index + 1] = (char)('\udc00' + (codePoint & 1023));
   }

   static void decodeThreeBytes(byte byte1, byte byte2, byte byte3, char[] chars, int index) throws ProtocolException {
      if (!isNotTrailByte(byte2)) {
         byte leadByte;
         label38: {
            // Lead E0 needs a second byte of A0 or above to avoid overlong forms; lead ED needs
            // one below A0, which rejects surrogate code points D800–DFFF.
            if (byte1 == -32) {
               leadByte = -32;
               if (byte2 < -96) {
                  break label38;
               }
            }

            leadByte = byte1;
            if (byte1 == -19) {
               leadByte = byte1;
               if (byte2 >= -96) {
                  break label38;
               }
            }

            if (isNotTrailByte(byte3)) {
               break label38;
            }

            chars[index] = (char)((leadByte & 15) << 12 | (byte2 & 63) << 6 | byte3 & 63);
            return;
         }
      }

      throw ProtocolException.malformed();
   }

   static void decodeTwoBytes(byte byte1, byte byte2, char[] chars, int index) throws ProtocolException {
      // -62 is C2; leads C0 and C1 could only encode overlong ASCII and are rejected.
      if (byte1 >= -62 && !isNotTrailByte(byte2)) {
         chars[index] = (char)((byte1 & 31) << 6 | byte2 & 63);
      } else {
         throw ProtocolException.malformed();
      }
   }

   static boolean isOneByte(byte value) {
      boolean oneByte;
      if (value >= 0) {
         oneByte = true;
      } else {
         oneByte = false;
      }

      return oneByte;
   }

   private static boolean isNotTrailByte(byte value) {
      boolean notTrail;
      if (value > -65) {
         notTrail = true;
      } else {
         notTrail = false;
      }

      return notTrail;
   }
}
