/*
 * One helper that asks a ViewModelProvider.Factory for a ViewModel of a model class, passing
 * creation extras when the factory supports them.
 */
package app.core;

import androidx.lifecycle.ViewModelProvider;

public abstract class ViewModelFactories {
    // Falls back to the older factory overloads when the factory does not implement the newer one.
    public static final ViewModel createViewModel(ViewModelProvider.Factory factory, PropertyName modelClass, CreationExtras extras) {
        Intrinsics.checkNotNullParameter(factory, "factory");
        Intrinsics.checkNotNullParameter(modelClass, "modelClass");
        Intrinsics.checkNotNullParameter(extras, "extras");
        ViewModel viewModel;
        try {
            // First tries the class-reference overload with extras.
            viewModel = factory.create(modelClass, extras);
        } catch (AbstractMethodError error) {
            try {
                // Second, converts to a Java Class and still passes the extras.
                viewModel = factory.create(ClassMapping.getJavaClass(modelClass), extras);
            } catch (AbstractMethodError fallbackError) {
                // Last, uses the Java Class only, so extras are dropped; an AbstractMethodError
                // here propagates to the caller.
                viewModel = factory.create(ClassMapping.getJavaClass(modelClass));
            }
        }

        return viewModel;
    }
}
