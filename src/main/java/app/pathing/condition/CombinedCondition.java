/*
 * Joins two conditions into one. OR allows a tile when either allows it, and any other operator is
 * treated as AND. Java's short-circuit operators call the second condition only when the first
 * does not decide.
 */
package app.pathing.condition;

import entity.CharacterBase;
import app.query.filter.CompoundOperator;
import app.geometry.Tile;

public class CombinedCondition implements PathCondition {

    private final PathCondition first, second;
    private final CompoundOperator op;

    public CombinedCondition(PathCondition a, PathCondition b) {
        this(a, b, CompoundOperator.AND);
    }

    public CombinedCondition(PathCondition a, PathCondition b, CompoundOperator op) {
        this.first = a;
        this.second = b;
        this.op = op;
    }

    @Override public boolean isAllowed(CharacterBase character, Tile atObject, long plane, boolean ignoreAvoids) {
        if (CompoundOperator.OR == op) {
            return first.isAllowed(character, atObject, plane, ignoreAvoids) || second
                    .isAllowed(character, atObject, plane, ignoreAvoids);
        }
        else {
            return first.isAllowed(character, atObject, plane, ignoreAvoids) && second
                    .isAllowed(character, atObject, plane, ignoreAvoids);
        }
    }

    @Override public int getMaxCost() {
        if (CompoundOperator.OR == op) {
            // OR takes the larger max cost and AND the smaller, so an AND with a condition
            // reporting -1 gives -1; for example, 30 AND -1 yields -1.
            return Math.max(first.getMaxCost(), second.getMaxCost());
        }
        return Math.min(first.getMaxCost(), second.getMaxCost());
    }
}
