/*
 * Removes one specific npc from a tile when a directional effect fires, so loadParams must run
 * first to set the guid to match, the optional log text and the choice of tile. applyDirectional
 * finds the occupant, checks its owner name, removes it from its stored chunk and marks that chunk
 * dirty. It then drops the npc from the session's active npc list, refreshing the highlight menu
 * only when an entry was removed, and may post a log line.
 */
package com.brararix.core.effect.npc;

import app.util2.ParseUtil;
import app.util.math.CoordinateUtil;
import app.game.session.GameSession2;
import app.geometry.Tile;
import app.geometry.GridPoint;
import app.util.log.Log2;
import app.creature.CharacterDefinition;
import entity.CharacterBase;
import messages.MessageQueue;
import messages.MessageType;
import npc.ScriptedNpc;
import world.npc.NpcChunk;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.DirectionalTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.List;
import java.util.Map;

import static com.brararix.core.effect.npc.NpcRemoveIniField.*;

public class NpcRemoveEffect extends TileEffectBase<NpcRemoveIniField> implements DirectionalTileEffectDefinition<NpcRemoveIniField> {

	/**
	 * Compared with getOwnerName() twice: once for the occupant found on the tile and once for the
	 * npc stored in the chunk slot.
	 */
	private String npcToRemove;
	private boolean isRunInTarget;
	/**
	 * Posted after the npc's display name; null or empty skips logging.
	 */
	private String textForLog;

	public NpcRemoveEffect() {
		super(NpcRemoveEffect.class.getSimpleName(), "983e8054-ecb5-4b80-8ef6-fb97db778b7f",
				EffectPerformType.DIRECTIONAL_TILE);
	}

	@Override
	public void loadParams(Map<String, String> ini) {
		super.loadParams(ini);
		npcToRemove = ini.get(NPC_TO_REMOVE.getKey());
		textForLog = ini.get(TEXT_FOR_LOG.getKey());
		// With the enum default "false", the effect works on the origin tile unless the config
		// says otherwise.
		isRunInTarget = ParseUtil.parseBooleanWithFallback(ini.get(IS_RUN_IN_TARGET.getKey()),
				IS_RUN_IN_TARGET.getDefault());
	}

	@Override
	public TileEffectDefinition<NpcRemoveIniField> copy() {
		// Returns a fresh instance; the values read by loadParams are not carried over by this
		// method.
		return new NpcRemoveEffect();
	}

	/**
	 * Checks the tile and removes the npc if it's the specific one we're looking for.
	 */
	@Override
	public void applyDirectional(GameSession2<?> gameSession, Tile originTile, Tile targetTile, long turnNumber) {
		Tile effectToTile = originTile;
		if (isRunInTarget) effectToTile = targetTile;
		// check to see if the npc exists in game.
		CharacterBase charToKill = TileEffectBase.findCharacterAt(gameSession, effectToTile, turnNumber);
		// Only an occupant whose owner name equals npcToRemove goes further; no occupant, or any
		// other one, leaves the session untouched.
		if (charToKill != null && charToKill.getOwnerName().equals(npcToRemove)) {
			// remove the npc from the chunk gameSession list:
			GridPoint killedNpcChunkPoint = GridPoint.fromPosition(effectToTile, turnNumber);
			NpcChunk chunk = gameSession.getNpcState().getOrLoadEntry(killedNpcChunkPoint);
			// No chunk to edit, so only the grid point is recycled; localPos has not been created
			// yet.
			if (chunk == null) {
				killedNpcChunkPoint.recycle();
				return;
			}
			Tile localPos = CoordinateUtil.toLocalCoords(charToKill.getLocation());
			CharacterBase targetChar = chunk.getNpc(localPos);
			if (targetChar != null) {
				// The character found on the tile may not be the one held in this chunk slot, so
				// the stored npc is checked again.
				if (targetChar.getOwnerName().equals(npcToRemove)) {
					// remove the npc from the chunk:
					chunk.removeNpc(localPos);
					// update the chunk in the game session chunk-index:
					gameSession.getNpcState().getDirtyKeys().add(killedNpcChunkPoint);
					// remove the npc from the global gameSession list:
					List<ScriptedNpc> globalList = gameSession.getNpcState().getActiveNpcs();
					if (globalList != null) {
						// The size is read once, which holds because the loop breaks right after
						// its single removal and never visits the shifted indices; only the first
						// entry with the same unique id is removed.
						int NUM_NPC = globalList.size();
						for (int c = 0; c < NUM_NPC; ++c) {
							ScriptedNpc currentScripted = globalList.get(c);
							if (currentScripted.getUniqueId().equals(targetChar.getUniqueId())) {
								globalList.remove(c);
								// update the screen:
								gameSession.getChatState().getHighlightMenu().refresh(gameSession, true);
								break;
							}
						}
					}
					// add the text for the log, if it's set. Logs an error if the npc's definition
					// is unknown.
					if (textForLog != null && !textForLog.isEmpty()) {
						// Looked up by the same owner name used for matching; the display name
						// goes first as MessageType.NAME, then the configured text as
						// MessageType.NONE.
						CharacterDefinition killedCharDef = gameSession.getNpcState().getCharacterRegistry()
								.getCharacter(targetChar.getOwnerName());
						if (killedCharDef != null) {
							MessageQueue logText = MessageQueue.obtain();
							logText.post(killedCharDef.getDisplayName(), MessageType.NAME);
							logText.post(textForLog, MessageType.NONE);
							gameSession.getLogState().appendMessage(logText);
						} else {
							String errTxt = "About to kill an npc with an unknown definition guid '"
									+ targetChar.getOwnerName() + "' named '" + targetChar.getTypeName()
									+ "'. Can't add log text";
							Log2.errorWith(errTxt,this);
						}
					}

				} else {
					Log2.errorWith("**** Npc found at effect start in tile doesn't match what's stored. Can't remove it!",this);
				}
			} else {
				Log2.errorWith("**** Npc found at effect start in tile doesn't exist in storage - just null. Can't " +
						"remove it!",this);
			}
			// Reached whenever a chunk was found, whether or not the npc was removed, so both
			// objects are freed once.
			killedNpcChunkPoint.recycle();
			localPos.release();
		}

	}
}
