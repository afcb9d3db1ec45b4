/*
 * Spawns one configured character on a decorator-defined spawn tile in the player's chunk, without
 * being given a target tile. loadParams fills the spawn settings from the raw attribute map.
 * applyNoTile then finds the player's chunk and takes its decorator store's npc spawn tiles,
 * starting from a random index. It picks the first free tile the player cannot see, creates and
 * optionally equips the npc, stores it in the npc chunk and can make it active. The player's
 * creation tick serves as the tick time for every lookup, and the chunk position is recycled in a
 * finally block on every exit path.
 */
package com.brararix.core.effect.npc;

import app.vision.Vision;
import app.character.action.CharacterActionLib;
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
import app.decorator.DecoratorStore;
import world.npc.NpcChunk;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.NoTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.List;
import java.util.Map;

public class NpcSpawnOnDecoratorEffect extends TileEffectBase<NpcSpawnOnDecoratorEffectIniField>
		implements NoTileEffectDefinition<NpcSpawnOnDecoratorEffectIniField> {
	//the name of the character to spawn
    private String spawnNpc;

    /**
     * Name of the item group to equip on spawn; null or empty skips equipping.
     */
    private String itemGroup;

    //does the new npc have a default movement action to the player's current location?
    private boolean knowsPlayerPosition;

    /**
     * When true, the npc is raised to the player's level if lower and joins the active npc list.
     */
    private boolean makeActive;
    
    private boolean runt;
    private boolean elite;
    private boolean monstrous;
    /**
     * Passed through to createCharacter with runt, elite and monstrous.
     */
    private String specificElite;

	@Override
    public void loadParams(Map<String, String> rawAttributes) {
        super.loadParams(rawAttributes);

        this.knowsPlayerPosition = ParseUtil.parseBooleanWithFallback(
		    rawAttributes.get(NpcSpawnOnDecoratorEffectIniField.IS_KNOWS_PLAYER_POSITION.getKey()),
            NpcSpawnOnDecoratorEffectIniField.IS_KNOWS_PLAYER_POSITION.getDefault());

        makeActive = ParseUtil.parseBooleanWithFallback(
            rawAttributes.get(NpcSpawnOnDecoratorEffectIniField.IS_MAKE_ACTIVE.getKey()),
            NpcSpawnOnDecoratorEffectIniField.IS_MAKE_ACTIVE.getDefault()
        );

        // No fallback: a missing key leaves this null.
        this.spawnNpc = rawAttributes.get(NpcSpawnOnDecoratorEffectIniField.SPAWN_NPC.getKey());

        this.itemGroup = rawAttributes.get(NpcSpawnOnDecoratorEffectIniField.ITEM_GROUP.getKey());

        this.runt = ParseUtil.parseBooleanWithFallback(
            rawAttributes.get(NpcSpawnOnDecoratorEffectIniField.IS_RUNT.getKey()),
            NpcSpawnOnDecoratorEffectIniField.IS_RUNT.getDefault()
        );
        this.elite = ParseUtil.parseBooleanWithFallback(
            rawAttributes.get(NpcSpawnOnDecoratorEffectIniField.IS_ELITE.getKey()),
            NpcSpawnOnDecoratorEffectIniField.IS_ELITE.getDefault()
        );
        this.monstrous = ParseUtil.parseBooleanWithFallback(
            rawAttributes.get(NpcSpawnOnDecoratorEffectIniField.IS_MONSTROUS.getKey()),
            NpcSpawnOnDecoratorEffectIniField.IS_MONSTROUS.getDefault()
        );
        this.specificElite = rawAttributes.get(NpcSpawnOnDecoratorEffectIniField.SPECIFIC_ELITE.getKey());
    }
    
    public NpcSpawnOnDecoratorEffect() {
        // Performed as a no-tile effect, so applyNoTile takes no tile and picks its own.
        super(NpcSpawnOnDecoratorEffect.class.getSimpleName(), "030082d5-180e-4956-90d7-96e94748608d", EffectPerformType.NO_TILE);
    }
    
	@Override
    public TileEffectDefinition<NpcSpawnOnDecoratorEffectIniField> copy() {
        // Returns a new instance whose settings stay at Java defaults until loadParams runs on it.
        return new NpcSpawnOnDecoratorEffect();
    }
    
    @Override
    public void applyNoTile(GameSession2<?> session) {
		CharacterRegistry characterTable = session.getNpcState().getCharacterRegistry();
		CharacterDefinition characterDef = characterTable.getCharacter(spawnNpc);
		if (characterDef == null) {
			Log2.warnWith("No character definition found for '" + spawnNpc + ". Can't spawn character.", this);
			return;
		}

		Tile playerPos = session.getItemState().getPlayerEntity().getLocation();
		// The player entity's creation tick is used as the tick time for the chunk, npc and
		// creation calls below.
		long ticktime = session.getItemState().getPlayerEntity().getCreatedAt();

		GridPoint chunkPosition = GridPoint.fromPosition(playerPos, ticktime);
		try {
			DecoratorStore map = session.getDecoratorState().getStore(chunkPosition);
			// Without a decorator store for the player's chunk, there are no spawn tiles to choose
			// from.
			if (map == null) {
				Log2.warnWith("No decorator map in player's chunk, can't spawn npcs", this);
				return;
			}

			List<Tile> spawns = map.getNpcSpawnTiles();
			if (spawns.isEmpty()) {
				Log2.warnWith("No spawn points in player chunk. Skipping npc spawn", this);
				return;
			}

			//starts the search at a random spawn point so the same one isn't always picked first
			int random = session.getWorldRandom().getGameRandom().nextInt(spawns.size());

			Tile spawn = null;
			for (int i = 0; i < spawns.size(); i++) {
				// Indices wrap with modulo, so each spawn tile is tried once; for example, 4 tiles
				// and random 2 try indices 2, 3, 0, 1.
				Tile currentSpawn = spawns.get((random + i) % spawns.size());
				// A tile is a candidate only if no npc stands there and the player is not on it.
				if (session.getNpcState().getNpcAt(currentSpawn, ticktime) == null
						&& !currentSpawn.equals(playerPos)) {
					if (!Vision.canSeeTile(session, session.getItemState().getPlayerEntity(), currentSpawn)) {
						//first free spawn point the player can't see. Soon as we find it break the loop
						spawn = currentSpawn;
						break;
					}
					// Visible free tiles are logged, and the loop moves on to the next one.
					Log2.warnWith("Player can see spawn point @ " + currentSpawn + " Skipping spawn from " + getDisplayName(), this);
				}
			}
			// If every tile is occupied or visible, nothing spawns and no further message is
			// logged.
			if(spawn == null) return;

			CharacterRegistry registry = session.getNpcState().getCharacterRegistry();

			// Unlike the single-tile spawn, the state is null and the level offset is 0.
			ScriptedNpc npc = registry.createCharacter(
				session.getItemState(),
				session.getWorldRandom(),
				characterDef,
				null,
				0L,
				spawn,
				ticktime,
				runt,
				elite, 
				monstrous, 
				specificElite);

			npc.setSpeedModifier(session.getEphemeralStore().getTurn());

			if (this.itemGroup != null && !this.itemGroup.isEmpty()) {
				// The item group is looked up through getAmmunition; a missing group only logs,
				// and the npc still spawns.
				ItemGroup group = session.getAchievementState().getItemDefinitions().getAmmunition(this.itemGroup);
				if (group == null) {
					Log2.warnWith("Missing item group '" + this.itemGroup + "'. Can't equip at spawn.", this);
				} else {
					CharacterActionLib.distributeItemGroupToActor(session, npc, group);
				}

			}

			// The npc is stored in the player's chunk, the same chunk whose decorator store
			// supplied the spawn tile.
			NpcChunk npcChunk = session.getNpcState().getOrLoadEntry(chunkPosition);
			if (npcChunk != null) {
				Tile localCoords = CoordinateUtil.toLocalCoords(spawn);
				npcChunk.setNpc(localCoords, npc);
				localCoords.release();
				session.getNpcState().getDirtyKeys().add(chunkPosition);

				//set default move position
				if (knowsPlayerPosition) {
					npc.setKnownPlayerTile(playerPos);
				}

				// Without makeActive, no active npc update runs at all.
				if (makeActive) {
					registry.updateLevelIfLower(
						session,
						session.getWorldRandom(),
						session.getNpcState().getEffectRegistry(),
						npc,
						session.getItemState().getPlayerEntity().getStatCalculator().sumCountFor(CharacterStat.LEVEL)
					);

					session.getNpcState().getActiveNpcs().add(npc);
					session.getUpdateCycle().getNpcUpdater().updateActiveNpcs(session);
				}
			}
		} finally {
			// Runs on every return path, including the early returns inside the try.
			chunkPosition.recycle();
		}
	}
}
