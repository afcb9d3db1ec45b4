/*
 * Swaps the scripted NPC on the source or target tile for a new character of the configured
 * definition. It records enough of the original on the newcomer for NpcSheepStopEffect to rebuild
 * it: the owner name, the runt, elite and monstrous flags, the spawn type name, and the summed
 * level, life and mana, all stored as sheep stats. The old NPC is then dropped from the active
 * list and replaced in its chunk slot. After that the chunk is marked dirty, the highlight menu is
 * refreshed, and unprocessed effects are copied across.
 */
package com.brararix.core.effect.npc;

import app.creature.CharacterDefinition;
import app.effects.ActiveEffect;
import app.game.session.GameSession2;
import app.geometry.GridPoint;
import app.geometry.Tile;
import app.metrics.aggregate.GameDataRegistry;
import app.metrics.aggregate.MetricAggregator;
import app.metrics.entry.CharacterStat;
import app.stat.personal.PersonalStat;
import app.util.log.Log2;
import app.util.math.CoordinateUtil;
import entity.CharacterBase;
import npc.ScriptedNpc;
import world.npc.NpcChunk;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.DirectionalTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import app.util2.ParseUtil;

import java.util.List;
import java.util.Map;

/**
 * When an npc triggers this tile place effect, depending on if source or target tile is set,
 * the appropriate npc would be exchanged with the char type defined, attempting to
 * keep all the misc stuff.
 */
public class NpcSheepStartEffect extends TileEffectBase<NpcSheepStartIniField> implements DirectionalTileEffectDefinition<NpcSheepStartIniField> {
  /**
   * Picks which tile of the directional pair is searched for the NPC: the source when true, the
   * target when false.
   */
  private boolean isSource;

  private String sheepGuid;

  public NpcSheepStartEffect() {
    super(NpcSheepStartEffect.class.getSimpleName(), "831f8bf1-390e-4c12-9020-4fcb674f456b", EffectPerformType.DIRECTIONAL_TILE);
  }

  @Override
  public void loadParams(Map<String, String> params) {
    super.loadParams(params);

    this.isSource = ParseUtil.parseBooleanWithFallback(params.get(NpcSheepStartIniField.IS_SOURCE.getKey()), NpcSheepStartIniField.IS_SOURCE.getDefault());
    this.sheepGuid = params.get(NpcSheepStartIniField.SHEEP.getKey());
  }

  @Override
  public TileEffectDefinition<NpcSheepStartIniField> copy() {
    return new NpcSheepStartEffect();
  }

