package app.effects;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * The definition for an effect, which contains default values to create an {@link ActiveEffect}.
 */
public class EffectDefinition {
    /**
     * Orders by name ignoring case, then by id ignoring case. Names equal but for case fall
     * through to the id. Names and ids must be non-null, or compareToIgnoreCase throws
     * NullPointerException.
     */
    public static final Comparator<EffectDefinition> BY_NAME_THEN_ID = new Comparator<EffectDefinition>() {
        @Override
        public int compare(final EffectDefinition one, final EffectDefinition other) {
            final int nameCompare = one.getName().compareToIgnoreCase(other.getName());

            if (nameCompare == 0) {
                return one.getId().compareToIgnoreCase(other.getId());
            }

            return nameCompare;
        }
    };
    private final String name;
    private final String id;
    private final String category;
    private final String group;
    private final String message;
    private final String sound;
    private final boolean hidden;
    private final boolean positive;
    private final boolean stackable;
    private final boolean removable;
    private final String icon;
    private final String label;
    private final Map<EffectTrigger, String> eventEffects;
    private final Map<EffectType, String> typeEffects;
    private final long turns;
    private final long duration;

    /**
     * Parameter order differs from field order: id comes before name, and positive comes before
     * hidden. Both maps must be non-null, since copying a null map throws NullPointerException.
     */
    public EffectDefinition(final String id, final String name, final String category, final String group,
                            final String message, final String sound, final boolean positive, final boolean hidden,
                            final String icon,
                            final Map<EffectTrigger, String> eventEffects, final Map<EffectType, String> typeEffects,
                            final long turns, final long duration, final String label, final boolean stackable, final boolean removable) {
        this.name = name;
        this.id = id;
        this.category = category;
        this.group = group;
        this.message = message;
        this.sound = sound;
        this.hidden = hidden;
        this.positive = positive;
        this.stackable = stackable;
        this.removable = removable;
        this.icon = icon;
        // An empty label is stored as null, so callers only need a null check.
        this.label = label == null || label.isEmpty() ? null : label;

        // The maps are copied before wrapping, so later changes to the caller's maps do not reach
        // this definition.
        this.eventEffects = Collections.unmodifiableMap(new HashMap<>(eventEffects));
        this.typeEffects = Collections.unmodifiableMap(new HashMap<>(typeEffects));
        this.turns = turns;
        this.duration = duration;
    }

    /**
     * The label.
     *
     * @return The label.
     */
    public String getLabel() {
        return label;
    }

    /**
     * The id.
     *
     * @return The id.
     */
    public String getId() {
        return id;
    }

    /**
     * Gets the name.
     *
     * @return The name.
     */
    public String getName() {
        return name;
    }

    /**
     * Returns null when no entry exists for the type.
     */
    public String getTypeEffect(final EffectType type) {
        return typeEffects.get(type);
    }

    /**
     * Returns null when no entry exists for the trigger.
     */
    public String getEventEffect(final EffectTrigger event) {
        return eventEffects.get(event);
    }

    /**
     * Gets the default duration for these effects.
     *
     * @return The duration.
     */
    public long getDuration() {
        return duration;
    }

    /**
     * The amount of turns that these effects are set to be active.
     *
     * @return The amount of turns.
     */
    public long getTurns() {
        return turns;
    }

    /**
     * The message of this effect.
     *
     * @return The message.
     */
    public String getMessage() {
        return message;
    }

    /**
     * The sound to play (if any).
     *
     * @return The sound.
     */
    public String getSound() {
        return sound;
    }

    public String getGroup() {
        return group;
    }

    public String getCategory() {
        return category;
    }

    public String getIcon() {
        return icon;
    }

    /**
     * If this effect has been marked as hidden.
     *
     * @return If hidden.
     */
    public boolean isHidden() {
        return hidden;
    }

    /**
     * If the effect is stackable.
     *
     * @return If stackable.
     */
    public boolean isStackable() {
        return stackable;
    }

    /**
     * If the effect is removable.
     *
     * @return If removable.
     */
    public boolean isRemovable() {
        return removable;
    }

    /**
     * If the effect is considered a positive one.
     *
     * @return If positive.
     */
    public boolean isPositive() {
        return positive;
    }

    /**
     * If the effect is turned based or not.
     *
     * @return True for turn based effects.
     */
    public boolean hasTurns() {
        // Zero or negative turns make the effect timed. ActiveEffect.create then uses
        // getDuration() instead.
        return turns > 0;
    }

    @Override
    public String toString() {
        // Prints the turn count even for timed effects, e.g. "Sleep (0 turns)".
        return name + " (" + turns + " turns)";
    }
}
