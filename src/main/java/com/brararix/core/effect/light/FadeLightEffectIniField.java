/*
 * Declares the configuration keys of the fade light effect: the shared effect-name key, a skip
 * flag, and a color, a duration in milliseconds and an effect list for each of the out and in
 * sections. FadeLightEffect.loadParams looks up each value by these keys and uses the defaults
 * given here when a value is missing or blank.
 */
package com.brararix.core.effect.light;

import b.b.a.t.types.AttributeType;
import b.b.a.t.config.ConfigKey;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum FadeLightEffectIniField implements ConfigKey {
	TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),
	/**
	 * Defaults to the string "false", so by default an existing fade does not stop a new one from
	 * starting.
	 */
	SKIP_IF_FADE_EXISTS("is_skip_if_fading_already", Boolean.FALSE.toString(), "config", AttributeType.BOOLEAN),
	/**
	 * Colors are stored as hex strings and passed to Color.parse.
	 */
	FADE_OUT_COLOR("fade_out_color", "0x000000ff", "out", AttributeType.COLOR),
	/**
	 * The duration is held as the string "500" and parsed as a long by the effect.
	 */
	FADE_OUT_TIME("fade_out_duration_ms", "500", "out", AttributeType.LONG),
	FADE_OUT_EFFECTS("fade_out_effects_on_complete", "", "out", AttributeType.EFFECT_LIST_ORDERABLE),
	FADE_IN_COLOR("fade_in_color", "0x00000000", "in", AttributeType.COLOR),
	FADE_IN_TIME("fade_in_duration_ms", "500", "in", AttributeType.LONG),
	FADE_IN_EFFECTS("fade_in_effects_on_complete", "", "in", AttributeType.EFFECT_LIST_ORDERABLE),
	;

	private final String iniKey;
	private final String defaultValue;

	//WRAPPER TO STANDARD
	FadeLightEffectIniField(StandardTileEffectIniField standardTileEffectIniField) {
		// Passes the standard key's name, default, section and value type to the four-argument
		// constructor.
		this(standardTileEffectIniField.getKey(), standardTileEffectIniField.getDefault(), standardTileEffectIniField.getSection(), standardTileEffectIniField.getValueType());
	}

	/**
	 * Stores the key and default; getKey and getDefault return them as given.
	 */
	FadeLightEffectIniField(final String iniKey, final String defaultValue, final String section, final AttributeType valueType) {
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
