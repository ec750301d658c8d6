/*
 * Closes a possibly null Closeable in one of two ways. With no pending exception, an IOException
 * from close is rethrown unchecked. When a suppressed exception is given, any close failure is
 * attached to it instead, so the original error stays the primary one.
 */
package app.core;

import kotlin.ExceptionsKt;

import androidx.annotation.Nullable;

import java.io.Closeable;
import java.io.IOException;

public abstract class Closeables {

  public static void closeQuietly(@Nullable Closeable closeable, @Nullable Throwable suppressed) {
    if (closeable == null) {
      return;
    }

    if (suppressed == null) {
      try {
        closeable.close();
      } catch (IOException e) {
        throw Closeables.<RuntimeException>sneakyThrow(e);
      }
      return;
    }

    try {
      closeable.close();
    } catch (Throwable e) {
      ExceptionsKt.addSuppressed(suppressed, e);
    }
  }

  // Rethrows a checked exception without declaring it.
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

}
