package com.brararix.core.effect.decorator;

import engine.core.app.ini.type.IniValueType;
import engine.core.app.ini.field.IniField;

import com.brararix.core.effect.base.StandardTileEffectIniField;

/**
 * Holds only the shared effect-name field, since destroying takes no other settings. Its key and
 * default come from StandardTileEffectIniField.
 */
public enum DecoratorDestroyEffectIniField implements IniField {

    TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME);

    private final String key;
    private final String defaultValue;

    DecoratorDestroyEffectIniField(StandardTileEffectIniField iniField) {
        this(iniField.getKey(), iniField.getDefault(), iniField.getSection(), iniField.getValueType());
    }

    DecoratorDestroyEffectIniField(String key, String defaultValue, String section, IniValueType type) {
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
