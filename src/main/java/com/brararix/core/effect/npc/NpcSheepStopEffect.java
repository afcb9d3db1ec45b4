/*
 * Undoes NpcSheepStartEffect. The NPC on the chosen tile whose owner name matches the configured
 * sheep guid is replaced by a fresh character of the definition stored in its sheep_npc stat. The
 * runt, elite and monstrous flags and the elite definition come from the stored sheep stats. The
 * stored level, health and mana become the new NPC's stat targets before the registry sets its
 * level. Chunk replacement, dirty marking, menu refresh and effect transfer follow the start
 * effect's steps.
 */
package com.brararix.core.effect.npc;

import app.creature.CharacterDefinition;
import app.creature.CharacterRegistry;
import app.effects.ActiveEffect;
import app.game.session.GameSession2;
import app.geometry.GridPoint;
import app.geometry.Tile;
import app.metrics.aggregate.GameDataRegistry;
import app.util.log.Log2;
import app.util.math.CoordinateUtil;
import entity.CharacterBase;
import npc.ScriptedNpc;
import app.util2.ParseUtil;
import world.npc.NpcChunk;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.DirectionalTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import app.metrics.entry.CharacterStat;

import java.util.List;
import java.util.Map;

/**
 * When an npc triggers this tile place effect, depending on if source or target tile is set,
 * the appropriate npc would be exchanged with the char type stored on it, attempting to
 * keep all the misc stuff.
 */
public class NpcSheepStopEffect extends TileEffectBase<NpcSheepStopIniField> implements DirectionalTileEffectDefinition<NpcSheepStopIniField> {
  private boolean isSource;

  private String sheepGuid;

  public NpcSheepStopEffect() {
    super(NpcSheepStopEffect.class.getSimpleName(), "f5795374-4058-4e37-bfc0-307feb70b25e", EffectPerformType.DIRECTIONAL_TILE);
  }

  @Override
  public void loadParams(Map<String, String> params) {
    super.loadParams(params);

    this.isSource = ParseUtil.parseBooleanWithFallback(params.get(NpcSheepStopIniField.IS_SOURCE.getKey()), NpcSheepStopIniField.IS_SOURCE.getDefault());
    this.sheepGuid = params.get(NpcSheepStopIniField.SHEEP.getKey());
  }

  @Override
  public TileEffectDefinition<NpcSheepStopIniField> copy() {
    return new NpcSheepStopEffect();
  }

