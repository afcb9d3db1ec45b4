package app.trigger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * These values are what trigger configs store under the enterOrExit key. fromValue maps them back
 * with an exact, case-sensitive match.
 */
public enum TriggerEvent
{
    ON_ENTER("onEnter"),
    ON_EXIT("onExit"),
    ON_TURN_END("onTurnEnd"),
    ON_TURN_START("onTurnStart"),
    ON_ITEM_ENTER("onItemEnter"),
    ON_PROJECTILE_IMPACT("onProjectileImpact"),
    ON_USE_ADJACENT("onUseAdjacent", true),
    ON_USE_ON_TOP("onUseOnTop", true),
    ON_USE_WITHIN_TWO("onUseWithinTwo", true),
    ON_DISCOVER("onDiscover"),
    ON_CLICK("onClick")
    ;

    @NotNull
    private final String value;

    /**
     * Calls {@link TriggerEvent#TriggerEvent(String, boolean)} with the flag unset.
     * @param value The string representation of this event.
     */
    TriggerEvent(@NotNull String value)
    {
        this(value, false);
    }

    /**
     * Construct an instance of {@link TriggerEvent}.
     * @param value The string representation of this event.
     * @param sideEffect Set for the use-based events; not stored.
     */
    TriggerEvent(@NotNull String value, boolean sideEffect)
    {
        this.value = value;
    }

    @Nullable
    public static TriggerEvent fromValue(@Nullable String value)
    {
        for (TriggerEvent event : TriggerEvent.values())
        {
            if (event.getValue().equals(value))
                return event;
        }

        return null;
    }

    @NotNull
    public String getValue()
    {
        return value;
    }

    @NotNull
    @Override
    public String toString()
    {
        return value;
    }
}
