/*
 * Names the ini keys for CharacterCancelActionEffect: the standard effect name plus two boolean
 * flags in the "config" section, whose string defaults loadParams falls back to when a key is
 * absent.
 */
package com.brararix.core.effect.character;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.effect.base.StandardTileEffectIniField;

/** The list of parameters read from an ini file for any CharacterCancelActionEffect. */
public enum CharacterCancelActionIniField
	implements ConfigKey
{
	TILE_EFFECT_NAME(
		StandardTileEffectIniField.TILE_EFFECT_NAME),
	
	IS_PLAYER_ONLY(
		"is_only_run_on_player",
		"false",
		"config",
		AttributeType.BOOLEAN),
	
	IS_HARD_CANCEL(
		"is_hard_cancel",
		"true",
		"config",
		AttributeType.BOOLEAN);
	
	private final String iniKey;
	private final String defaultValue;
	
	/**
	 * Copies key and default from the standard field; section and value type are passed on, but
	 * the four-argument constructor stores only key and default.
	 */
	private CharacterCancelActionIniField(final StandardTileEffectIniField standardParam)
	{
		this(standardParam.getKey(), standardParam.getDefault(), standardParam.getSection(), standardParam.getValueType());
	}
	
	private CharacterCancelActionIniField(
		final String iniKey,
		final String defaultValue,
		final String sectionKey,
		final AttributeType valueType)
	{
		
		this.iniKey = iniKey;
		this.defaultValue = defaultValue;
	}
	
	@Override
	public String getKey()
	{
		return iniKey;
	}
	
	@Override
	public String getDefault()
	{
		return defaultValue;
	}
}
