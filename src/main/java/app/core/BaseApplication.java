/*
 * Application base class that passes itself to AppInitializer.install as soon as its base context
 * is attached, before later lifecycle callbacks run.
 */
package app.core;

import android.app.Application;
import android.content.Context;

public abstract class BaseApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        AppInitializer.install(this);
    }
}
