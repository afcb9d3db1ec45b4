/*
 * Lists the configuration keys for the depth-changing trigger: the four base keys, sharing their
 * map keys with TriggerParam, plus a boolean that picks the direction of the move.
 */
package app.trigger.depth;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;
import app.trigger.TriggerEvent;
import org.jetbrains.annotations.NotNull;

public enum DepthChangeParam implements ConfigKey
{
    TRIGGER_NAME("triggerName", "", "ID", AttributeType.STRING),
    ENTER_OR_EXIT("enterOrExit", TriggerEvent.ON_ENTER.getValue(), "Type", AttributeType.TRIGGER_TYPE),
    SOUND_EFFECT("soundEffect", "", "Sound", AttributeType.SOUND_EFFECT_ALL),
    IGNORE_IF_CHARACTER_HAS_FLAG("dont_trigger_if_character_has_flag", "", "Flag", AttributeType.CHARACTER_FLAG_WITH_CUSTOM),
    /**
     * The default is the string "false", used as the fallback in DepthChangeTrigger.load. False
     * lowers the depth by one and true raises it by one; for example, from depth 3 the target is 2
     * or 4.
     */
    IS_MOVE_TO_SURFACE("moveTowardsSurface", "false", "Setup", AttributeType.BOOLEAN);

    @NotNull
    private final String key;

    @NotNull
    private final String defaultValue;

    DepthChangeParam(@NotNull String key, @NotNull String defaultValue, @NotNull String label, @NotNull AttributeType attributeType)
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
