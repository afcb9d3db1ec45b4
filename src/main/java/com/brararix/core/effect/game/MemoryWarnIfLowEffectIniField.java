/*
 * Lists the config keys MemoryWarnIfLowEffect reads, with their defaults: the shared tile effect
 * name, a threshold of 20, the multi-line warning text and the two button labels.
 */
package com.brararix.core.effect.game;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum MemoryWarnIfLowEffectIniField implements ConfigKey {
    TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),
    /**
     * The default is kept as the string "20" and is parsed to a long when the effect loads its
     * params.
     */
    MEMORY_THRESHOLD_MB("memory_threshold_mb", "20", "config", AttributeType.INTEGER),
    WARNING_TEXT("warning_text", "Memory is low",
            "config", AttributeType.STRING_CLEAN_MULTI_LINE),
    YES_TEXT("button_text_yes", "Play Anyway", "config", AttributeType.STRING_CLEAN),
    NO_TEXT("button_text_no", "Quit", "config", AttributeType.STRING_CLEAN)
    ;

    private final String key;
    private final String defaultValue;

    /**
     * Passes on the key, default, section and type of the shared field, though only the key and
     * the default are stored.
     */
    MemoryWarnIfLowEffectIniField(StandardTileEffectIniField manual) {
        this(manual.getKey(), manual.getDefault(), manual.getSection(), manual.getValueType());
    }

    MemoryWarnIfLowEffectIniField(String key, String defaultValue, String section, AttributeType valueType) {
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
