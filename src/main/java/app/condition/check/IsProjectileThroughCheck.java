/*
 * Decides from chunk grid data and decorators whether a tile passes the test described below. The
 * tile becomes a grid point to fetch its chunk, local coordinates pick the cell value, and only
 * cells with high bits set go on to that chunk's decorator store. Each exit after the point is
 * obtained hands it back with recycle, and with release for the local coordinates once they exist.
 */
package app.condition.check;

import app.decorator.DecoratorDefinition;
import app.game.session.GameSession2;
import app.geometry.GridPoint;
import app.geometry.Tile;
import app.query.filter.expr.AbstractExpression;
import app.query.filter.expr.Expression;
import app.util.math.CoordinateUtil;
import b.b.a.t.config.ConfigKeys;
import b.b.a.t.types.AttributeType;
import java.util.List;

/**
 * 1 if the tile's grid value has bits above 0x7f set and every decorator on it
 * is a projectile, else 0.
 */
public class IsProjectileThroughCheck extends AbstractExpression<ConfigKeys> {

    public IsProjectileThroughCheck() {
        super("Is Projectile Through?");
    }

    @Override
    public Expression<ConfigKeys> copy() {
        return new IsProjectileThroughCheck();
    }

    @Override
    public long asLong(GameSession2<?> s, Tile c, long t) {
        var p = GridPoint.fromPosition(c, t);
        var data = s.getBiomeDatabase().getChunkCache().getChunk(p);
        // A chunk missing from the cache gives 0; the local coordinates are not created yet, so
        // only p is recycled.
        if (data == null) {
            p.recycle();
            return 0L;
        }
        var t2 = CoordinateUtil.toLocalCoords(c);
        int gridVal = data.get((int) t2.getX(), (int) t2.getY());
        // Example: a value of 0x80 keeps 0x80 after masking and goes on to the decorator test,
        // while 0x45 masks to 0 and returns 0.
        if ((gridVal & ~0x7f) != 0) {
            // check if decorator is a projectile
            var dc = s.getDecoratorState().getStore(p);
            // No decorator store for the chunk is treated as passing.
            if (dc == null) {
                p.recycle();
                t2.release();
                return 1L;
            }
            List<DecoratorDefinition> deco = dc.decoratorsAt(t2);
            // A null or empty list also passes; the loop returns 0 at the first decorator that is
            // not a projectile.
            if (deco != null) {
                for (int i = 0; i < deco.size(); i++) {
                    var d = deco.get(i);
                    if (d.isProjectile() == false) {
                        p.recycle();
                        t2.release();
                        return 0L;
                    }
                }
            }
            p.recycle();
            t2.release();
            return 1L;
        }
        p.recycle();
        t2.release();
        return 0L;
    }

    @Override
    public AttributeType getType() {
        return AttributeType.LONG;
    }

    @Override
    public String asString(GameSession2<?> s, Tile c, long t) {
        return String.valueOf(asLong(s, c, t));
    }

    @Override
    public double asDouble(GameSession2<?> s, Tile c, long t) {
        return asLong(s, c, t);
    }
}
