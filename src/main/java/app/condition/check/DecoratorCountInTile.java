/*
 * Counts the decorations at a single tile and depth whose GUID equals the configured decorator.
 * asLong scans the session's decoration list for that tile, and asString and asDouble delegate to
 * it, so all three agree.
 */
package app.condition.check;

import app.decorator.DecoratorDefinition;
import app.game.session.GameSession2;
import app.geometry.Tile;
import app.query.filter.expr.AbstractExpression;
import app.query.filter.expr.Expression;
import b.b.a.t.types.AttributeType;
import java.util.List;
import java.util.Map;

/**
 * Outputs the number of concrete decorators in a Tile
 */
public class DecoratorCountInTile extends AbstractExpression<DecoratorParam> {

    /**
     * Decorator GUID from the decorator key; while it is null, every evaluation is 0.
     */
    private String decorator;

    public DecoratorCountInTile() {
        super("Decorator Count in Tile");
    }

    @Override
    public void loadParams(final Map<String, String> params) {
        super.loadParams(params);
        this.decorator = params.get(DecoratorParam.DECORATOR_TO_COUNT.getKey());
    }

    @Override
    public Expression<DecoratorParam> copy() {
        return new DecoratorCountInTile();
    }

    @Override
    public long asLong(GameSession2<?> session, Tile tile, long depth) {
        if (decorator == null) {
            return 0L;
        }

        List<DecoratorDefinition> groups = session.getDecoratorState().getDecorations(tile, depth);
        long count = 0L;

        // A tile with no decoration list counts as 0.
        if (groups == null) {
            return 0L;
        }

        // Each match is counted, so repeats count separately: decorations A, B, A with decorator A
        // give 2.
        for (int i = 0, groupsSize = groups.size(); i < groupsSize; i++) {
            DecoratorDefinition group = groups.get(i);
            // equals is called on the configured id, which is known to be non-null here, so a null
            // GUID simply does not match.
            if (this.decorator.equals(group.getGuid())) {
                count++;
            }
        }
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
