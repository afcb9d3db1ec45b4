/*
 * Applies or removes a temporary set of damage modifiers on one character when the effect fires
 * along a direction. loadParams reads the configuration into the fields: a record key, add/remove
 * and reverse switches, level multipliers, and a flat amount and a multiplier for each of the
 * magic, melee and ranged damage types. applyDirectional finds the character on the start tile, or
 * on the point tile when reversed. A removing instance deletes the record stored under its key. An
 * adding instance builds a GameDataRegistry of scaled stats and stores it under that key, so add
 * and remove instances only pair up when both are configured with the same key.
 */
package com.brararix.core.effect.damage;

import app.util2.FloatRange;
import app.util2.LongRange;
import app.util2.ParseUtil;
import app.game.session.GameSession2;
import app.geometry.Tile;
import app.metrics.aggregate.GameDataRegistry;
import app.metrics.entry.CharacterStat;
import app.metrics.entry.CombatStat;
import app.metrics.entry.ScaledStat;
import app.util.log.Log2;
import entity.CharacterBase;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.DirectionalTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.Map;
import java.util.UUID;

import static com.brararix.core.effect.damage.DamageTempBoostEffectIniField.*;

/**
 * This effect adds or removes temporary damage modifiers on a character.
 */
public class DamageTempBoostEffect extends TileEffectBase<DamageTempBoostEffectIniField> implements DirectionalTileEffectDefinition<DamageTempBoostEffectIniField> {

	/**
	 * Key under which the modifier record is stored on and removed from the character's status
	 * effects.
	 */
	private String modifierKey;
	private boolean isAdd = true;
	/**
	 * When true, the character is looked up on the point tile instead of the start tile.
	 */
	private boolean isReversed = false;
	private float playerLevelMultiplier = 0f;
	private float hostLevelMultiplier = 0f;
	private double magicDamageMod;
	private float magicDamageMult = 1f;
	private double meleeDamageMod;
	private float meleeDamageMult = 1f;
	private double rangedDamageMod;
	private float rangedDamageMult = 1f;

	public DamageTempBoostEffect( ) {
		super( DamageTempBoostEffect.class.getSimpleName( ), "5e5159d5-1e0a-43c2-9e49-979b1dcd1536", EffectPerformType.DIRECTIONAL_TILE );
	}

	@Override
	public void loadParams( Map<String, String> iniParams ) {
		super.loadParams( iniParams );

		this.modifierKey = iniParams.get( MODIFIER_KEY.getKey( ) );
		// A missing or empty key becomes a random UUID, so each load without a configured key gets
		// a key that no other instance shares.
		if ( this.modifierKey == null || this.modifierKey.isEmpty( ) ) this.modifierKey = UUID.randomUUID( ).toString( );

		this.hostLevelMultiplier = ParseUtil.parseFloatWithFallback( iniParams.get( HOST_LEVEL_MULTIPLIER.getKey( ) ), HOST_LEVEL_MULTIPLIER.getDefault( ) );
		this.playerLevelMultiplier = ParseUtil.parseFloatWithFallback( iniParams.get( PLAYER_LEVEL_MULTIPLIER.getKey( ) ), PLAYER_LEVEL_MULTIPLIER.getDefault( ) );
		this.isAdd = ParseUtil.parseBooleanWithFallback( iniParams.get( IS_ADD.getKey( ) ), IS_ADD.getDefault( ) );
		this.isReversed = ParseUtil.parseBooleanWithFallback( iniParams.get( IS_REVERSED.getKey( ) ), IS_REVERSED.getDefault( ) );

		this.magicDamageMod = ParseUtil.parseDoubleWithFallback( iniParams.get( MAGIC_DAMAGE_MOD.getKey( ) ), MAGIC_DAMAGE_MOD.getDefault( ) );
		this.meleeDamageMod = ParseUtil.parseDoubleWithFallback( iniParams.get( MELEE_DAMAGE_MOD.getKey( ) ), MELEE_DAMAGE_MOD.getDefault( ) );
		this.rangedDamageMod = ParseUtil.parseDoubleWithFallback( iniParams.get( RANGED_DAMAGE_MOD.getKey( ) ), RANGED_DAMAGE_MOD.getDefault( ) );

		this.magicDamageMult = ParseUtil.parseFloatWithFallback( iniParams.get( MAGIC_DAMAGE_MULT.getKey( ) ), MAGIC_DAMAGE_MULT.getDefault( ) );
		this.meleeDamageMult = ParseUtil.parseFloatWithFallback( iniParams.get( MELEE_DAMAGE_MULT.getKey( ) ), MELEE_DAMAGE_MULT.getDefault( ) );
		this.rangedDamageMult = ParseUtil.parseFloatWithFallback( iniParams.get( RANGED_DAMAGE_MULT.getKey( ) ), RANGED_DAMAGE_MULT.getDefault( ) );
	}

