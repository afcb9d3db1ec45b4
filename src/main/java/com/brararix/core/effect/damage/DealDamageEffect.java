/*
 * Damages the character on a single tile, which is either an NPC or, when no NPC is there, the
 * player. loadParams stores an ordered min/max range, a per-level scaling fraction, a flag to
 * ignore resistances, an optional source name for the log, and an optional flag that grants
 * immunity. applySingle skips flagged characters entirely. Otherwise it rolls damage in the range
 * and scales it by the player's level. Unless resistances are ignored, it subtracts the resisted
 * part, then lowers the target's life, logs the hit, runs the on-damage events and shows the
 * damage text.
 */
package com.brararix.core.effect.damage;

import app.util2.ParseUtil;
import app.game.session.GameSession2;
import app.geometry.Tile;
import app.metrics.aggregate.MetricAggregator;
import app.metrics.entry.CharacterStat;
import app.metrics.entry.RangedValue;
import app.metrics.filter.SimpleStatId;
import app.metrics.filter.StatusEffect;
import app.stat.base.StatId;
import app.character.action.HitResult;
import app.creature.CharacterDefinition;
import app.util.log.Log2;
import app.vision.EventType;
import entity.CharacterBase;
import messages.MessageQueue;
import messages.MessageType;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.SingleTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;
import com.brararix.core.effect.log.LogLib;

import java.util.Map;

import static com.brararix.core.effect.damage.DealDamageEffectIniField.*;

/**
 * This effect deals damage to the character on a tile.
 */
public class DealDamageEffect extends TileEffectBase<DealDamageEffectIniField> implements SingleTileEffectDefinition<DealDamageEffectIniField> {

	/**
	 * loadParams always leaves minAmount at or below maxAmount.
	 */
	private long minAmount;
	private long maxAmount;
	/**
	 * Fraction of the rolled damage added once for each player level.
	 */
	private float perLevelMult;
	private boolean isIgnoreResists;
	private String logDamageName;
	/**
	 * Name of a status effect or custom flag whose carriers are skipped by this effect.
	 */
	private String noDamageFlag;

	public DealDamageEffect( ) {
		super( DealDamageEffect.class.getSimpleName( ), "c7a23cf2-2058-4da6-91aa-5bbf8b4a3215", EffectPerformType.SINGLE_TILE );
	}

	@Override
	public void loadParams( Map<String, String> iniParams ) {
		super.loadParams( iniParams );

		long value1 = ParseUtil.parseLongWithFallback( iniParams.get( MIN_AMOUNT.getKey( ) ), MIN_AMOUNT.getDefault( ) );
		long value2 = ParseUtil.parseLongWithFallback( iniParams.get( MAX_AMOUNT.getKey( ) ), MAX_AMOUNT.getDefault( ) );

		// The two bounds are swapped when given in reverse. For example, min 10 and max 4 load as
		// 4..10; equal values give a fixed amount.
		if ( value1 < value2 ) {
			this.minAmount = value1;
			this.maxAmount = value2;
		} else {
			this.minAmount = value2;
			this.maxAmount = value1;
		}

		// A missing or unparseable value gives 0, which disables level scaling.
		this.perLevelMult = ParseUtil.parseFloatOrDefault( iniParams.get( PER_LEVEL_MULT.getKey( ) ), 0f );
		this.isIgnoreResists = ParseUtil.parseBooleanWithFallback( iniParams.get( IS_IGNORE_RESISTS.getKey( ) ), IS_IGNORE_RESISTS.getDefault( ) );

		this.logDamageName = iniParams.get( LOG_DAMAGE_NAME.getKey( ) );
		this.noDamageFlag = iniParams.get( NO_DAMAGE_FLAG.getKey( ) );
	}

	@Override
	public TileEffectDefinition<DealDamageEffectIniField> copy( ) {
		return new DealDamageEffect( );
	}

