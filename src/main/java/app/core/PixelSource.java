package app.core;

/**
 * Source of 8-bit luminance values for a rectangular image.
 */
public abstract class PixelSource {

  private final int width;
  private final int height;

  protected PixelSource(int width, int height) {
    this.width = width;
    this.height = height;
  }

  /**
   * Fetches one row of luminance data. Low values are dark, high values are light; callers
   * mask each value with 0xff.
   *
   * @param y The row to fetch, which must be in [0,getHeight())
   * @param row An optional preallocated array. Always use the returned object.
   * @return An array containing the luminance data.
   */
  public abstract byte[] getRow(int y, byte[] row);

  /**
   * Fetches the luminance data of the whole image.
   *
   * @return The luminance values of the image.
   */
  public abstract byte[] toByteArray();

  /**
   * @return The width of the bitmap.
   */
  public final int getWidth() {
    return width;
  }

  /**
   * @return The height of the bitmap.
   */
  public final int getHeight() {
    return height;
  }

  /**
   * @return Whether this subclass supports rotation.
   */
  public boolean isRotateSupported() {
    return false;
  }

  /**
   * @return a wrapper of this source which inverts the luminances it returns.
   */
  public PixelSource invert() {
    return new InvertedPixelSource(this);
  }

  /**
   * @return a wrapper of this source which rotates the underlying image by 90 degrees.
   * @throws UnsupportedOperationException if rotation is not supported.
   */
  public PixelSource rotateCounterClockwise() {
    // The base class never rotates, so callers should check isRotateSupported before calling this.
    throw new UnsupportedOperationException("This luminance source does not support rotation by 90 degrees.");
  }

  /**
   * Renders the luminance data as text, one character per pixel.
   */
  @Override
  public final String toString() {
    // The same buffer is passed back each row, but getRow may return a different array, so row is
    // reassigned before it is read.
    byte[] row = new byte[width];
    // Capacity holds one character per pixel plus one newline per row.
    StringBuilder result = new StringBuilder(height * (width + 1));
    for (int y = 0; y < height; y++) {
      row = getRow(y, row);
      for (int x = 0; x < width; x++) {
        // The mask turns the signed byte into 0..255, for example (byte) 0xC8, which is -56,
        // becomes 200.
        int luminance = row[x] & 0xFF;
        char c;
        // Each 64-wide band maps to one character: 0x30 gives '#', 0x70 '+', 0xA0 '.', 0xE0 a
        // space.
        if (luminance < 0x40) {
          c = '#';
        } else if (luminance < 0x80) {
          c = '+';
        } else if (luminance < 0xC0) {
          c = '.';
        } else {
          c = ' ';
        }
        result.append(c);
      }
      result.append('\n');
    }
    return result.toString();
  }

}
