package com.brararix.core.effect.npc;

import app.vision.EventType;
import app.creature.CharacterDefinition;
import app.creature.CharacterRegistry;
import app.util2.ParseUtil;
import app.util2.ListCodec;
import app.game.session.GameSession2;
import app.geometry.Tile;
import app.geometry.GridPoint;
import app.util.log.Log2;
import app.util.math.CoordinateUtil;
import app.metrics.entry.CharacterStat;
import app.metrics.entry.RangedValue;
import entity.CharacterBase;
import npc.ScriptedNpc;
import world.npc.NpcChunk;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.DirectionalTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.List;
import java.util.Map;

import static com.brararix.core.effect.npc.NpcReplaceEffectIniField.*;

/**
 * This replaces an NPC on the map with another NPC (defined by the
 * npc_to_spawn attributes) with the same level offset and at the same location. It also has
 * some additional options, such as firing the old npc's on death event.
 *
 * It can check for a single instance of an npc to replace, or for any npc that matches a
 * set of tags. The npc to spawn is either a specific one (npc_to_spawn) or picked at random
 * from those matching the npc_to_spawn_tags.
 *
 */
public class NpcReplaceEffect extends TileEffectBase<NpcReplaceEffectIniField> implements DirectionalTileEffectDefinition<NpcReplaceEffectIniField> {

    private String npcToSpawn;
    private String npcToRemove;
    private List<String> npcToSpawnTags;
    private List<String> npcToRemoveTags;
    private boolean isRunInTarget;
    private boolean isRunOnDeath;
    private boolean isKeepHealthRatio;
    private boolean isRunt;
    private boolean isElite;
    private boolean isMonstrous;
    private String specificElite;

    public NpcReplaceEffect() {
        super(NpcReplaceEffect.class.getSimpleName(), "36aa076c-780c-4a74-a710-c3d50a4a3edd", EffectPerformType.DIRECTIONAL_TILE);
    }

    @Override
    public void loadParams(Map<String, String> ini) {
        super.loadParams(ini);
        // IS_KEEP_RATIO defaults to true, so the health ratio is kept unless it is switched off.
        isKeepHealthRatio = ParseUtil.parseBooleanWithFallback(ini.get(IS_KEEP_RATIO.getKey()), IS_KEEP_RATIO.getDefault());
        isRunInTarget = ParseUtil.parseBooleanWithFallback(ini.get(IS_RUN_IN_TARGET.getKey()), IS_RUN_IN_TARGET.getDefault());
        isRunOnDeath = ParseUtil.parseBooleanWithFallback(ini.get(IS_RUN_ON_DEATH.getKey()), IS_RUN_ON_DEATH.getDefault());
        isRunt = ParseUtil.parseBooleanWithFallback(ini.get(IS_RUNT.getKey()), IS_RUNT.getDefault());
        isElite = ParseUtil.parseBooleanWithFallback(ini.get(IS_ELITE.getKey()), IS_ELITE.getDefault());
        isMonstrous = ParseUtil.parseBooleanWithFallback(ini.get(IS_MONSTROUS.getKey()), IS_MONSTROUS.getDefault());
        specificElite = ini.get(SPECIFIC_ELITE.getKey());
        // applyDirectional calls isEmpty on both lists, so decoding must yield a list even when
        // the key is absent.
        npcToRemoveTags = ListCodec.decode(ini.get(NPC_TO_REMOVE_TAGS.getKey()));
        npcToSpawnTags = ListCodec.decode(ini.get(NPC_TO_SPAWN_TAGS.getKey()));
        npcToRemove = ini.get(NPC_TO_REMOVE.getKey());
        npcToSpawn = ini.get(NPC_TO_SPAWN.getKey());
    }

    @Override
    public TileEffectDefinition<NpcReplaceEffectIniField> copy() {
        return new NpcReplaceEffect();
    }

