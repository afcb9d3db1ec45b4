/*
 * Registers each trigger kind by pairing a prototype Trigger with its parameter enum class. A
 * kind's name is the prototype's id, and fromName looks kinds up by that name, returning null when
 * none matches. getTrigger returns the prototype's copy() result, so callers load parameters into
 * their own instance rather than into the shared prototype.
 */
package app.trigger;

import b.b.a.t.config.ConfigKey;
import app.trigger.base.Trigger;
import app.trigger.decorator.ReplaceDecoratorParam;
import app.trigger.decorator.ReplaceDecoratorTrigger;
import app.trigger.depth.DepthChangeParam;
import app.trigger.depth.DepthChangeTrigger;
import app.trigger2.EventTrigger;
import app.trigger2.TriggerOption;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum TriggerKind
{
    REPLACE_DECORATOR(new ReplaceDecoratorTrigger(), ReplaceDecoratorParam.class),
    DEPTH_CHANGE(new DepthChangeTrigger(), DepthChangeParam.class),
    EVENT_TRIGGER(new EventTrigger(), TriggerOption.class);

    @NotNull
    private final Trigger<?> trigger;

    @NotNull
    private final String name;

    /**
     * Only the trigger and its id are kept; the configuration class argument is accepted but not
     * stored.
     */
    TriggerKind(@NotNull Trigger<?> trigger, @NotNull Class<? extends ConfigKey> configClass)
    {
        this.trigger = trigger;
        // The name comes from the prototype, so DEPTH_CHANGE is named "DepthChange" and
        // REPLACE_DECORATOR is named "ReplaceDecoratorTrigger".
        this.name = trigger.getId();
    }

    @Nullable
    public static TriggerKind fromName(@NotNull String name)
    {
        for (TriggerKind triggerKind : TriggerKind.values())
        {
            // The comparison ignores case, so "depthchange" also resolves to DEPTH_CHANGE.
            if (triggerKind.getName().equalsIgnoreCase(name))
                return triggerKind;
        }

        return null;
    }

    @NotNull
    public Trigger<?> getTrigger()
    {
        // Hands out a fresh copy of the prototype trigger.
        return trigger.copy();
    }

    @NotNull
    public String getName()
    {
        return name;
    }
}