  @Override
  public void applyDirectional(GameSession2<?> game2, Tile sourceTile, Tile targetTile, long timestamp) {
    Tile applyTile = (isSource) ? sourceTile : targetTile;

    CharacterBase targetCharacter = findCharacterAt(game2, applyTile, timestamp);
    // Only a character whose owner name equals the configured guid is turned back; anything else
    // ends the call without logging.
    if (targetCharacter == null || !targetCharacter.getOwnerName().equals(this.sheepGuid)) {
      // TODO: Log error?
      return;
    }

    // TODO: Add flag to remove items?
    // TODO: Add flag to replace items?
    // TODO: Add flag to reinitialize with players current level?

    CharacterRegistry registry = game2.getNpcState().getCharacterRegistry();
    // The cast assumes a character with the matching owner name is a ScriptedNpc; any other type
    // would throw ClassCastException here.
    ScriptedNpc parsedTarget = (ScriptedNpc) targetCharacter;

    GameDataRegistry statStore = parsedTarget.getStats();
    String npcToSwapGuid = statStore.getStateValue("sheep_npc");
    // Both lookups happen before the NPC is touched, so a missing sheep_npc stat or an unknown
    // definition only logs an error.
    if (npcToSwapGuid == null) {
      Log2.errorWith("*** No npc swap type guid found for " + getDisplayName(), this);
      return;
    }

    final CharacterDefinition def = registry.getCharacter(npcToSwapGuid);
    if (def == null) {
      Log2.errorWith("*** No npc swap type definition found for " + getDisplayName(), this);
      return;
    }

    // Drops the old NPC from the active list by unique id, stopping at the first match.
    List<ScriptedNpc> npcList = game2.getNpcState().getActiveNpcs();
    if (npcList != null) {
      int count = npcList.size();
      for (int i = 0; i < count; i++) {
        ScriptedNpc current = npcList.get(i);
        if (!current.getUniqueId().equals(targetCharacter.getUniqueId())) {
          continue;
        }

        npcList.remove(i);
        break;
      }
    }

    // The chunk and local slot come from the old NPC's location and creation time, as in the start
    // effect, so the new NPC lands in the slot the old one held.
    GridPoint chunk = GridPoint.fromPosition(targetCharacter.getLocation(), targetCharacter.getCreatedAt());
    NpcChunk chunkNpcState = game2.getNpcState().getOrLoadEntry(chunk);

    // Each flag is read back with isStateEnabled from the "true" or "false" strings the start
    // effect stored, and sheep_elite_def is passed as the spawn type name.
    ScriptedNpc spawnedMonster = registry.createCharacter(
        game2.getItemState(),
        game2.getWorldRandom(),
        def,
        parsedTarget.getBehavior(),
        0L,
        parsedTarget.getLocation().copy(),
        timestamp,
        statStore.isStateEnabled("sheep_is_runt"),
        statStore.isStateEnabled("sheep_is_elite"),
        statStore.isStateEnabled("sheep_is_monstrous"),
        statStore.getStateValue("sheep_elite_def")
    );

    GameDataRegistry spawnedStats = spawnedMonster.getStats();

    // Stat based init
    long level = statStore.getStateLong("sheep_level");
    spawnedStats.putTarget(spawnedStats.getTarget(CharacterStat.LEVEL).withValue(level));

    spawnedStats.putTarget(spawnedStats.getTarget(CharacterStat.LIFE).withValue(statStore.getStateLong("sheep_health")));

    spawnedStats.putTarget(spawnedStats.getTarget(CharacterStat.MANA).withValue(statStore.getStateLong("sheep_mana")));

    Tile storageTile = CoordinateUtil.toLocalCoords(targetCharacter.getLocation());

    chunkNpcState.removeNpc(storageTile);

    // setLevel gets the same stored level after the targets are written and the old NPC is removed
    // from its slot, but before the new NPC is placed in it.
    registry.setLevel(
        game2,
        game2.getWorldRandom(),
        game2.getNpcState().getEffectRegistry(),
        spawnedMonster,
        level
    );
    spawnedMonster.setSpeedModifier(targetCharacter.getSpeedModifier());

    chunkNpcState.setNpc(storageTile, spawnedMonster);
    game2.getNpcState().getDirtyKeys().add(chunk);

    chunk.recycle();
    storageTile.release();

    game2.getChatState().getHighlightMenu().refresh(game2, true);

    // TODO: Do we skip triggering any wait tile effects here?

    List<ActiveEffect> toMoveEvents = parsedTarget.getEffects();
    int eventCount = toMoveEvents.size();
    // Unlike the start effect, entries are read with get rather than removed, so the old list
    // keeps its effects, each of them reset. Unprocessed ones are still recreated on the new NPC
    // with the same turns and time left.
    for (int i = 0; i < eventCount; i++) {
      ActiveEffect currentPiece = toMoveEvents.get(i);
      if (!currentPiece.isProcessed()) {
        ActiveEffect newEvent = ActiveEffect.create(spawnedMonster.getUniqueId(), currentPiece.getDefinition());
        newEvent.setTurnsLeft(currentPiece.getTurnsLeft());
        newEvent.setTimeLeft(currentPiece.getTimeLeft());

        spawnedMonster.addEffect(game2, newEvent);
      }

      currentPiece.reset();
    }
  }
}
