/*
 * Marker interface that adds nothing beyond what Storable declares.
 */
package app.core;

public interface Cacheable extends Storable {
}
