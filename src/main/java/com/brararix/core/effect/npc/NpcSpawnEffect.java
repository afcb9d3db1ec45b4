/*
 * Spawns one configured character on a single target tile when the effect is applied. loadParams
 * reads the raw attribute map, keyed by NpcSpawnEffectIniField, into fields, and applySingle later
 * uses those fields. applySingle looks up the character definition and checks that the tile's
 * chunk is loaded and that no blocking decorator, npc or player is there. It then creates the npc,
 * optionally equips it and aims it at the player, stores it in its npc chunk and refreshes the
 * active npcs. loadParams has to run before applySingle, since every spawn setting comes from it.
 */
package com.brararix.core.effect.npc;

import app.character.action.CharacterActionLib;
import app.creature.AnimationKey;
import app.creature.CharacterDefinition;
import app.creature.CharacterRegistry;
import app.metrics.entry.CharacterStat;
import npc.ScriptedNpc;
import app.game.session.GameSession2;
import app.geometry.GridPoint;
import app.geometry.Tile;
import app.item.ItemGroup;
import app.util.log.Log2;
import app.util.math.CoordinateUtil;
import app.util2.ParseUtil;
import app.decorator.DecoratorDefinition;
import world.npc.NpcChunk;
import world.BlockChunk;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.SingleTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.List;
import java.util.Map;

/**
 * A tile effect that spawns an npc on the affected tile.
 */
