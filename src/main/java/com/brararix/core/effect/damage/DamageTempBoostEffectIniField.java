/*
 * Lists the configuration keys and their string defaults that DamageTempBoostEffect reads through
 * getKey and getDefault.
 */
package com.brararix.core.effect.damage;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.effect.base.StandardTileEffectIniField;

/**
 * Each constant also passes a section and an attribute type to the constructor, but the
 * constructor keeps only the key and the default.
 */
public enum DamageTempBoostEffectIniField implements ConfigKey {
	/**
	 * Reuses the key and default of the shared tile-effect name field.
	 */
	TILE_EFFECT_NAME ( StandardTileEffectIniField.TILE_EFFECT_NAME ),

	/**
	 * The empty default makes the effect generate a random key each time it loads.
	 */
	MODIFIER_KEY ( "modifier_key", "", "config", AttributeType.STRING ),

	IS_ADD ( "is_add", "true", "config", AttributeType.BOOLEAN ),
	IS_REVERSED ( "is_reversed", "false", "config", AttributeType.BOOLEAN ),

	/**
	 * A default of "0" turns off level scaling, since only positive multipliers are applied.
	 */
	PLAYER_LEVEL_MULTIPLIER ( "player_level_multiplier", "0", "level", AttributeType.PERCENT ),
	HOST_LEVEL_MULTIPLIER ( "host_level_multiplier", "0", "level", AttributeType.PERCENT ),

	MAGIC_DAMAGE_MOD ( "magic_damage_mod", "0", "magic", AttributeType.DOUBLE ),
	/**
	 * A default of "1.0" together with a flat default of "0" means no stat entry is written for
	 * that damage type.
	 */
	MAGIC_DAMAGE_MULT ( "magic_damage_mult", "1.0", "magic", AttributeType.PERCENT ),

	MELEE_DAMAGE_MOD ( "melee_damage_mod", "0", "melee", AttributeType.DOUBLE ),
	MELEE_DAMAGE_MULT ( "melee_damage_mult", "1.0", "melee", AttributeType.PERCENT ),

	RANGED_DAMAGE_MOD ( "ranged_damage_mod", "0", "ranged", AttributeType.DOUBLE ),
	RANGED_DAMAGE_MULT ( "ranged_damage_mult", "1.0", "ranged", AttributeType.PERCENT );

	private final String key;
	private final String defaultValue;

	DamageTempBoostEffectIniField( StandardTileEffectIniField field ) {
		this( field.getKey( ), field.getDefault( ), field.getSection( ), field.getValueType( ) );
	}

	DamageTempBoostEffectIniField( String key, String defaultValue, String section, AttributeType type ) {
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
