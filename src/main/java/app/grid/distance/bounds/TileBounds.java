/*
 * Tests whether world coordinates fall inside one square tile, with side
 * GraphicsSettings.getChunkSize() and lowest corner at originX and originY. It also turns grid
 * positions into world tiles by scaling them by that side length.
 */
package app.grid.distance.bounds;

import app.state.GraphicsSettings;
import app.geometry.Tile;
import app.geometry.GridPoint;

public class TileBounds {

    protected static final int tileSize = GraphicsSettings.getChunkSize();
    protected static final int tileArea = tileSize * tileSize;

    protected long originX;
    protected long originY;


    public static Tile fromTilePosition(GridPoint p) {
        return Tile.of(p.getX() * tileSize,
                                  p.getY() * tileSize);
    }


    /**
     * Bounds are half-open: with tileSize 16 and originX 32, x from 32 through 47 passes and 48
     * fails; y is checked only after x passes.
     */
    public boolean containsCoords(long x, long y) {
        long dX = x - originX;
        if (dX >= 0 && dX < tileSize) {
            long dY = y - originY;
            return (dY >= 0 && dY < tileSize);
        }
        return false;
    }
    public boolean containsPoint(Tile point) {
        long dX = point.getX() - originX;
        if (dX >= 0 && dX < tileSize) {
            long dY = point.getY() - originY;
            return (dY >= 0 && dY < tileSize);
        }
        return false;
    }

}
