package app.grid.distance;

import app.geometry.Tile;
import app.geometry.WorldPoint;

// Lookup tables of distances from the origin tile to each tile of a square grid
public class DistanceField {

    private final int size;
    private final double[][] squaredDistances, tileDistances, pointDistances;


    /**
     * Builds tables for every non-negative offset below i_nside: the squared tile distance, its
     * square root, and the distance between the centres of the two tiles. i_nside must be at least
     * 1, or every lookup indexes an empty table.
     */
    public DistanceField(int i_nside) {
        size = i_nside;

        squaredDistances = new double[i_nside][i_nside];
        tileDistances = new double[i_nside][i_nside];
        pointDistances = new double[i_nside][i_nside];

        Tile o_tile = Tile.of(0, 0);
        // Both points sit at tile centres (+0.5), so their separation is exactly the offset (x,
        // y).
        WorldPoint o_point = WorldPoint.of(0.5, 0.5);

        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                Tile o_tile2 = Tile.of(x, y);
                double d_glitter_dist = o_tile.distanceSquaredTo(o_tile2);
                o_tile2.release();

                WorldPoint o_point2 = WorldPoint.of(x * 1.0f + 0.5f, y * 1.0f + 0.5f);
                double d_eucl_dist = o_point.distanceTo(o_point2);
                o_point2.release();

                squaredDistances[x][y] = d_glitter_dist;
                tileDistances[x][y] = Math.sqrt(d_glitter_dist);
                pointDistances[x][y] = d_eucl_dist;
            }
        }

        o_tile.release();
        o_point.release();
    }

    // offsets are mirrored to non-negative values and clamped to the grid
    public double tileDistance(final int x, final int y) {
        int i_dx = x < 0 ? -x : x;
        int i_dy = y < 0 ? -y : y;

        // Offsets at or past the grid edge read the last row or column, so far distances level off
        // instead of throwing.
        if (i_dx >= size) { i_dx = size - 1; }
        if (i_dy >= size) { i_dy = size - 1; }

        return tileDistances[i_dx][i_dy];
    }

    // offsets are mirrored to non-negative values and clamped to the grid
    public double pointDistance(final int x, final int y) {
        int i_dx = x < 0 ? -x : x;
        int i_dy = y < 0 ? -y : y;

        if (i_dx >= size) { i_dx = size - 1; }
        if (i_dy >= size) { i_dy = size - 1; }

        return pointDistances[i_dx][i_dy];
    }
}