public class NpcSpawnEffect extends TileEffectBase<NpcSpawnEffectIniField>
        implements SingleTileEffectDefinition<NpcSpawnEffectIniField> {
    //the name of the character to spawn
    private String spawnNpc;

    /**
     * Name of the item group to equip on spawn; null or empty means the equipment step is skipped.
     */
    private String itemGroup;

    //does the new npc have a default movement action to the player's current location?
    private boolean knowsPlayerPosition;

    /**
     * When true, the new npc is raised to at least the player's level and added to the active npc
     * list.
     */
    private boolean makeActive;
    /**
     * Animation state the npc is created in; after loadParams it is never null, falling back to
     * IDLE_DOWN.
     */
    private AnimationKey characterState;

    /**
     * Passed to createCharacter as the level offset, together with the spawn flags below.
     */
    private int levelOffset;
    private boolean runt;
    private boolean elite;
    private boolean monstrous;
    private String specificElite;

    /**
     * When true, decorators on the tile are not checked for walkability before spawning.
     */
    private boolean ignoreDecoratorChecks;

    public NpcSpawnEffect() {
		// Registers the effect under the class's simple name and a fixed id string, performed per
		// single tile.
		super(NpcSpawnEffect.class.getSimpleName(), "a27b477c-0dd5-48c7-9adc-929b96bf27e3", EffectPerformType.SINGLE_TILE);
    }

    @Override
    public void loadParams(Map<String, String> rawAttributes) {
        super.loadParams(rawAttributes);

        // Each flag is parsed with the matching enum entry's default string given as the fallback.
        this.knowsPlayerPosition = ParseUtil.parseBooleanWithFallback(
            rawAttributes.get(NpcSpawnEffectIniField.IS_KNOWS_PLAYER_POSITION.getKey()),
            NpcSpawnEffectIniField.IS_KNOWS_PLAYER_POSITION.getDefault()
        );

        makeActive = ParseUtil.parseBooleanWithFallback(
            rawAttributes.get(NpcSpawnEffectIniField.IS_MAKE_ACTIVE.getKey()),
            NpcSpawnEffectIniField.IS_MAKE_ACTIVE.getDefault()
        );

        // Read raw with no fallback, so a missing key leaves this null.
        this.spawnNpc = rawAttributes.get(NpcSpawnEffectIniField.SPAWN_NPC.getKey());

        this.itemGroup = rawAttributes.get(NpcSpawnEffectIniField.ITEM_GROUP.getKey());

        this.runt = ParseUtil.parseBooleanWithFallback(
            rawAttributes.get(NpcSpawnEffectIniField.IS_RUNT.getKey()),
            NpcSpawnEffectIniField.IS_RUNT.getDefault()
        );
        this.elite = ParseUtil.parseBooleanWithFallback(
            rawAttributes.get(NpcSpawnEffectIniField.IS_ELITE.getKey()),
            NpcSpawnEffectIniField.IS_ELITE.getDefault()
        );
        this.monstrous = ParseUtil.parseBooleanWithFallback(
            rawAttributes.get(NpcSpawnEffectIniField.IS_MONSTROUS.getKey()),
            NpcSpawnEffectIniField.IS_MONSTROUS.getDefault()
        );
        this.specificElite = rawAttributes.get(NpcSpawnEffectIniField.SPECIFIC_ELITE.getKey());

        this.levelOffset = ParseUtil.parseIntWithFallback(
            rawAttributes.get(NpcSpawnEffectIniField.LEVEL_OFFSET.getKey()),
            NpcSpawnEffectIniField.LEVEL_OFFSET.getDefault()
        );

        // The CHARACTER_STATE default string is not consulted here; whenever fromKey gives null,
        // the state is set to IDLE_DOWN directly.
        this.characterState = AnimationKey.fromKey(rawAttributes.get(NpcSpawnEffectIniField.CHARACTER_STATE.getKey()));
        if (this.characterState == null) {
            this.characterState = AnimationKey.IDLE_DOWN;
        }

        this.ignoreDecoratorChecks = ParseUtil.parseBooleanWithFallback(
            rawAttributes.get(NpcSpawnEffectIniField.IS_IGNORE_DECORATOR_CHECKS.getKey()),
            NpcSpawnEffectIniField.IS_IGNORE_DECORATOR_CHECKS.getDefault()
        );
    }

	@Override
	public TileEffectDefinition<NpcSpawnEffectIniField> copy() {
		// The copy carries none of this instance's loaded settings; its fields keep Java defaults
		// until loadParams runs on it.
		return new NpcSpawnEffect();
	}

	@Override
    public void applySingle(GameSession2<?> session, Tile tile, long tickTime) {
        CharacterRegistry characterTable = session.getNpcState().getCharacterRegistry();
        CharacterDefinition characterDef = characterTable.getCharacter(spawnNpc);

        // Shared prefix for every placement failure message logged at the end of the method.
        String errorBegin = "Can't spawn npc for " + getDisplayName() + ", ";

        if (characterDef == null) {
            Log2.warnWith("No npc for name '" + spawnNpc + "', can't spawn" + " for " + getDisplayName(), this);
        } else {
            //is place ok?

            GridPoint targetChunk = GridPoint.fromPosition(tile, tickTime);
            // The chunk position is only needed for this lookup, so it is recycled immediately
            // after.
            BlockChunk chunk = session.getBiomeDatabase().getChunkCache().getChunk(targetChunk);
            targetChunk.recycle();

            String errorDetail;
            // An unloaded tile chunk stops the spawn; its message is logged at the end.
            if (chunk == null) {
                errorDetail = errorBegin + "no chunk for tile " + tile;
            } else {
                boolean decoratorOk = true;
                // A single non-walkable decorator on the tile blocks the spawn; a null list counts
                // as free.
                if (!ignoreDecoratorChecks) {
                    List<DecoratorDefinition> decoratorDefinitions = session.getDecoratorState().getDecorations(tile, tickTime);
                    decoratorOk = true;
                    if (decoratorDefinitions != null) {
                        for (int i = 0; i < decoratorDefinitions.size(); i++) {
                            if (!decoratorDefinitions.get(i).isWalkable()) {
                                decoratorOk = false;
                                break;
                            }
                        }
                    }
                }

                // Checks run in the order decorator, npc, player, and the first that fails picks
                // the message. The player only blocks when standing on the tile and the player
                // entity's creation tick equals tickTime.
                if (!decoratorOk) {
                    errorDetail = errorBegin + "blocked by decorator at " + tile;
                } else if (session.getNpcState().getNpcAt(tile, tickTime) != null) {
                    errorDetail = errorBegin + "blocked by npc at " + tile;
                } else if (session.getItemState().getPlayerEntity().getLocation().equals(tile) && session.getItemState().getPlayerEntity().getCreatedAt() == tickTime) {
                    errorDetail = errorBegin + "blocked by player at " + tile;
                } else {

                    CharacterRegistry registry = session.getNpcState().getCharacterRegistry();

                    // State and level offset come from the loaded settings; runt, elite, monstrous
                    // and specificElite are passed through unchanged.
                    ScriptedNpc npc = registry.createCharacter(
                        session.getItemState(),
                        session.getWorldRandom(),
                        characterDef,
                        characterState,
                        levelOffset,
                        tile,
                        tickTime,
                        runt,
                        elite,
                        monstrous,
                        specificElite
                    );

                    if (knowsPlayerPosition) {
                        // Gives the npc the player's current tile as its known target.
                        npc.setKnownPlayerTile(session.getItemState().getPlayerEntity().getLocation());
                    }

                    // The speed modifier is set from the ephemeral store's current turn value.
                    npc.setSpeedModifier(session.getEphemeralStore().getTurn());

                    if (this.itemGroup != null && !this.itemGroup.isEmpty()) {
                        // The group is looked up by name through getAmmunition; a missing group
                        // only logs, and the npc still spawns unequipped.
                        ItemGroup group = session.getAchievementState().getItemDefinitions().getAmmunition(this.itemGroup);
                        if (group == null) {
                            Log2.warnWith("Missing item group '" + this.itemGroup + "'. Can't equip at spawn.", this);
                        } else {
                            CharacterActionLib.distributeItemGroupToActor(session, npc, group);
                        }
                    }

                    // A fresh chunk position for the npc store, recycled after placement whether
                    // or not a chunk was returned.
                    GridPoint targetNpcChunk = GridPoint.fromPosition(tile, tickTime);

                    NpcChunk npcChunk = session.getNpcState().getOrLoadEntry(targetNpcChunk);
                    // Only when an npc chunk is returned is the npc stored, in chunk-local
                    // coordinates, and the chunk key marked dirty; otherwise nothing further
                    // happens and nothing is logged.
                    if (npcChunk != null) {
                        Tile localCoords = CoordinateUtil.toLocalCoords(tile);
                        npcChunk.setNpc(localCoords, npc);
                        localCoords.release();
                        session.getNpcState().getDirtyKeys().add(targetNpcChunk);

                        if (makeActive) {
                            // Raises the npc to the sum of the player's LEVEL stat if its own
                            // level is lower, before it joins the active list.
                            registry.updateLevelIfLower(
                                session,
                                session.getWorldRandom(),
                                session.getNpcState().getEffectRegistry(),
                                npc,
                                session.getItemState().getPlayerEntity().getStatCalculator().sumCountFor(CharacterStat.LEVEL)
                            );
                            session.getNpcState().getActiveNpcs().add(npc);
                            session.getUpdateCycle().getNpcUpdater().updateActiveNpcs(session);
                        } else {
                            // The active npc update runs in both branches; only the addition to
                            // the active list depends on makeActive.
                            session.getUpdateCycle().getNpcUpdater().updateActiveNpcs(session);
                        }
                    }
                    targetNpcChunk.recycle();

                    // Success returns here, so the warning below is reached only by the blocked or
                    // missing-chunk branches.
                    return;
                }
            }

            Log2.warnWith(errorDetail, this);
        }
    }
}
