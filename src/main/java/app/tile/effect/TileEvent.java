/*
 * Immutable definition of a tile event: a name, a key, a time duration, a turn duration, a looping
 * flag, and four lists of effect definitions, one per phase. TileEventRegistry builds these from
 * settings. TileEventInstance reads them to set its limits and to run effects on start and end.
 */
package app.tile.effect;

import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TileEvent {
    private final String name;
    private final String key;
    private final long duration;
    private final long turnDuration;
    private final List<TileEffectDefinition<?>> enterEffects;
    private final List<TileEffectDefinition<?>> exitEffects;
    private final List<TileEffectDefinition<?>> tickEffects;
    private final List<TileEffectDefinition<?>> endEffects;
    private final boolean looping;

    /**
     * The key argument is not stored: the key field, getKey and toString use subKey instead. Note
     * that turnDuration comes before duration in this signature.
     */
    public TileEvent(String name, String key, String subKey, long turnDuration, long duration,
                     List<TileEffectDefinition<?>> enterEffects,
                     List<TileEffectDefinition<?>> exitEffects,
                     List<TileEffectDefinition<?>> tickEffects,
                     List<TileEffectDefinition<?>> endEffects,
                     boolean looping) {
        this.name = name;
        this.key = subKey;
        this.duration = duration;
        this.turnDuration = turnDuration;
        // Each list is copied and then wrapped, so a definition cannot change after construction;
        // a null list throws NullPointerException from the ArrayList constructor.
        this.enterEffects = Collections.unmodifiableList(new ArrayList<>(enterEffects));
        this.exitEffects = Collections.unmodifiableList(new ArrayList<>(exitEffects));
        this.tickEffects = Collections.unmodifiableList(new ArrayList<>(tickEffects));
        this.endEffects = Collections.unmodifiableList(new ArrayList<>(endEffects));
        this.looping = looping;
    }

    public String getName() {
        return name;
    }

    public String getKey() {
        return key;
    }

    /**
     * Span added to the session time by TileEventInstance.start; a value of zero or less sets no
     * time limit.
     */
    public long getDuration() {
        return duration;
    }

    /**
     * This is added to the session turn, not to time. A value of zero or less sets no turn
     * limit.
     */
    public long getTurnDuration() {
        return turnDuration;
    }

    public boolean isLooping() {
        return looping;
    }

    public List<TileEffectDefinition<?>> getEnterEffects() {
        return enterEffects;  // Returns the unmodifiable list
    }

    public List<TileEffectDefinition<?>> getExitEffects() {
        return exitEffects;
    }

    public List<TileEffectDefinition<?>> getTickEffects() {
        return tickEffects;
    }

    public List<TileEffectDefinition<?>> getEndEffects() {
        return endEffects;
    }

    @Override
    public String toString() {
        return "Event: " + key;
    }
}
