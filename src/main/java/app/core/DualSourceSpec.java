/*
 * Immutable value holding a name, two media formats and an x/y offset, with equality and hashing
 * over all five fields.
 */
package app.core;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.util.Assertions;

public final class DualSourceSpec {

  public final String name;

  public final Format first;

  public final Format second;

  public final int offsetX;

  public final int offsetY;

  public DualSourceSpec(String name, Format first,
      Format second, int offsetX, int offsetY) {
    // Counts the nonzero offsets. At most one may be set, so (0, 5) passes and (3, 5) fails the
    // check.
    int sum = (offsetX == 0) ? 0 : 1;
    sum += (offsetY == 0) ? 0 : 1;
    Assertions.checkArgument(sum != 2);

    this.name = Assertions.checkNotEmpty(name);
    this.first = (Format) Assertions.checkNotNull(first);
    this.second = (Format) Assertions.checkNotNull(second);
    this.offsetX = offsetX;
    this.offsetY = offsetY;
  }

  @Override
  public boolean equals(@Nullable Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    DualSourceSpec that = (DualSourceSpec) o;
    return offsetX == that.offsetX
        && offsetY == that.offsetY
        && name.equals(that.name)
        && first.equals(that.first)
        && second.equals(that.second);
  }

  @Override
  public int hashCode() {
    // Uses the 17/31 accumulation over the same fields that equals compares, so equal specs always
    // hash equally.
    int result = 17;
    result = 31 * result + offsetX;
    result = 31 * result + offsetY;
    result = 31 * result + name.hashCode();
    result = 31 * result + first.hashCode();
    result = 31 * result + second.hashCode();
    return result;
  }
}
