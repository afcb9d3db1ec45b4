/*
 * Shared flow for an attack in which the character on the start tile hits the character on the
 * point tile. Both characters must be found with the same createdAt, or nothing happens. A
 * subclass supplies the raw damage through calculateDamage. The session's combat calculator
 * returns the resisted part, and the remainder is taken from the target's life. The method then
 * writes combat-log messages, runs on-damage event scripts and shows floating damage text.
 */
package com.brararix.core.effect.damage;

import app.creature.CharacterDefinition;
import app.game.session.GameSession2;
import app.geometry.Tile;
import app.metrics.entry.CharacterStat;
import app.metrics.entry.RangedValue;
import app.metrics.filter.StatusEffect;
import app.util.log.Log2;
import app.vision.EventType;
import app.character.action.HitResult;
import entity.CharacterBase;
import messages.MessageQueue;
import messages.MessageType;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.DirectionalTileEffectDefinition;
import com.brararix.core.effect.base.NameOnlyTileEffectIniField;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.log.LogLib;

/**
 * This effect attempts to hit another entity.
 */
public abstract class DealCharacterDamageBase extends TileEffectBase<NameOnlyTileEffectIniField> implements DirectionalTileEffectDefinition<NameOnlyTileEffectIniField> {

	public DealCharacterDamageBase( String effectClazz, String guid ) {
		super( effectClazz, guid, EffectPerformType.DIRECTIONAL_TILE );
	}

	@Override
	public void applyDirectional( GameSession2<?> gameSession, Tile start, Tile point, long createdAt ) {

		CharacterBase source = findCharacterAt( gameSession, start, createdAt );
		if ( source == null ) return;

		CharacterBase target = findCharacterAt( gameSession, point, createdAt );
		if ( target == null ) return;

		// Combat-log messages are written only when either character is the player, or when LogLib
		// reports the point as nearby.
		boolean isLogIt = false;
		if ( source.isPlayer( ) || target.isPlayer( ) || LogLib.isNearby( gameSession, point, createdAt ) ) {
			isLogIt = true;
		}

		long damaged = 0L;
		// An immune target takes no damage and gets no events, but it still reaches the damage
		// text at the end with damaged left at 0.
		if ( target.getStatCalculator( ).hasMatch( StatusEffect.ENABLE_TAKE_NO_DAMAGE.getStatId( ) ) ) {
			if ( isLogIt ) {
				final MessageQueue messageQueue = MessageQueue.obtain( );
				messageQueue.post( gameSession.getNpcState( ).getCharacterRegistry( ).getCharacter( target.getOwnerName( ) ).getDisplayName( ), MessageType.NAME );
				messageQueue.post( "is immune", MessageType.NONE );

				gameSession.getLogState( ).appendMessage( messageQueue );
			}
		} else {
			double damage = calculateDamage( gameSession, source );

			// hit is the resisted part. The dealt amount is damage − hit, truncated to a long. For
			// example, 12.7 − 3.2 = 9.5 becomes 9.
			double hit = gameSession.getNpcState( ).getCombatCalculator( ).reduceDamage( target, HitResult.HIT, damage );

			CharacterDefinition entityType = gameSession.getNpcState( ).getCharacterRegistry( ).getCharacter( target.getOwnerName( ) );

			damaged = (long) ( damage - hit );
			if ( damaged > 0 ) {
				RangedValue targetLife = target.getStats( ).getTarget( CharacterStat.LIFE );

				// The step time and the pre-hit life value are recorded before the life is
				// reduced; they are recorded only when real damage lands.
				target.setStepTime( gameSession.getEphemeralStore( ).getTimeMs( ) );
				target.setRecoveryTime( targetLife.getValue( ) );

				RangedValue newLife = targetLife.subtract( damaged );
				target.getStats( ).putTarget( newLife );

				if ( target.isPlayer( ) ) {
					// Any hit that brings the player's life to 0 or below records this effect's
					// name as the killer.
					if ( newLife.getValue( ) <= 0 ) gameSession.getUpdateCycle( ).getPlayerUpdater( ).setKiller( this.getName( ) );
					gameSession.getChatState( ).refresh( );
				}

				Log2.info( target.getTypeName( ) + " hit for " + (int) damage + " resisted: " + (int) hit + " dealt: " + damaged );

				if ( isLogIt ) {

					final MessageQueue messageQueue = MessageQueue.obtain( );
					messageQueue.post( gameSession.getNpcState( ).getCharacterRegistry( ).getCharacter( source.getOwnerName( ) ).getDisplayName( ), MessageType.NAME );
					messageQueue.post( "hit", MessageType.NONE );
					messageQueue.post( entityType.getDisplayName( ), MessageType.NAME );
					messageQueue.post( "for", MessageType.NONE );
					messageQueue.post( String.valueOf( damaged ), MessageType.RESOURCE_LOSS );

					gameSession.getLogState( ).appendMessage( messageQueue );
				}

				final EventType eventType = EventType.ON_DAMAGE_TAKEN;
				// The script configured for the target's character type runs first, then the
				// target's own ON_DAMAGE_TAKEN events.
				final String scriptFile = entityType.getEventScript( eventType );
				if ( scriptFile != null ) {
					gameSession.getEffectState( ).runTileEffect( gameSession, scriptFile, point, point, createdAt );
				}

				target.runEvents( gameSession, eventType, point, point, createdAt );

			} else {

				// A result of zero or less is logged as a hit for "0" and fires no events.
				if ( isLogIt ) {

					final MessageQueue messageQueue = MessageQueue.obtain( );
					messageQueue.post( gameSession.getNpcState( ).getCharacterRegistry( ).getCharacter( source.getOwnerName( ) ).getDisplayName( ), MessageType.NAME );
					messageQueue.post( "hit", MessageType.NONE );
					messageQueue.post( entityType.getDisplayName( ), MessageType.NAME );
					messageQueue.post( "for", MessageType.NONE );
					messageQueue.post( "0", MessageType.RESOURCE_LOSS );

					gameSession.getLogState( ).appendMessage( messageQueue );
				}
			}
		}

		// Every path that finds both characters ends here, so immune targets and fully resisted
		// hits show damage text of 0.
		gameSession.getEphemeraState( ).showDamageText( target, HitResult.HIT, damaged );
	}

	/**
	 * Returns the raw damage from the attacking character, before the target's resistances are
	 * applied.
	 */
	protected abstract double calculateDamage( GameSession2<?> gameSession, CharacterBase source );
}
