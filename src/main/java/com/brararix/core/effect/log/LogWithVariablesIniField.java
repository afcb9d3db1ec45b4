/*
 * Config keys for LogWithVariablesEffect: the shared tile effect name, the log template, the
 * system echo flag and four boolean filters. The echo flag and the filters each have false as
 * default text, and each constant keeps only its key and default text.
 */
package com.brararix.core.effect.log;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum LogWithVariablesIniField implements ConfigKey {

    TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),

    /**
     * The template whose space-separated words may be LogVariable prefixes such as %cs and %ct.
     * Its default is empty text, with which the effect posts nothing.
     */
    LOG_TEXT("log_text", "", "config", AttributeType.STRING_CLEAN),
    IS_ECHO("is_echo_to_system", "false", "config", AttributeType.BOOLEAN),
    IS_ONLY_RUN_IF_PLAYER_SOURCE("is_only_run_if_player_source", "false", "config", AttributeType.BOOLEAN),
    IS_ONLY_RUN_IF_PLAYER_TARGET("is_only_run_if_player_target", "false", "config", AttributeType.BOOLEAN),

    IS_ONLY_LOG_IF_VISIBLE("is_only_log_if_visible", "false", "config", AttributeType.BOOLEAN),
    IS_ONLY_LOG_IF_NEARBY("is_only_log_if_nearby", "false", "config", AttributeType.BOOLEAN),


    ;

    private final String key;
    private final String defaultText;

    LogWithVariablesIniField(StandardTileEffectIniField tileEffectType)
    {
        this(tileEffectType.getKey(), tileEffectType.getDefault(), tileEffectType.getSection(), tileEffectType.getValueType());
    }

    LogWithVariablesIniField(String key, String defaultText, String section, AttributeType attributeType)
    {
        this.key = key;
        this.defaultText = defaultText;
    }

    @Override
    public String getKey() {
        return this.key;
    }

    @Override
    public String getDefault() {
        return this.defaultText;
    }
}
