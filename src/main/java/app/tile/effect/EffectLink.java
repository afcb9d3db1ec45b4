/*
 * Pairs a source and a target EffectGroup with copies of two tiles and a range. Each apply method
 * runs one group's named effects through the session's effect state. Either can be called any
 * number of times, and each call reruns every name in its group.
 */
package app.tile.effect;

import app.game.session.GameSession2;
import app.geometry.Tile;

import java.util.List;

public class EffectLink {
    private final EffectGroup sourceGroup;
    private final EffectGroup targetGroup;
    private final Tile snapshot1;
    private final Tile snapshot2;
    private final long range;

    public EffectLink(EffectGroup sourceGroup, EffectGroup targetGroup,
                      Tile source, Tile target,
                      long range) {
        this.sourceGroup = sourceGroup;
        this.targetGroup = targetGroup;
        // Stores the results of copy() rather than the tiles passed in; a null tile throws
        // NullPointerException here.
        this.snapshot1 = source.copy();
        this.snapshot2 = target.copy();
        this.range = range;
    }

    public long getRange() {
        return range;
    }

    public EffectGroup getTargetGroup() {
        return targetGroup;
    }

    public EffectGroup getSourceGroup() {
        return sourceGroup;
    }

    public Tile getSourceSnapshot() {
        return snapshot1;
    }

    public Tile getTargetSnapshot() {
        return snapshot2;
    }

    public void applyToTargets(GameSession2<?> session) {
        List<String> names = targetGroup.getEffectNames();
        int nameCount = names.size();
        for(int i = 0; i < nameCount; i++) {
            String effectName = names.get(i);
            // Each name runs with the source copy first and the target copy second; applyToSources
            // passes the two copies in the same order.
            session.getEffectState().runTileEffect(session, effectName, snapshot1, snapshot2, range);
        }
    }

    public void applyToSources(GameSession2<?> session) {
        List<String> names = sourceGroup.getEffectNames();
        int nameCount = names.size();
        for(int i = 0; i < nameCount; i++) {
            String effectName = names.get(i);
            session.getEffectState().runTileEffect(session, effectName, snapshot1, snapshot2, range);
        }
    }
}
