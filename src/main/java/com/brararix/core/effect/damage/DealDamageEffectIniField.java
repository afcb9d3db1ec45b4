/*
 * Lists the configuration keys and string defaults that DealDamageEffect reads. Only the key and
 * the default are kept from each constant.
 */
package com.brararix.core.effect.damage;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum DealDamageEffectIniField implements ConfigKey {
	TILE_EFFECT_NAME ( StandardTileEffectIniField.TILE_EFFECT_NAME ),

	/**
	 * With the defaults of "0" and "1", an unconfigured effect rolls 0 or 1 damage.
	 */
	MIN_AMOUNT ( "min_amount", "0", "damage", AttributeType.LONG ),
	MAX_AMOUNT ( "max_amount", "1", "damage", AttributeType.LONG ),
	PER_LEVEL_MULT ( "per_level_mult", "0", "damage", AttributeType.PERCENT ),
	IS_IGNORE_RESISTS ( "is_ignore_resists", "false", "damage", AttributeType.BOOLEAN ),
	/**
	 * The stored key "source_name_in_log" differs from the constant name; an empty value adds no
	 * source to the log line.
	 */
	LOG_DAMAGE_NAME ( "source_name_in_log", "", "damage", AttributeType.STRING_CLEAN ),
	/**
	 * The empty default leaves the immunity-flag check switched off.
	 */
	NO_DAMAGE_FLAG ( "no_damage_with_flag", "", "immune", AttributeType.CHARACTER_FLAG_WITH_CUSTOM );

	private final String key;
	private final String defaultValue;

	DealDamageEffectIniField( StandardTileEffectIniField field ) {
		this( field.getKey( ), field.getDefault( ), field.getSection( ), field.getValueType( ) );
	}

	/**
	 * The section and type arguments are accepted but not stored.
	 */
	DealDamageEffectIniField( String key, String defaultValue, String section, AttributeType type ) {
		this.key = key;
		this.defaultValue = defaultValue;
	}

	@Override
	public String getKey( ) {
		return this.key;
	}

	@Override
	public String getDefault( ) {
		return this.defaultValue;
	}
}
