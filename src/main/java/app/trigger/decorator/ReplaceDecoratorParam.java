/*
 * Lists the configuration keys for the decorator-replacing trigger. The first four use the same
 * map keys as TriggerParam, so BaseTrigger.load reads them. The last two name the decorator to add
 * and the decorator to remove.
 */
package app.trigger.decorator;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;
import app.trigger.TriggerEvent;
import org.jetbrains.annotations.NotNull;

public enum ReplaceDecoratorParam implements ConfigKey
{
    TRIGGER_NAME("triggerName", "", "ID", AttributeType.STRING),
    ENTER_OR_EXIT("enterOrExit", TriggerEvent.ON_ENTER.getValue(), "Type", AttributeType.TRIGGER_TYPE),
    SOUND_EFFECT("soundEffect", "", "Sound", AttributeType.SOUND_EFFECT_ALL),
    IGNORE_IF_CHARACTER_HAS_FLAG("dont_trigger_if_character_has_flag", "", "Flag", AttributeType.CHARACTER_FLAG_WITH_CUSTOM),
    /**
     * Read into decoratorGuid; this decorator is added in place of the removed one.
     */
    DECORATOR_GUID("decoratorName", "", "Set Value", AttributeType.DECORATOR_DEFINITION),
    /**
     * Read into removeGuid; the trigger only adds its replacement if this decorator is actually
     * removed from the tile.
     */
    REMOVE_DECORATOR_GUID("removeName", "", "Remove Value", AttributeType.DECORATOR_DEFINITION);

    @NotNull
    private final String key;

    @NotNull
    private final String defaultValue;

    ReplaceDecoratorParam(@NotNull String key, @NotNull String defaultValue, @NotNull String label, @NotNull AttributeType attributeType)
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
