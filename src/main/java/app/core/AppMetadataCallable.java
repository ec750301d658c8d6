/*
 * Defers building an AppMetadataFunction until call() runs, then wraps the stored P1 and app id in
 * a new J1 and names the function internal.appMetadata. Nothing is cached, so each call builds
 * fresh objects.
 */
package app.core;

import com.google.android.gms.measurement.internal.J1;
import com.google.android.gms.measurement.internal.P1;

import java.util.concurrent.Callable;

public final class AppMetadataCallable implements Callable {
   public final P1 measurement;
   public final String appId;

   public AppMetadataCallable(P1 measurement, String appId) {
      this.measurement = measurement;
      this.appId = appId;
   }

   @Override
   public final Object call() {
      P1 measurement = this.measurement;
      String appId = this.appId;
      return new AppMetadataFunction("internal.appMetadata", new J1(measurement, appId));
   }
}
