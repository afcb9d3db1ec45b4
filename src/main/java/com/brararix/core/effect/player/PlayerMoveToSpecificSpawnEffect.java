/*
 * Moves the player to a random player spawn tile in a chunk given by absolute chunk coordinates.
 * loadParams reads the three coordinates. applyNoTile fetches that chunk's decorator store and
 * turns a chunk-local spawn tile into a world tile. It then updates the player, the highlight
 * menu, the global store's bounds, position and depth, and finally the player updater. The
 * GridPoint it builds is recycled before returning on every path.
 */
package com.brararix.core.effect.player;

import app.decorator.DecoratorStore;
import app.geometry.GridPoint;
import app.geometry.Tile;
import app.util.log.Log2;
import entity.CharacterBase;
import app.game.session.GameSession2;
import app.util2.ParseUtil;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.NoTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.List;
import java.util.Map;

public class PlayerMoveToSpecificSpawnEffect extends TileEffectBase<PlayerMoveToSpecificSpawnIniField> implements NoTileEffectDefinition<PlayerMoveToSpecificSpawnIniField> {
	
	private long chunkX, chunkY, chunkZ;
	
	public PlayerMoveToSpecificSpawnEffect() {
		super(PlayerMoveToSpecificSpawnEffect.class.getSimpleName(), "589c6f76-a6d7-4e0e-83b1-5617a3980cdd", EffectPerformType.NO_TILE);
	}
	
	@Override
	public void loadParams(Map<String, String> src) {
		super.loadParams(src);
		chunkX = ParseUtil.parseLongOrDefault(src.get(PlayerMoveToSpecificSpawnIniField.CHUNK_X.getKey()), 0);
		chunkY = ParseUtil.parseLongOrDefault(src.get(PlayerMoveToSpecificSpawnIniField.CHUNK_Y.getKey()), 0);
		chunkZ = ParseUtil.parseLongOrDefault(src.get(PlayerMoveToSpecificSpawnIniField.CHUNK_Z.getKey()), 0);
	}
	
	@Override
	public TileEffectDefinition<PlayerMoveToSpecificSpawnIniField> copy() {
		return new PlayerMoveToSpecificSpawnEffect();
	}
	
	@Override
	public void applyNoTile(GameSession2<?> session) {
		CharacterBase player = session.getItemState().getPlayerEntity();
		Tile playerPos = player.getLocation();
		long zPos = player.getCreatedAt();
		
		// Built from the configured values alone, so the player's current chunk plays no part.
		GridPoint destChunkPoint = GridPoint.of(chunkX, chunkY, chunkZ);
		DecoratorStore decoratorMap = session.getDecoratorState().getStore(destChunkPoint);
		// A missing store is logged and the player stays where it was.
		if (decoratorMap == null) {
			Log2.warnWith("No decorator map found for chunk " + destChunkPoint + ", failing to run " + getName(), this);
		} else {
			List<Tile> spawnTiles = decoratorMap.getPlayerSpawnTiles();
			int spawnTileCount = spawnTiles.size();
			if (spawnTileCount != 0) {
				// With one spawn the index is fixed at 0 and no random number is drawn.
				int spawnIdx = spawnTileCount > 1 ? session.getWorldRandom().getGameRandom().nextInt(spawnTileCount) : 0;
				// Spawn tiles are local to the chunk and are offset by the chunk coordinate times
				// 64. Chunk (2, -1) with local tile (5, 10) becomes world tile (133, -54).
				Tile localChunkTile = spawnTiles.get(spawnIdx);
				// chunks are 64 tiles wide and high
				Tile absoluteTile = Tile.of(destChunkPoint.getX() * 64L + localChunkTile.getX(), destChunkPoint.getY() * 64L + localChunkTile.getY());
				Log2.infoWith("Moving player to local " + localChunkTile + " within chunk " + destChunkPoint + " world tile(" + absoluteTile + ")" + " had " + spawnTileCount + " decorator options.", this);
				// The player gets the new object built by Tile.of, not the store's list entry.
				player.setLocation(absoluteTile);
				player.setCreatedAt(destChunkPoint.getZ());
				session.getChatState().getHighlightMenu().refresh(session, false);
				session.getGlobalStore().updatePlayerBounds(absoluteTile.getX() * 1f, absoluteTile.getY() * 1f);
				// The player's centre is read only after setLocation, so it reflects the
				// destination.
				session.getGlobalStore().setPositionXY(player.getCenterX(), player.getCenterY());
				session.getGlobalStore().setDepth(destChunkPoint.getZ());
				// playerPos and zPos were captured before the move, so the updater gets the old
				// and new tile and the old and new z.
				session.getUpdateCycle().getPlayerUpdater().onPlayerMoved(playerPos, player.getLocation(), zPos, player.getCreatedAt());
			} else {
				Log2.warnWith("No player spawns found in " + destChunkPoint + ", can't move player.", this);
			}
		}
		destChunkPoint.recycle();
	}
}
