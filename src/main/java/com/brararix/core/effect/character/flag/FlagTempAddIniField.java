/*
 * Configuration keys read by FlagTempAddEffect: the modifier key, the add and reverse switches,
 * and the flag resource. TILE_EFFECT_NAME reuses the shared standard field's values. The
 * constructors store only the key and default text and drop the section and value type.
 */
package com.brararix.core.effect.character.flag;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum FlagTempAddIniField implements ConfigKey {

    TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),

    /**
     * With this empty default, loadParams falls into the branch that generates a random key.
     */
    MODIFIER_KEY("modifier_key", "", "config", AttributeType.STRING),
    /**
     * The key string here is "is_add_effect", unlike the "is_add" used by the add and remove
     * effect.
     */
    IS_ADD("is_add_effect", "true", "config", AttributeType.BOOLEAN),
    /**
     * The default false selects the character on the source tile.
     */
    IS_REVERSED("is_reversed", "false", "config", AttributeType.BOOLEAN),
    /**
     * This is the only field placed in the "resource" section; it names the flag to store.
     */
    RESOURCE("resource", "", "resource", AttributeType.CHARACTER_FLAG_WITH_CUSTOM),
    ;

    private final String key;
    private final String defaultValue;

    FlagTempAddIniField(StandardTileEffectIniField template) {
        this(template.getKey(), template.getDefault(), template.getSection(), template.getValueType());
    }

    FlagTempAddIniField(String key, String defaultValue, String section, AttributeType valueType) {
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
