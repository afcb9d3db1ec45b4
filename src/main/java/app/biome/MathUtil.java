package app.biome;

import app.geometry.Tile;

/**
 * Various functions.
 *
 */
public final class MathUtil {
    
    /**
     * Calculate the index into a 1D array for a grid of known size.
     * @param x The x value.
     * @param y The y value.
     * @param width The width of the grid.
     * @return The array index of th value.
     */
    public static int linearIndex(final int x, final int y, final int width) {
        // Unique only while 0 <= x < width; the int product can overflow on large grids. Example:
        // x=3, y=2, width=10 gives 23.
        return x + y * width;
    }
    
    /**
     * Calculate a key for a 2D coordinate, using a row width of 64.
     * @param tile A point on a grid to calculate hash for.
     * @return A key representing the grid point.
     */
    public static int chunkKey(final Tile tile) {
        // Multiplied as long, then cast to int. Keys are unique only while 0 <= x < 64; (65, 0)
        // and (1, 1) both give 65. Example: (3, 2) gives 131.
        return (int) (tile.getX() + tile.getY() * 64L);
    }
}
