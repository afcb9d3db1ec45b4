/*
 * Lists the config keys of the cone effect, each with the string default used when the parameter
 * map lacks that key. getKey gives the map key and getDefault gives the fallback text that
 * PatternConeEffect.loadParams parses. The first constant borrows the shared standard name field
 * so the name key matches other effects.
 */
package com.brararix.core.effect.pattern;

import b.b.a.t.types.AttributeType;
import b.b.a.t.config.ConfigKey;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum PatternConeIniField implements ConfigKey
{
    TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),

    // ################## Config ##################
    TARGET_EFFECT_GUID("target_effect_guid", "", "Config", AttributeType.EFFECT_GUID),
    /**
     * The effect and event names both default to empty; the cone needs at least one of them to
     * resolve, or it logs a warning and skips.
     */
    TARGET_EVENT_GUID("target_event_guid", "", "Config", AttributeType.EVENT_GUID),
    /**
     * Declared as LONG, but the effect parses it with parseIntWithFallback into an int row count.
     */
    PATTERN_LENGTH("pattern_length", "3", "Config", AttributeType.LONG),
    IS_SOURCE_TO_DEST("is_source_to_dest", "true", "Config", AttributeType.BOOLEAN),
    ;

    private final String key;
    private final String defaultValue;

    PatternConeIniField(StandardTileEffectIniField field)
    {
        this(field.getKey(), field.getDefault(), field.getSection(), field.getValueType());
    }

    PatternConeIniField(String key, String defaultValue, String section, AttributeType valueType) {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String getDefault() {
        return defaultValue;
    }
}
