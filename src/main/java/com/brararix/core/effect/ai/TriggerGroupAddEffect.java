/*
 * Queues a trigger group on the session's AI state when the effect is applied between two tiles.
 * loadParams reads the group name and the reversed flag from the config map, and applyDirectional
 * uses them afterwards, so params must be loaded before applying.
 */
package com.brararix.core.effect.ai;

import app.geometry.Tile;
import app.game.session.GameSession2;
import app.util2.ParseUtil;

import com.brararix.core.ai.AiState;
import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.DirectionalTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.Map;

/**
 * Queue a trigger group on the AI state between the source and target tiles, with the tiles swapped when reversed.
 */
public class TriggerGroupAddEffect extends TileEffectBase<TriggerGroupAddIniField> implements DirectionalTileEffectDefinition<TriggerGroupAddIniField>
{
	/**
	 * Group name from the trigger_group key, read without a default, so it is null when the key is
	 * absent.
	 */
	private String triggerGroup;
	private boolean reversed;
	
	// ------------------------------------
	// constructors
	// ------------------------------------
	public TriggerGroupAddEffect()
	{
		super(TriggerGroupAddEffect.class.getSimpleName(), "3a73df41-314b-453f-84d8-ac2c5dc7b5c0", EffectPerformType.DIRECTIONAL_TILE);
	}
	
	// ------------------------------------
	// base functions
	// ------------------------------------
	@Override
	public void loadParams(Map<String, String> params)
	{
		super.loadParams(params);
		
		this.triggerGroup = params.get(TriggerGroupAddIniField.TRIGGER_GROUP.getKey());
		// The enum default "false" is given as the fallback for the flag.
		this.reversed = ParseUtil.parseBooleanWithFallback(params.get(TriggerGroupAddIniField.IS_REVERSED.getKey()), TriggerGroupAddIniField.IS_REVERSED.getDefault());
	}
	
	@Override
	public TileEffectDefinition<TriggerGroupAddIniField> copy()
	{
		// Returns a fresh instance whose fields stay unset until loadParams runs on it.
		return new TriggerGroupAddEffect();
	}
	
	// ------------------------------------
	// effects
	// ------------------------------------
	@Override
	public void applyDirectional(final GameSession2<?> session, final Tile source, final Tile target, final long depth)
	{
		final AiState aiState = session.getAiState();
		// Example: with reversed true, source A and target B queue the group with creature start B
		// and platform start A.
		final Tile creatureStart = (reversed ? target : source);
		final Tile platformStart = (reversed ? source : target);
		aiState.queueTriggerGroup(session, triggerGroup, creatureStart, platformStart, depth);
	}
}