    @Override
    public void applyDirectional(GameSession2<?> gameSession, Tile originTile, Tile targetTile, long turnNumber) {
        Tile sourceTile = originTile;
        if (isRunInTarget) sourceTile = targetTile;
        // get the occupant from the source tile:
        CharacterBase oldNpc = TileEffectBase.findCharacterAt(gameSession, sourceTile, turnNumber);
        // Only scripted npcs are replaced; any other occupant leaves the tile untouched.
        if (oldNpc != null && oldNpc instanceof ScriptedNpc) {
            CharacterRegistry registry = gameSession.getNpcState().getCharacterRegistry();
            CharacterDefinition survivorDef = registry.getCharacter(oldNpc.getOwnerName());
            if (survivorDef != null) {
                // check whether this should replace the source npc or not: if no tags are set, the old npc's
                // definition guid must match npc_to_remove, otherwise its definition must have at least one of
                // the tags.
                if (npcToRemoveTags.isEmpty()) {
                    // With no tags, a null npc_to_remove never matches, because equals is called
                    // on the owner name.
                    if (!oldNpc.getOwnerName().equals(npcToRemove)) return;
                } else if (!survivorDef.hasAnyAlias(npcToRemoveTags)) {
                    return;
                }
                // if the spawn tags list is empty, set the new character def to the specific npc. Otherwise,
                // pick one that has at least one of the new tags at random.
                CharacterDefinition newNpcDef = npcToSpawnTags.isEmpty() ? registry.getCharacter(npcToSpawn)
                        : registry.pickCharacterForGroups(gameSession.getWorldRandom().getGameRandom(), npcToSpawnTags);
                // A null definition means either an unknown guid or no definition carrying the
                // tags. In that case only a warning is logged and the old npc stays.
                if (newNpcDef != null) {
                    // compute the survivor's health ratio, or leave it at 1 if we're not keeping the ratio.
                    double litRatio = 1;
                    if (isKeepHealthRatio) {
                        // The ratio is current life over max life. For example, 30 of 120 gives
                        // 0.25, and a replacement with 200 max life then starts at 50.
                        litRatio = ((double) oldNpc.getStatCalculator().sumCountFor(CharacterStat.LIFE)) /
                                oldNpc.getStatCalculator().sumLong(CharacterStat.LIFE.getKey());
                    }
                    // if set, fire the survivor's on death event from its location.
                    if (isRunOnDeath) {
                        // The event comes from the old definition and fires at the old location
                        // with the old npc's creation time, before the old npc is removed. A null
                        // or empty event name fires nothing.
                        String firedEvent = survivorDef.getEventScript(EventType.ON_DEATH);
                        if (firedEvent != null && !"".equals(firedEvent)) {
                            gameSession.getEffectState().scheduleEvent(gameSession, firedEvent, oldNpc.getLocation(), oldNpc.getLocation(), oldNpc.getCreatedAt());
                        }
                    }
                    // now we remove the old npc.
                    List<ScriptedNpc> npcsScripted = gameSession.getNpcState().getActiveNpcs();
                    if (npcsScripted != null) {
                        // The size is read once. The break right after the single removal keeps
                        // the indices valid.
                        int numNpcs = npcsScripted.size();
                        for (int i = 0; i < numNpcs; i++) {
                            ScriptedNpc scriptedNpc = npcsScripted.get(i);
                            if (scriptedNpc.getUniqueId().equals(oldNpc.getUniqueId())) {
                                npcsScripted.remove(i);
                                break;
                            }
                        }
                    }
                    // The chunk point is derived from the old npc's location and creation time.
                    GridPoint chunkPoint = GridPoint.fromPosition(oldNpc.getLocation(), oldNpc.getCreatedAt());
                    NpcChunk chunkOfNpc = gameSession.getNpcState().getOrLoadEntry(chunkPoint);
                    Tile localPos = CoordinateUtil.toLocalCoords(oldNpc.getLocation());
                    // The chunk slot is freed before the replacement is created at the same
                    // location.
                    chunkOfNpc.removeNpc(localPos);
                    // add the replacement, with the same behavior and level offset as the victim:
                    ScriptedNpc replacingNpc = registry.createCharacter(gameSession.getItemState(), gameSession.getWorldRandom(),
                            newNpcDef, oldNpc.getBehavior(), oldNpc.getStatCalculator().sumCountFor(CharacterStat.LEVEL_OFFSET),
                            oldNpc.getLocation(), turnNumber, isRunt, isElite, isMonstrous,specificElite);
                    // now, update the new character's level if it's lower than the player level:
                    registry.updateLevelIfLower(gameSession, gameSession.getWorldRandom(),
                            gameSession.getNpcState().getEffectRegistry(), replacingNpc,
                            gameSession.getItemState().getPlayerEntity().getStatCalculator().sumCountFor(CharacterStat.LEVEL));
                    // now, transfer the spentTurns from the survivor
                    replacingNpc.setSpeedModifier(oldNpc.getSpeedModifier());
                    // and set the new npc's health according to the survivor's ratio:
                    if (isKeepHealthRatio) {
                        // Max life is read after the level update, so the ratio applies to the
                        // final maximum. The cast truncates: 0.25 × 201 gives 50.
                        long maxLife = replacingNpc.getStatCalculator().sumLong(CharacterStat.LIFE.getKey());
                        RangedValue newLife = replacingNpc.getStats().getTarget(CharacterStat.LIFE).withValue((long) (maxLife * litRatio));
                        replacingNpc.getStats().putTarget(newLife);
                    }
                    // attach the replacing npc to the chunk:
                    chunkOfNpc.setNpc(localPos, replacingNpc);
                    // update the chunk index:
                    gameSession.getNpcState().getDirtyKeys().add(chunkPoint);
                    // cleanup
                    chunkPoint.recycle();
                    // Both pooled objects are released only after the chunk index entry keyed by
                    // chunkPoint has been removed.
                    localPos.release();
                    // and ask the screen to redraw itself
                    gameSession.getChatState().getHighlightMenu().refresh(gameSession, true);
                } else {
                    // Only a warning is logged; the old npc is left in place.
                    String errStr = "Found no matching NPC definition to spawn for " + getDisplayName();
                    Log2.warnWith(errStr, this);
                }
            } else {
                String errStr = "Unable to find NpcDefinition for " + oldNpc.getOwnerName() + " named " +
                        oldNpc.getTypeName();
                // The old npc's definition is unknown, so nothing is replaced.
                Log2.errorWith(errStr, this);
            }
        }
    }
}