	@Override
	public void applySingle( GameSession2<?> gameSession, Tile point, long createdAt ) {

		CharacterBase target = gameSession.getNpcState( ).getNpcAt( point, createdAt );
		// The player becomes the target only when no NPC is on the tile and the player's location
		// and createdAt both match.
		if ( target == null && gameSession.getItemState( ).getPlayerEntity( ).getLocation( ).equals( point ) && gameSession.getItemState( ).getPlayerEntity( ).getCreatedAt( ) == createdAt ) {
			target = gameSession.getItemState( ).getPlayerEntity( );
		}

		if ( target == null ) return;

		boolean isLogIt = false;
		if ( target.isPlayer( ) || LogLib.isNearby( gameSession, point, createdAt ) ) {
			isLogIt = true;
		}

		MetricAggregator calculator = target.getStatCalculator( );

		// characters carrying the configured flag take no damage from this effect
		if ( this.noDamageFlag != null && !this.noDamageFlag.isEmpty( ) ) {
			StatusEffect flagEffect = StatusEffect.fromKey( this.noDamageFlag );
			// A known StatusEffect key is checked by its stat id; any other text is checked as a
			// custom id in the default category. A match returns before any log message or damage
			// text.
			if ( calculator.hasMatch( flagEffect == null ? new SimpleStatId( this.noDamageFlag, StatId.defaultCategory( ) ) : flagEffect.getStatId( ) ) ) return;
		}

		final CharacterDefinition entityType = gameSession.getNpcState( ).getCharacterRegistry( ).getCharacter( target.getOwnerName( ) );
		long amount = 0;

		if ( calculator.hasMatch( StatusEffect.ENABLE_TAKE_NO_DAMAGE.getStatId( ) ) ) {
			if ( isLogIt ) {
				final MessageQueue messageQueue = MessageQueue.obtain( );
				messageQueue.post( entityType.getDisplayName( ), MessageType.NAME );
				messageQueue.post( "is immune", MessageType.NONE );

				gameSession.getLogState( ).appendMessage( messageQueue );
			}
		} else {

			// nextInt(max − min + 1) yields 0..max − min, so the damage covers the whole range
			// inclusive. For example, 4..10 calls nextInt(7) and gives 4 to 10. The span is cast
			// to int.
			long damage = this.minAmount;
			if ( damage != this.maxAmount ) {
				damage += gameSession.getWorldRandom( ).getGameRandom( ).nextInt( (int) ( this.maxAmount - this.minAmount ) + 1 );
			}

			// Scaling always uses the player's level, even when the target is an NPC. For example,
			// damage 10 at level 5 with a fraction of 0.1 gives 10 + 10 × 5 × 0.1 = 15.
			amount = (long) ( damage + ( ( damage ) * ( gameSession.getItemState( ).getPlayerEntity( ).getStatCalculator( ).sumCountFor( CharacterStat.LEVEL ) ) * this.perLevelMult ) );

			double hit = 0;
			if ( amount > 0 ) {
				if ( !this.isIgnoreResists ) {
					hit = gameSession.getNpcState( ).getCombatCalculator( ).reduceDamage( target, HitResult.HIT, (double) amount );

					// The compound subtraction truncates back to a long. For example, 15 − 3.6
					// gives 11.
					amount -= hit;
				} else {
					if ( target.getStatCalculator( ).hasMatch( StatusEffect.ENABLE_TAKE_NO_DAMAGE.getStatId( ) ) ) {
						amount = 0;
					}
				}
			}

			if ( amount > 0 ) {
				RangedValue targetLife = target.getStats( ).getTarget( CharacterStat.LIFE );

				target.setStepTime( gameSession.getEphemeralStore( ).getTimeMs( ) );
				// The pre-hit life value is recorded before the reduction, matching the order used
				// in DealCharacterDamageBase.
				target.setRecoveryTime( targetLife.getValue( ) );

				RangedValue newLife = targetLife.subtract( amount );
				target.getStats( ).putTarget( newLife );

				// Player hits refresh the chat view and report a death at zero or lower life;
				// other targets refresh the highlight list instead.
				if ( target.isPlayer( ) ) {
					if ( newLife.getValue( ) <= 0 ) gameSession.getUpdateCycle( ).getPlayerUpdater( ).setKiller( this.getName( ) );
					gameSession.getChatState( ).refresh( );
				} else {
					gameSession.getChatState( ).getHighlightMenu( ).updateArrows( gameSession );
				}

				Log2.info( target.getTypeName( ) + " took " + amount + ( this.isIgnoreResists ? ( " resisted: " + (int) hit + " of " + (int) ( (double) amount + (double) hit ) ) : "" ) );

				if ( isLogIt ) {
					final MessageQueue messageQueue = MessageQueue.obtain( );
					messageQueue.post( entityType.getDisplayName( ), MessageType.NAME );
					messageQueue.post( "takes", MessageType.NONE );
					messageQueue.post( String.valueOf( amount ), MessageType.RESOURCE_LOSS );

					// When a source name is configured, the log line ends with "from <name>".
					if ( this.logDamageName != null && !this.logDamageName.isEmpty( ) ) {
						messageQueue.post( "from", MessageType.NONE );
						messageQueue.post( this.logDamageName, MessageType.NAME );
					}

					gameSession.getLogState( ).appendMessage( messageQueue );
				}

				final EventType eventType = EventType.ON_DAMAGE_TAKEN;
				// The character type's ON_DAMAGE_TAKEN script runs before the target's own events,
				// and both run only when damage landed.
				final String scriptFile = entityType.getEventScript( eventType );
				if ( scriptFile != null ) {
					gameSession.getEffectState( ).runTileEffect( gameSession, scriptFile, point, point, createdAt );
				}

				target.runEvents( gameSession, eventType, point, point, createdAt );

			} else if ( isLogIt ) {

				final MessageQueue messageQueue = MessageQueue.obtain( );
				messageQueue.post( entityType.getDisplayName( ), MessageType.NAME );
				messageQueue.post( "takes", MessageType.NONE );
				messageQueue.post( "0", MessageType.RESOURCE_LOSS );

				if ( this.logDamageName != null && !this.logDamageName.isEmpty( ) ) {
					messageQueue.post( "from", MessageType.NONE );
					messageQueue.post( this.logDamageName, MessageType.NAME );
				}

				gameSession.getLogState( ).appendMessage( messageQueue );
			}
		}

		// Reached by every path past the flag check; immune or fully resisted targets show the
		// final amount, which is 0 when immune.
		gameSession.getEphemeraState( ).showDamageText( target, HitResult.HIT, amount );
	}
}
