/*
 * Allows every tile for every character and reports no max cost (-1). Callers use the shared
 * INSTANCE, since the constructor is private.
 */
package app.pathing.condition;

import entity.CharacterBase;
import app.geometry.Tile;

public class AcceptAllCondition implements PathCondition {

    public static final AcceptAllCondition INSTANCE = new AcceptAllCondition();

    private AcceptAllCondition() {
    }

    @Override public boolean isAllowed(CharacterBase character, Tile atObject, long plane, boolean ignoreAvoids) {
        return true;
    }

    @Override public int getMaxCost() {
        return -1;
    }

}
