/*
 * Configuration keys read by FlagCheckExistsEffect: which tile to check, the flag, and four name
 * lists grouped into "flag found" and "flag missing" sections. TILE_EFFECT_NAME reuses the shared
 * standard field's values. Only the key and default are stored; the section and value type are
 * accepted but not kept.
 */
package com.brararix.core.effect.character.flag;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum FlagCheckExistsEffectIniField implements ConfigKey {

    TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),

    /**
     * loadParams uses a literal false instead of reading this default, and both give the same
     * result.
     */
    IS_CHECK_TARGET("is_check_target", "false", "config", AttributeType.BOOLEAN),
    /**
     * loadParams reads this key without a fallback, so this default is not applied.
     */
    FLAG_NAME("flag", "enable_ignore_clicks", "config", AttributeType.CHARACTER_FLAG_WITH_CUSTOM),

    /**
     * The key strings differ from one another only in the "NOT" part, written in upper case.
     */
    EVENTS_FLAG_FOUND("event_flag_found", "", "flag found", AttributeType.EVENT_LIST),
    EVENTS_FLAG_NOT_FOUND("event_flag_NOT_found", "", "flag missing", AttributeType.EVENT_LIST),

    /**
     * Order matters for these lists, because applyDirectional runs their effects one after another
     * in list order.
     */
    EFFECTS_FLAG_FOUND("effect_flag_found", "", "flag found", AttributeType.EFFECT_LIST_ORDERABLE),
    EFFECTS_FLAG_NOT_FOUND("effect_flag_NOT_found", "", "flag missing", AttributeType.EFFECT_LIST_ORDERABLE),
    ;

    private final String key;
    private final String defaultValue;

    FlagCheckExistsEffectIniField(StandardTileEffectIniField template) {
        this(template.getKey(), template.getDefault(), template.getSection(), template.getValueType());
    }

    FlagCheckExistsEffectIniField(String key, String defaultValue, String section, AttributeType valueType) {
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
