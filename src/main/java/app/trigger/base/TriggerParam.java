/*
 * Lists the configuration keys shared by all triggers, each with its map key and a default value.
 * BaseTrigger.load looks up the name, type, sound and flag entries by these keys.
 */
package app.trigger.base;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;
import app.trigger.TriggerEvent;
import org.jetbrains.annotations.NotNull;

public enum TriggerParam implements ConfigKey
{
    TYPE_NAME("typeName", "", "TypeName", AttributeType.STRING),
    TRIGGER_NAME("triggerName", "", "ID", AttributeType.STRING),
    /**
     * The map key is "enterOrExit", but it can select any TriggerEvent value; the default is the
     * string for ON_ENTER.
     */
    TRIGGER_TYPE("enterOrExit", TriggerEvent.ON_ENTER.getValue(), "Type", AttributeType.TRIGGER_TYPE),
    SOUND_EFFECT("soundEffect", "", "Sound", AttributeType.SOUND_EFFECT_ALL),
    IGNORE_IF_CHARACTER_HAS_FLAG("dont_trigger_if_character_has_flag", "", "Flag", AttributeType.CHARACTER_FLAG_WITH_CUSTOM);

    @NotNull
    private final String key;

    @NotNull
    private final String defaultValue;

    /**
     * Only the key and the default are kept; the label and attribute type are accepted but not
     * stored.
     */
    TriggerParam(@NotNull String key, @NotNull String defaultValue, @NotNull String label, @NotNull AttributeType attributeType)
    {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    @NotNull
    @Override
    public String getKey()
    {
        return key;
    }

    @NotNull
    @Override
    public String getDefault()
    {
        return defaultValue;
    }
}
