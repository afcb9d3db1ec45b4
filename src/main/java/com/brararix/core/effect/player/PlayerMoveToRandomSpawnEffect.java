/*
 * Moves the player to a random player spawn tile inside a chunk found by offsetting the player's
 * current chunk. loadParams reads the three chunk deltas. applyNoTile converts the player's tile
 * and z into a GridPoint and shifts it, then fetches that chunk's decorator store and picks a
 * spawn tile. It then updates the player, the global store's depth and the player updater. Both
 * GridPoints are recycled at the end on every path, so they must not be kept past the method.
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

public class PlayerMoveToRandomSpawnEffect extends TileEffectBase<PlayerMoveToRandomSpawnEffectIniField> implements NoTileEffectDefinition<PlayerMoveToRandomSpawnEffectIniField> {
	
	private long deltaX, deltaY, deltaZ;
	
	public PlayerMoveToRandomSpawnEffect() {
		super(PlayerMoveToRandomSpawnEffect.class.getSimpleName(), "748bd6d2-6859-4cf0-9d80-00c899a70e05", EffectPerformType.NO_TILE);
	}
	
	@Override
	public void loadParams(Map<String, String> src) {
		super.loadParams(src);
		deltaX = ParseUtil.parseLongOrDefault(src.get(PlayerMoveToRandomSpawnEffectIniField.DELTA_X.getKey()), 0);
		deltaY = ParseUtil.parseLongOrDefault(src.get(PlayerMoveToRandomSpawnEffectIniField.DELTA_Y.getKey()), 0);
		deltaZ = ParseUtil.parseLongOrDefault(src.get(PlayerMoveToRandomSpawnEffectIniField.DELTA_Z.getKey()), 0);
	}
	
	@Override
	public TileEffectDefinition<PlayerMoveToRandomSpawnEffectIniField> copy() {
		return new PlayerMoveToRandomSpawnEffect();
	}
	
	@Override
	public void applyNoTile(GameSession2<?> session) {
		CharacterBase player = session.getItemState().getPlayerEntity();
		Tile playerLoc = player.getLocation();
		long z = player.getCreatedAt();
		// The base point is the chunk holding the player. Deltas (1, 0, -1), for example, target
		// the chunk one step along x and one step lower in z.
		GridPoint chunkBasePoint = GridPoint.fromPosition(playerLoc, z);
		GridPoint chunkDestPoint = chunkBasePoint.offsetBy(deltaX, deltaY, deltaZ);
		DecoratorStore decoratorMap = session.getDecoratorState().getStore(chunkDestPoint);
		// A missing store is logged and the player stays where it is.
		if (decoratorMap == null) {
			Log2.warnWith("No decorator map found for chunk " + chunkDestPoint + ", failing to run " + getName(), this);
		} else {
			List<Tile> spawnTiles = decoratorMap.getPlayerSpawnTiles();
			int spawnTileCount = spawnTiles.size();
			if (spawnTileCount != 0) {
				// With a single spawn the index is 0 and the game random is not drawn from.
				int spawnIdx = spawnTileCount > 1 ? session.getWorldRandom().getGameRandom().nextInt(spawnTileCount) : 0;
				Tile spawnTile = spawnTiles.get(spawnIdx);
				// The player receives spawnTile.copy(), not the list element itself.
				player.setLocation(spawnTile.copy());
				player.setCreatedAt(chunkDestPoint.getZ());
				session.getGlobalStore().setDepth(chunkDestPoint.getZ());
				// playerLoc and z were captured before the move, so the updater receives the old
				// and new tile and the old and new z.
				session.getUpdateCycle().getPlayerUpdater().onPlayerMoved(playerLoc, player.getLocation(), z, player.getCreatedAt());
			} else {
				Log2.warnWith("No player spawns found in " + chunkDestPoint + ", can't move player.", this);
			}
		}
		// Recycled after all branches; neither point is used after this.
		chunkDestPoint.recycle();
		chunkBasePoint.recycle();
	}
}
