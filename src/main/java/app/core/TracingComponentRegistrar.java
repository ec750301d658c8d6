/*
 * Wraps the Firebase components of a registrar so that each named component's factory runs inside
 * a trace section carrying its name. Unnamed components pass through unchanged.
 */
package app.core;

import com.google.firebase.components.ComponentRegistrar;

import java.util.ArrayList;
import java.util.List;

public class TracingComponentRegistrar implements RegistrarWrapper {
    @Override
    public List wrapComponents(ComponentRegistrar registrar) {
        List arrayList = new ArrayList();
        for (FirebaseComponent current : (List<FirebaseComponent>) registrar.getComponents()) {
            String name = current.getName();
            if (name != null) {
                // original holds the unwrapped component, so the new factory calls the old one
                // rather than itself.
                FirebaseComponent original = current;
                current = current.withFactory(container -> traceComponent(name, original, container));
            }
            arrayList.add(current);
        }
        return arrayList;
    }

    private static Object traceComponent(String componentName, FirebaseComponent component, DependencyContainer container) {
        try {
            TraceSections.begin(componentName);
            return component.getFactory().create(container);
        } finally {
            TraceSections.end();
        }
    }
}
