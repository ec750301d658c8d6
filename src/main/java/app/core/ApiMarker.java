/*
 * Marker interface adding no members to ApiBase, only a separate type.
 */
package app.core;

public interface ApiMarker extends ApiBase {
}
