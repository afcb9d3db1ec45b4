/*
 * Counts how many tiles in the chunk around a position hold a configured decorator type. asLong
 * builds a grid point from the tile and depth, fetches that chunk's decorator store and takes the
 * size of its tile list for the type. asString and asDouble both delegate to asLong.
 */
package app.condition.check;

import app.decorator.DecoratorStore;
import app.game.session.GameSession2;
import app.geometry.GridPoint;
import app.geometry.Tile;
import app.query.filter.expr.AbstractExpression;
import app.query.filter.expr.Expression;
import b.b.a.t.types.AttributeType;
import java.util.List;
import java.util.Map;

/**
 * Outputs the number of concrete decorators in a chunk
 */
public class DecoratorCountInChunk extends AbstractExpression<DecoratorParam> {

    /**
     * Decorator type from the decorator key; while it is null, every evaluation returns 0 without
     * touching the session.
     */
    private String decorator;

    public DecoratorCountInChunk() {
        super("Decorator Count in Chunk");
    }

    @Override
    public void loadParams(final Map<String, String> params) {
        super.loadParams(params);
        this.decorator = params.get(DecoratorParam.DECORATOR_TO_COUNT.getKey());
    }

    @Override
    public Expression<DecoratorParam> copy() {
        return new DecoratorCountInChunk();
    }

    @Override
    public long asLong(GameSession2<?> session, Tile tile, long depth) {
        if (decorator == null) {
            return 0L;
        }

        // The point is recycled on every path below, which is why the store checks fall through
        // and do not return early.
        GridPoint point = GridPoint.fromPosition(tile, depth);
        DecoratorStore store = session.getDecoratorState().getStore(point);
        long count = 0L;

        // A missing store, or no tile list for this type, leaves the count at 0.
        if (store != null) {
            List<Tile> tiles = store.tilesOfType(decorator);
            if (tiles != null) {
                count = (long) tiles.size();
            }
        }

        point.recycle();

        return count;
    }

    @Override
    public AttributeType getType() {
        return AttributeType.LONG;
    }

    @Override
    public String asString(GameSession2<?> session, Tile tile, long depth) {
        long value = this.asLong(session, tile, depth);
        return String.valueOf(value);
    }

    @Override
    public double asDouble(GameSession2<?> session, Tile tile, long depth) {
        return this.asLong(session, tile, depth);
    }
}
