/*
 * Lists the config keys ReleaseConditionalEffect reads: the shared tile effect name, and four list
 * fields holding the effects and the events for the release case and the not-release case, all
 * defaulting to empty.
 */
package com.brararix.core.effect.game;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum ReleaseConditionalIniField implements ConfigKey {
    TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),
    /**
     * The section names group the fields as "if release" and "if not release", but the constructor
     * does not store the section or the type.
     */
    EFFECTS_IF_RELEASE("release_effects", "", "if release", AttributeType.EFFECT_LIST_ORDERABLE),
    EFFECTS_IF_NOT_RELEASE("not_release_effects", "", "if not release", AttributeType.EFFECT_LIST_ORDERABLE),
    EVENTS_IF_RELEASE("release_events", "", "if release", AttributeType.EVENT_LIST),
    EVENTS_IF_NOT_RELEASE("not_release_events", "", "if not release", AttributeType.EVENT_LIST)
    ;

    private final String key;
    private final String defaultValue;

    ReleaseConditionalIniField(StandardTileEffectIniField manual) {
        this(manual.getKey(), manual.getDefault(), manual.getSection(), manual.getValueType());
    }

    ReleaseConditionalIniField(String key, String defaultValue, String section, AttributeType valueType) {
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
