package app.pathing.condition;

import entity.CharacterBase;
import app.geometry.Tile;

/**
 * Per-tile passability test for searches. getMaxCost is combined by CombinedCondition, and conditions
 * without a value return -1.
 */
public interface PathCondition {
    boolean isAllowed(CharacterBase character, Tile atObject, long plane, boolean ignoreAvoids);
    int getMaxCost();
}
