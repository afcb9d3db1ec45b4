/*
 * Allows every tile while recording each distinct tile it is asked about, in first-seen order, for
 * reading through getVisited until clear is called.
 */
package app.pathing.condition;

import entity.CharacterBase;
import app.geometry.Tile;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RecordingCondition implements PathCondition {
    private final Set<Tile> visited = new HashSet<>();
    private final List<Tile> visitedList = new ArrayList<>();

    @Override public boolean isAllowed(CharacterBase character, Tile atObject, long plane, boolean ignoreAvoids) {
        if (!this.visited.contains(atObject)) {
            // Stores copy() of the tile rather than the caller's instance; TileSearch, for one,
            // releases its tiles when its search ends.
            Tile newInstance = atObject.copy();
            this.visited.add(newInstance);
            this.visitedList.add(newInstance);
        }
        return true;
    }

    @Override public int getMaxCost() {
        return -1;
    }

    public void clear() {
        this.visited.clear();
        this.visitedList.clear();
    }

    public List<Tile> getVisited() {
        return this.visitedList;
    }
}