	@Override
	public TileEffectDefinition<DamageTempBoostEffectIniField> copy( ) {
		// The copy is a fresh instance holding the field defaults, not this instance's settings,
		// so loadParams must run on it before use.
		return new DamageTempBoostEffect( );
	}

	@Override
	public void applyDirectional( GameSession2<?> gameSession, Tile start, Tile point, long createdAt ) {
		CharacterBase character = findCharacterAt( gameSession, isReversed ? point : start, createdAt );
		if ( character == null ) {
			Log2.info( "No character found" );
			return;
		}

		// A removing instance stops after the removal and never looks at the level or damage
		// settings.
		if ( !isAdd ) {
			character.getStatusEffects( ).removeLongEntry( this.modifierKey );
			return;
		}

		GameDataRegistry recordStore = new GameDataRegistry( );
		// levelCount adds the player's level times the player multiplier to the host character's
		// level times the host multiplier. A multiplier of zero or below contributes nothing,
		// because each term is added only when its multiplier is positive.
		float levelCount = 0;

		if ( playerLevelMultiplier > 0 ) {
			levelCount += playerLevelMultiplier * gameSession.getItemState( ).getPlayerEntity( ).getStatCalculator( ).sumCountFor( CharacterStat.LEVEL );
		}

		if ( hostLevelMultiplier > 0 ) {
			levelCount += hostLevelMultiplier * character.getStatCalculator( ).sumCountFor( CharacterStat.LEVEL );
		}

		// A stat is written only when its flat amount is non-zero or its multiplier differs from
		// 1. The flat value is mod × (1 + levelCount). For example, mod 5 with a host multiplier
		// of 0.5 on a level-10 character gives levelCount 5 and a value of 5 + 25 = 30. With mod 0
		// the level never adds anything, even when the multiplier applies.
		if ( this.magicDamageMod != 0 || this.magicDamageMult != 1 ) {
			recordStore.putControl( new ScaledStat( CombatStat.NORMAL_MAGIC_DEALING, this.magicDamageMod + ( levelCount * this.magicDamageMod ), new LongRange( 0, 0 ), new FloatRange( this.magicDamageMult, this.magicDamageMult ) ) );
		}

		if ( this.meleeDamageMod != 0 || this.meleeDamageMult != 1 ) {
			recordStore.putControl( new ScaledStat( CombatStat.NORMAL_MELEE_DAMAGE, this.meleeDamageMod + ( levelCount * this.meleeDamageMod ), new LongRange( 0, 0 ), new FloatRange( this.meleeDamageMult, this.meleeDamageMult ) ) );
		}

		if ( this.rangedDamageMod != 0 || this.rangedDamageMult != 1 ) {
			recordStore.putControl( new ScaledStat( CombatStat.NORMAL_RANGED_DEALING, this.rangedDamageMod + ( levelCount * this.rangedDamageMod ), new LongRange( 0, 0 ), new FloatRange( this.rangedDamageMult, this.rangedDamageMult ) ) );
		}

		Log2.info( "Adding mod stats for " + this.modifierKey );
		// The record is stored even when no stat qualified, which leaves an empty registry under
		// the key.
		character.getStatusEffects( ).putLongEntry( this.modifierKey, recordStore );
	}
}
