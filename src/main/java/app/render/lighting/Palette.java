/*
 * Provides fixed colours and computes per-vertex lighting for one tile. shade gathers light at the
 * tile and at its right, upper-right and up neighbours from both the cache's light propagator and
 * its light updater. It averages those four into a fifth colour and appends all five to a vertex
 * sink. Accumulators come from obtain and are each released once their colour has been appended.
 */
package app.render.lighting;

import app.game.session.GameSession2;
import app.geometry.Tile;
import app.render.buffer.VertexSink;
import app.render.color.Color;
import app.render.color.ColorAccumulator;

public class Palette {
    // created but not kept
    static {
        Color.of(0.0f, 1.0f, 0.0f, 1.0f);
        Color.of(1.0f, 1.0f, 0.5f, 1.0f);
    }

    /**
     * Shared constants returned by the accessors below, so callers get the same instance on every
     * call.
     */
    private static final Color WHITE = Color.of(1.0f, 1.0f, 1.0f, 1.0f);
    private final static Color RED = Color.of(1.0f, 0.0f, 0.0f, 1.0f);
    private final static Color VISIBLE_OVERRIDE = Color.of(0.8f, 0.8f, 0.8f, 0.3f);

    // created but not kept
    static {
        Color.of(0.8f, 0.8f, 0.8f, 0.8f);
        Color.of(0.8f, 0.8f, 0.0f, 0.8f);
    }

    public static Color white() {
        return WHITE;
    }

    public static Color red() {
        return RED;
    }

    public static Color translucentGray() {
        return VISIBLE_OVERRIDE;
    }

    public static void shade(VertexSink<?> batch, GameSession2<?> session, Tile tile, long worldTime) {
        ColorAccumulator up = ColorAccumulator.obtain();
        ColorAccumulator ave = ColorAccumulator.obtain();
        ColorAccumulator right = ColorAccumulator.obtain();
        ColorAccumulator center = ColorAccumulator.obtain();
        ColorAccumulator upperRight = ColorAccumulator.obtain();

        Tile localNeighbor = tile.right();
        // Each point receives light from both sources, added into the same accumulator; neighbour
        // tiles are released right after use, while the tile passed in is left to the caller.
        session.getCacheState().getLightPropagator().addLight(session, localNeighbor, worldTime, right);
        session.getCacheState().getLightUpdater().addLight(session, localNeighbor, worldTime, right);
        localNeighbor.release();

        session.getCacheState().getLightPropagator().addLight(session, tile, worldTime, center);
        session.getCacheState().getLightUpdater().addLight(session, tile, worldTime, center);

        localNeighbor = tile.upRight();
        session.getCacheState().getLightPropagator().addLight(session, localNeighbor, worldTime, upperRight);
        session.getCacheState().getLightUpdater().addLight(session, localNeighbor, worldTime, upperRight);
        localNeighbor.release();

        localNeighbor = tile.up();
        session.getCacheState().getLightPropagator().addLight(session, localNeighbor, worldTime, up);
        session.getCacheState().getLightUpdater().addLight(session, localNeighbor, worldTime, up);
        localNeighbor.release();

        // average the four corners
        ave.setRgba((center.red() + right.red() + up.red() + upperRight.red()) / 4,
                (center.green() + right.green() + up.green() + upperRight.green()) / 4,
                (center.blue() + right.blue() + up.blue() + upperRight.blue()) / 4,
                (center.alpha() + right.alpha() + up.alpha() + upperRight.alpha()) / 4
        );

        // Colours are appended in the fixed order up, center, average, right, upper-right; the
        // average is a plain mean per channel, e.g. reds of 1, 0, 0 and 0.2 give 0.3.
        batch.addColor(up);
        batch.addColor(center);
        batch.addColor(ave);
        batch.addColor(right);
        batch.addColor(upperRight);

        // Every accumulator is released only after all five addColor calls have run.
        ave.release();
        up.release();
        center.release();
        upperRight.release();
        right.release();
    }
}
