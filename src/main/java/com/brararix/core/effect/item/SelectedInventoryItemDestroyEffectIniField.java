/*
 * Declares the configuration keys for the selected-item destroy effect, which has only the shared
 * effect-name key copied from the standard set.
 */
package com.brararix.core.effect.item;

import b.b.a.t.types.AttributeType;
import b.b.a.t.config.ConfigKey;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum SelectedInventoryItemDestroyEffectIniField implements ConfigKey {
	TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),
	;

	private final String iniKey;
	private final String defaultValue;

	//WRAPPER TO STANDARD
	SelectedInventoryItemDestroyEffectIniField(StandardTileEffectIniField standardTileEffectIniField) {
		// Passes the standard key's name, default, section and value type to the four-argument
		// constructor.
		this(standardTileEffectIniField.getKey(), standardTileEffectIniField.getDefault(), standardTileEffectIniField.getSection(), standardTileEffectIniField.getValueType());
	}

	/**
	 * Stores only the key and default; getKey and getDefault return exactly these values.
	 */
	SelectedInventoryItemDestroyEffectIniField(final String iniKey, final String defaultValue, final String section, final AttributeType valueType) {
		this.iniKey = iniKey;
		this.defaultValue = defaultValue;
	}

	@Override
	public String getKey() {
		return this.iniKey;
	}

	@Override
	public String getDefault() {
		return this.defaultValue;
	}
}
