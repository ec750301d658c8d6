package app.core

/**
 * A drawing on the map made of several parts (lines, points), removed as one.
 */
interface MapOverlay : MapMarker
