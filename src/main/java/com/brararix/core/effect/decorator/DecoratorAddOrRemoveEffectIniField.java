package com.brararix.core.effect.decorator;

import engine.core.app.ini.type.IniValueType;
import engine.core.app.ini.field.IniField;

import com.brararix.core.effect.base.StandardTileEffectIniField;

/**
 * Config keys for the decorator add or remove effect.
 */
public enum DecoratorAddOrRemoveEffectIniField implements IniField {

	TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),

	DECORATOR_GUID("decorator_name", "", "config", IniValueType.DECORATOR_DEFINITION),
	IS_ADD("is_add_decorator", "true", "config", IniValueType.BOOLEAN);

	private final String key;
	private final String defaultValue;

	/**
	 * Copies the key and default from the shared field, so every effect reads its name from the
	 * same key.
	 */
	DecoratorAddOrRemoveEffectIniField(StandardTileEffectIniField iniField) {
		this(iniField.getKey(), iniField.getDefault(), iniField.getSection(), iniField.getValueType());
	}

	DecoratorAddOrRemoveEffectIniField(String key, String defaultValue, String section, IniValueType type) {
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
