package app.core;

import android.content.Context;

abstract class AppComponent {
    abstract Context getContext();

    AppComponent() {
    }

    abstract ValueWrapper getComponent();
}
