package app.effects;

import app.pool.ObjectPool;

/**
 * A live record that some {@link EffectDefinition} is active. Pooled.
 */
public final class ActiveEffect {
    /**
     * Shared pool behind create(). Its reset hook does nothing, so an acquired instance may hold
     * state from its last use.
     */
    private static final ObjectPool<ActiveEffect> pool = new ObjectPool<ActiveEffect>() {
        @Override
        protected ActiveEffect create() {
            return new ActiveEffect();
        }

        @Override
        protected void reset(ActiveEffect value) {
        }
    };

    /**
     * Creates (or re-uses) an ActiveEffect for an {@link EffectDefinition}.
     *
     * @param name The effect name.
     * @param definition The effect definition.
     * @return An {@link ActiveEffect}.
     */
    public static ActiveEffect create(final String name, final EffectDefinition definition) {
        final ActiveEffect instance = pool.acquire();
        instance.name = name;
        instance.definition = definition;

        // Exactly one counter is live and the other is -1. hasTurns() means turns > 0, so turns 3
        // gives turnsLeft 3 and timeLeft -1, while turns 0 with duration 500 gives turnsLeft -1
        // and timeLeft 500.
        if (definition.hasTurns()) {
            instance.turnsLeft = definition.getTurns();
            instance.timeLeft = -1;
        } else {
            instance.turnsLeft = -1;
            instance.timeLeft = definition.getDuration();
        }

        return instance;
    }

    private long timeLeft;
    private long turnsLeft;
    private String name;
    private EffectDefinition definition;
    private boolean processed;

    /**
     * Not public, and the class is final, so code outside this package gets instances only from
     * create().
     */
    protected ActiveEffect() {
    }

    /**
     * Re-zeros the effect state.
     */
    public void reset() {
        // -1 is the same "not used" marker that create() puts in the counter an effect does not
        // run on.
        this.name = null;
        this.turnsLeft = -1;
        this.timeLeft = -1;
        this.definition = null;
        this.processed = false;
    }

    /**
     * Gets the time left.
     *
     * @return The time left.
     */
    public long getTimeLeft() {
        return timeLeft;
    }

    /**
     * Gets the amount of turns left.
     *
     * @return The amount of turns.
     */
    public long getTurnsLeft() {
        return turnsLeft;
    }

    /**
     * Returns the name for this effect.
     *
     * @return The name.
     */
    public String getName() {
        return name;
    }

    /**
     * Gets the definition from which this ActiveEffect is created.
     *
     * @return The {@link EffectDefinition}.
     */
    public EffectDefinition getDefinition() {
        return definition;
    }

    /**
     * Checks if the effect was already processed.
     *
     * @return If processed.
     */
    public boolean isProcessed() {
        return processed;
    }

    /**
     * Set the processed state.
     *
     * @param processed True if processed.
     */
    public void setProcessed(boolean processed) {
        this.processed = processed;
    }

    /**
     * Set the time left for this effect.
     *
     * @param timeLeft The time left.
     */
    public void setTimeLeft(long timeLeft) {
        this.timeLeft = timeLeft;
    }

    /**
     * Set the amount of turns left.
     *
     * @param turnsLeft The amount of turns.
     */
    public void setTurnsLeft(long turnsLeft) {
        this.turnsLeft = turnsLeft;
    }
}
