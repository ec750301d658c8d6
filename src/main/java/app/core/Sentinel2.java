/*
 * Marker interface with one Default implementation, kept as a singleton that is created in a
 * static initializer.
 */
package app.core;

public interface Sentinel2 {
    public static final class Default implements Sentinel2 {
        public static final Default INSTANCE;

        private Default() {
        }

        static {
            Default instance = new Default();
            INSTANCE = instance;
        }
    }
}