  @Override
  public void applyDirectional(GameSession2<?> game2, Tile sourceTile, Tile targetTile, long timestamp) {
    Tile applyTile = (isSource) ? sourceTile : targetTile;

    CharacterBase targetCharacter = findCharacterAt(game2, applyTile, timestamp);
    if (targetCharacter == null || !(targetCharacter instanceof ScriptedNpc)) {
      // Do nothing if char not found or not an npc
      return;
    }

    // TODO: Add flag to remove items?
    // TODO: Add flag to replace items?
    // TODO: Add flag to reinitialize with players current level?

    String newSheepGuid = this.sheepGuid;
    // Already the sheep type, nothing to swap
    if (targetCharacter.getOwnerName().equals(newSheepGuid)) {
      return;
    }

    CharacterDefinition def = game2.getNpcState().getCharacterRegistry().getCharacter(newSheepGuid);
    // All checks finish before any state changes, so a missing definition leaves the original NPC
    // untouched.
    if (def == null) {
      Log2.errorWith("No character definition found for sheep spawn for guid '" + newSheepGuid + "'", this);
      return;
    }

    ScriptedNpc parsedTarget = (ScriptedNpc) targetCharacter;

    // First case, we're going to steal a bunch of info
    String sheepOwnerName = targetCharacter.getOwnerName();
    boolean isRunt = parsedTarget.isRunt();
    boolean isElite = parsedTarget.isElite();
    boolean isMonstrous = parsedTarget.isMonstrous();
    String elite = parsedTarget.getSpawnTypeName();

    MetricAggregator stats = parsedTarget.getStatCalculator();
    // These sums come from the old NPC's stat calculator before it is replaced; the stop effect
    // later feeds them back as targets.
    long level = stats.sumCountFor(CharacterStat.LEVEL);
    long life = stats.sumCountFor(CharacterStat.LIFE);
    long mana = stats.sumCountFor(CharacterStat.MANA);

    // The new NPC is created at a copy of the old location and keeps the runt, elite and monstrous
    // flags, but no spawn type name is passed here.
    ScriptedNpc spawnedMonster = game2.getNpcState().getCharacterRegistry().createCharacter(
        game2.getItemState(),
        game2.getWorldRandom(),
        def,
        parsedTarget.getBehavior(),
        0L,
        parsedTarget.getLocation().copy(),
        timestamp,
        isRunt,
        isElite,
        isMonstrous,
        null
    );

    GameDataRegistry monsterStats = spawnedMonster.getStats();
    // Values are stored as strings in the sheep group, so booleans become "true" or "false" and a
    // level of 7 becomes "7". The stop effect reads them back with isStateEnabled and
    // getStateLong.
    monsterStats.putState(new PersonalStat("sheep_npc", "sheep", sheepOwnerName));
    monsterStats.putState(new PersonalStat("sheep_is_runt", "sheep", String.valueOf(isRunt)));
    monsterStats.putState(new PersonalStat("sheep_is_elite", "sheep", String.valueOf(isElite)));
    monsterStats.putState(new PersonalStat("sheep_is_monstrous", "sheep", String.valueOf(isMonstrous)));
    // Written only when the original had a spawn type name; the stop effect passes it back at
    // creation.
    if (elite != null) {
      monsterStats.putState(new PersonalStat("sheep_elite_def", "sheep", elite));
    }

    // Add ones unique to sheep mechanism
    monsterStats.putState(new PersonalStat("sheep_level", "sheep", String.valueOf(level)));
    monsterStats.putState(new PersonalStat("sheep_health", "sheep", String.valueOf(life)));
    monsterStats.putState(new PersonalStat("sheep_mana", "sheep", String.valueOf(mana)));

    List<ScriptedNpc> npcList = game2.getNpcState().getActiveNpcs();
    // Removes at most one entry, the one whose unique id matches the old NPC; break right after
    // remove stops the loop from reading past the shortened list.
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

    // The chunk comes from the old NPC's location and creation time, not the effect's timestamp,
    // and the local tile is the NPC's slot inside that chunk. The new NPC is written into the same
    // slot once the old one is removed.
    final GridPoint chunk = GridPoint.fromPosition(targetCharacter.getLocation(), targetCharacter.getCreatedAt());
    NpcChunk chunkNpcState = game2.getNpcState().getOrLoadEntry(chunk);
    Tile storageTile = CoordinateUtil.toLocalCoords(targetCharacter.getLocation());

    chunkNpcState.removeNpc(storageTile);

    spawnedMonster.setSpeedModifier(targetCharacter.getSpeedModifier());
    chunkNpcState.setNpc(storageTile, spawnedMonster);
    game2.getNpcState().getDirtyKeys().add(chunk);

    chunk.recycle();
    storageTile.release();

    game2.getChatState().getHighlightMenu().refresh(game2, true);

    // TODO: Do we skip triggering any wait tile effects here?

    // Drains the old npc's effects and moves the unprocessed ones over
    List<ActiveEffect> toMoveEvents = parsedTarget.getEffects();
    int eventCount = toMoveEvents.size();
    for (int i = 0; i < eventCount; i++) {
      // remove(0) runs once per original entry, so the old list ends empty. Unprocessed effects
      // are recreated for the new NPC with the same turns and time left, and every old effect is
      // reset whether or not it was moved. Example: three effects, one of them processed, give two
      // copies on the new NPC and an empty list on the old one.
      ActiveEffect currentPiece = toMoveEvents.remove(0);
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
