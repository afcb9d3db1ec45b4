/*
 * Declares the configuration keys shared by the held and equipped checks. They are the shared
 * effect name, the required item definition guid, an event and an effect guid for each outcome,
 * and a player-only flag. Each entry keeps its key string and the default text returned by
 * getDefault.
 */
package com.brararix.core.effect.item;

import b.b.a.t.types.AttributeType;
import b.b.a.t.config.ConfigKey;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum ItemIsHeldEffectIniField
        implements ConfigKey
{
    TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),
    /**
     * The default is empty text, but the effects read this key without a fallback, so an absent
     * key gives null and they log and skip.
     */
    ITEM_REQUIRED("item_required", "", "cost", AttributeType.ITEM_DEFINITION_GUID),
    /**
     * The held and NOT_held event and effect keys each name one guid; an empty value means nothing
     * is run for that outcome.
     */
    EVENT_HELD("event_held", "", "event", AttributeType.EVENT_GUID),
    EVENT_NOT_HELD("event_NOT_held", "", "event", AttributeType.EVENT_GUID),
    EFFECT_HELD("effect_held", "", "effect", AttributeType.EFFECT_GUID),
    EFFECT_NOT_HELD("effect_NOT_held", "", "effect", AttributeType.EFFECT_GUID),
    /**
     * The default of false is used as the fallback when the effects parse this flag.
     */
    IS_ONLY_RUN_FOR_PLAYER("is_only_run_for_player", "false", "config", AttributeType.BOOLEAN);

    private final String key;
    private final String defaultValue;

    private ItemIsHeldEffectIniField(final StandardTileEffectIniField field) {
        this(field.getKey(), field.getDefault(), field.getSection(), field.getValueType());
    }

    private ItemIsHeldEffectIniField(final String key,
                                     final String value,
                                     final String categoryId,
                                     final AttributeType valueType)
    {
        this.key = key;
        this.defaultValue = value;
    }

    @Override
    public String getKey()
    {
        return this.key;
    }

    @Override
    public String getDefault()
    {
        return this.defaultValue;
    }
}
