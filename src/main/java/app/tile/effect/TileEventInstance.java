/*
 * Runtime instance of a TileEvent between a source and a target tile. start records time and turn
 * limits relative to the session and runs the enter and exit effects. isActive compares those
 * limits with the session's current time or turn, and end runs the tick and end effects. Limits
 * begin at 0, so an instance is inactive until start or setLimits gives it a positive limit.
 */
package app.tile.effect;

import app.game.session.GameSession2;
import app.geometry.Tile;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.List;
import java.util.UUID;

public class TileEventInstance {
    private long timeLimit;
    private long turnLimit;

    /**
     * Repeating instances get a random UUID at construction when none is given; other instances
     * stay null until getId first runs.
     */
    private volatile String id;

    private final TileEvent definition;
    private Tile source;
    private Tile target;
    private long effectRange;
    private boolean repeating;

    public TileEventInstance(TileEvent event, Tile source, Tile target, long effectRange, boolean repeating) {
        this(null, event, source, target, effectRange, repeating);
    }

    /**
     * A given non-empty id is kept as is, whether or not the instance repeats.
     */
    public TileEventInstance(String id, TileEvent event, Tile source, Tile target, long effectRange, boolean repeating) {
        if(repeating && (id == null || id.isEmpty())) {
            id = UUID.randomUUID().toString();
        }

        this.id = id;
        this.definition = event;
        this.source = source;
        this.target = target;
        this.effectRange = effectRange;
        this.repeating = repeating;
    }

    public long getTimeLimit() {
        return timeLimit;
    }

    public long getTurnLimit() {
        return turnLimit;
    }

    public TileEvent getDefinition() {
        return definition;
    }

    public long getEffectRange() {
        return effectRange;
    }

    public String getId() {
        if(id == null) {
            id = UUID.randomUUID().toString();
        }

        return id;
    }

    public Tile getSource() {
        return source;
    }

    public Tile getTarget() {
        return target;
    }

    /**
     * The time limit takes precedence. The turn limit is checked only when no time limit is
     * set. With neither set, the instance is inactive.
     */
    public boolean isActive(GameSession2<?> session) {
        if(timeLimit > 0) {
            // For example, a duration of 500 started at time 1000 sets timeLimit to 1500, and the
            // instance stays active while the time is below 1500.
            return session.getEphemeralStore().getTimeMs() < timeLimit;
        }
        else if(turnLimit > 0) {
            return session.getEphemeralStore().getTurn() < turnLimit;
        }
        else {
            return false;
        }
    }

    public boolean isRepeating() {
        return repeating;
    }

    public void start(GameSession2<?> session) {
        // Resetting both limits to -1 clears anything left by an earlier start, so a definition
        // without a duration leaves that limit off.
        timeLimit = -1;
        turnLimit = -1;

        if(definition.getDuration() > 0) {
            timeLimit = session.getEphemeralStore().getTimeMs() + definition.getDuration();
        }

        if(definition.getTurnDuration() > 0) {
            // For example, a turn duration of 3 at turn 10 gives turnLimit 13, which only matters
            // when no time limit was set.
            turnLimit = session.getEphemeralStore().getTurn() + definition.getTurnDuration();
        }

        List<TileEffectDefinition<?>> effects1 = definition.getEnterEffects();
        int enterSize = effects1.size();
        for(int i = 0; i < enterSize; i++) {
            TileEffectDefinition<?> effect = effects1.get(i);
            // Enter effects run from source to target, while the exit effects below swap the two
            // tiles.
            session.getEffectState().runTileEffect(session, effect.getGuid(), source, target, effectRange);
        }

        List<TileEffectDefinition<?>> effects2 = definition.getExitEffects();
        int exitSize = effects2.size();
        for(int i = 0; i < exitSize; i++) {
            TileEffectDefinition<?> effect = effects2.get(i);
            session.getEffectState().runTileEffect(session, effect.getGuid(), target, source, effectRange);
        }
    }

    public void end(GameSession2<?> session) {
        // Tick effects run once here from source to target, followed by the end effects with the
        // tiles swapped.
        List<TileEffectDefinition<?>> effects3 = definition.getTickEffects();
        int tickSize = effects3.size();
        for(int i = 0; i < tickSize; i++) {
            TileEffectDefinition<?> effect = effects3.get(i);
            session.getEffectState().runTileEffect(session, effect.getGuid(), source, target, effectRange);
        }

        List<TileEffectDefinition<?>> effects4 = definition.getEndEffects();
        int endSize = effects4.size();
        for(int i = 0; i < endSize; i++) {
            TileEffectDefinition<?> effect = effects4.get(i);
            session.getEffectState().runTileEffect(session, effect.getGuid(), target, source, effectRange);
        }
    }

    /**
     * The argument order is turns first, then time, the reverse of the field order in isActive.
     */
    public void setLimits(long turnLimit, long timeLimit) {
        this.turnLimit = turnLimit;
        this.timeLimit = timeLimit;
    }
}
