/*
 * Provides the state that every trigger shares. The id is fixed at construction; load fills the
 * name, firing event, sound effect and flag condition from a string-keyed parameter map.
 * Subclasses call super.load before reading their own keys. Until load runs, the event is ON_ENTER
 * and the other loaded fields are null.
 */
package app.trigger.base;

import b.b.a.t.config.ConfigKey;
import app.util.log.Log2;
import app.stat.base.StatId;
import app.metrics.filter.SimpleStatId;
import app.metrics.filter.StatusEffect;
import app.trigger.TriggerEvent;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;

public abstract class BaseTrigger<T extends ConfigKey> implements Trigger<T>
{
    @Nullable
    private String triggerName;

    @NotNull
    private TriggerEvent event;

    @NotNull
    private final String id;

    @Nullable
    private String soundEffect;

    // Counterintuitive, but the condition for the trigger is:
    // character does *not* have this flag.
    @Nullable
    private SimpleStatId flagCondition;

    public BaseTrigger(@NotNull String id)
    {
        this.event = TriggerEvent.ON_ENTER;
        this.id = id;
    }

    @NotNull
    @Override
    public String getId()
    {
        return id;
    }

    @Override
    @NotNull
    public TriggerEvent getEvent()
    {
        return event;
    }

    @Override
    public void load(@NotNull Map<String, String> params)
    {
        // A missing name stays null, and toString then prints "null [id]".
        triggerName = params.get(TriggerParam.TRIGGER_NAME.getKey());

        var value = params.get(TriggerParam.TRIGGER_TYPE.getKey());
        // fromValue needs an exact, case-sensitive match, so a missing key or an unknown spelling
        // gives null here.
        var maybeEvent = TriggerEvent.fromValue(value);

        if (maybeEvent == null)
        {
            this.event = TriggerEvent.ON_ENTER;
            
            Log2.warnWith("Unknown trigger type '" + value
                + "', for '" + triggerName
                    + "' defaulting to " + this.event, this);
        }

        else
        {
            this.event = maybeEvent;
        }

        soundEffect = params.get(TriggerParam.SOUND_EFFECT.getKey());

        var flagName = params.get(TriggerParam.IGNORE_IF_CHARACTER_HAS_FLAG.getKey());

        // An absent or empty flag clears any condition left over from an earlier load.
        if (flagName == null || flagName.isEmpty())
        {
            flagCondition = null;
            return;
        }

        @Nullable
        StatusEffect effect = StatusEffect.fromKey(flagName);

        // A key that names a known status effect uses that effect's stat id; any other text
        // becomes a custom stat id in the default category.
        flagCondition = effect != null
            ? effect.getStatId()
            : new SimpleStatId(flagName, StatId.defaultCategory());
    }

    @Nullable
    @Override
    public String getSoundEffect()
    {
        return soundEffect;
    }

    @Nullable
    @Override
    public SimpleStatId getFlagCondition()
    {
        return flagCondition;
    }

    @Nullable
    public String getTriggerName()
    {
        return triggerName;
    }

    @Override
    @NotNull
    public String toString()
    {
        return getTriggerName() + " [" + getId() + "]";
    }
}
