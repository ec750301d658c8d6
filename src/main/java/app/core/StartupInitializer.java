/*
 * Contract for startup components: list dependencies, then create a value from a Context.
 */
package app.core;

import android.content.Context;

import java.util.List;

public interface StartupInitializer {
   List dependencies();

   Object create(Context context);
}
