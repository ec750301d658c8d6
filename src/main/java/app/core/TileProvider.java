/*
 * Returns a map tile for grid coordinates and zoom; NO_TILE is a shared sentinel.
 */
package app.core;

import com.google.android.gms.maps.model.Tile;

public interface TileProvider {
  Tile NO_TILE = new Tile(-1, -1, null);

  Tile getTile(int x, int y, int zoom);
}
