package com.brararix.core.effect.decorator;

import engine.core.app.ini.type.IniValueType;
import engine.core.app.ini.field.IniField;

import com.brararix.core.effect.base.StandardTileEffectIniField;

/**
 * Config keys for DecoratorFindAndRunEffect. By default it runs on one random matching tile, reads
 * from the calling source tile and passes that tile as the source.
 */
public enum DecoratorFindAndRunIniField implements IniField {

	TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),

	DECORATOR_GUID("find_decorator", "", "decorator", IniValueType.DECORATOR_DEFINITION),
	IS_RUN_ON_SINGLE("is_run_on_single", "true", "decorator", IniValueType.BOOLEAN),
	/**
	 * Used only when is_run_on_single is false.
	 */
	IS_RANDOM("is_random_iteration", "false", "decorator", IniValueType.BOOLEAN),
	EFFECTS("effects", "", "effects and events", IniValueType.EFFECT_LIST_ORDERABLE),
	EVENTS("events", "", "effects and events", IniValueType.EVENT_LIST),

	IS_REVERSED("is_reversed", "false", "direction", IniValueType.BOOLEAN),
	IS_USE_CALLING_SOURCE("is_use_calling_source", "true", "direction", IniValueType.BOOLEAN)
	;

	private final String key;
	private final String defaultValue;

	DecoratorFindAndRunIniField(StandardTileEffectIniField iniField) {
		this(iniField.getKey(), iniField.getDefault(), iniField.getSection(), iniField.getValueType());
	}

	DecoratorFindAndRunIniField(String key, String defaultValue, String section, IniValueType type) {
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
