/*
 * Helpers for dungeon structure placement and for wiping generated world data. The nearest-room
 * lookups compare squared distances from room centres. canPlaceStructure reads tile bytes, where
 * the high bit marks a usable tile, and checks the decorations on the tile and its eight
 * neighbours to find a corridor-like spot. unloadChunk and resetGeneration clear GenerationState,
 * save, delete stored scene data and then trigger generation again. Every pooled Tile and
 * GridPoint these methods create is released or recycled before they return.
 */
package app.world.generate;

import app.game.session.GameSession2;
import app.geometry.GridPoint;
import app.geometry.Tile;
import app.map.tilecache.TileCache;
import app.map.tilecache.TileStage;
import app.decorator.DecoratorDefinition;
import app.state.DecorationCache;
import app.state.SceneStore;
import app.stats.type.StatisticType;
import app.tileset.ByteFlags;
import app.util.math.CoordinateUtil;
import world.dungeon.Room;
import app.world.spawn.BossDefinition;
import world.BlockChunk;

import java.util.List;

public class StructureUtils {
   /**
    * Returns null for a null list, an empty list or when no room is flagged
    * POSSIBLE_BIOME_CONNECTION. The strict comparison keeps the first room when two are equally
    * near.
    */
   public static Room findNearestBiomeConnection(Tile pos, List<Room> rooms) {
      Room nearest = null;
      if (rooms == null) {
         return null;
      } else {
         double distance = Double.MAX_VALUE;
         int i = 0;

         for (int size = rooms.size(); i < size; i++) {
            Room room = rooms.get(i);
            if (Room.BiomeConnection.POSSIBLE_BIOME_CONNECTION == room.getBiomeConnection()) {
               double otherDist = room.getCenter().distanceSquaredTo(pos);
               if (distance > otherDist) {
                  nearest = room;
                  distance = otherDist;
               }
            }
         }

         return nearest;
      }
   }

   /**
    * Same search without the connection filter; only a null or empty list yields null.
    */
   public static Room findNearest(Tile pos, List<Room> rooms) {
      Room nearest = null;
      if (rooms == null) {
         return null;
      } else {
         double distance = Double.MAX_VALUE;
         int i = 0;

         for (int size = rooms.size(); i < size; i++) {
            Room room = rooms.get(i);
            double otherDist = room.getCenter().distanceSquaredTo(pos);
            if (distance > otherDist) {
               nearest = room;
               distance = otherDist;
            }
         }

         return nearest;
      }
   }

   // A structure fits on a free, valid tile with at least one valid diagonal neighbour that forms a
   // passage: valid and solid on one axis, while the other axis is blocked.
   public static boolean canPlaceStructure(
      TileCache chunkSource, DecorationCache decorations, long x, long y, long z
   ) {
      Tile block = Tile.of(x, y);
      List<DecoratorDefinition> blockDecorations = decorations.getDecorations(block, z);
      // Any decoration on the target tile rules it out, whether or not it is walkable.
      boolean hasDecoration = blockDecorations != null && !blockDecorations.isEmpty();
      if (hasDecoration) {
         block.release();
         return false;
      } else if (!isValidBlock(chunkSource, decorations, block, z, true, false)) {
         block.release();
         return false;
      } else {
         boolean result = false;
         Tile right = block.right();
         Tile left = block.left();
         Tile up = block.up();
         Tile down = block.down();
         Tile topLeft = block.upLeft();
         Tile bottomLeft = block.downLeft();
         Tile topRight = block.upRight();
         Tile bottomRight = block.downRight();
         // At least one diagonal must be a usable tile whose decorations are all walkable before
         // either corridor pattern is tried.
         if (isValidBlock(chunkSource, decorations, topLeft, z, true, false)
            || isValidBlock(chunkSource, decorations, bottomLeft, z, true, false)
            || isValidBlock(chunkSource, decorations, topRight, z, true, false)
            || isValidBlock(chunkSource, decorations, bottomRight, z, true, false)) {
            // Horizontal passage: left and right are usable, all their decorations are walkable
            // and visible, and up and down each fail the checkAny test because the chunk is
            // missing, the high bit is clear, or a door-mount decoration is present. For example,
            // floor on both sides with wall above and below gives true.
            if (isValidBlock(chunkSource, decorations, right, z, true, false)
               && isValidBlock(chunkSource, decorations, left, z, true, false)
               && isSolidBlock(chunkSource, decorations, right, z, true, false)
               && isSolidBlock(chunkSource, decorations, left, z, true, false)
               && !isValidBlock(chunkSource, decorations, down, z, false, true)
               && !isValidBlock(chunkSource, decorations, up, z, false, true)
               && !isSolidBlock(chunkSource, decorations, down, z, false, true)
               && !isSolidBlock(chunkSource, decorations, up, z, false, true)) {
               result = true;
            }

            // The vertical passage is the same test turned ninety degrees, so either orientation
            // can set the result.
            if (isValidBlock(chunkSource, decorations, down, z, true, false)
               && isValidBlock(chunkSource, decorations, up, z, true, false)
               && isSolidBlock(chunkSource, decorations, down, z, true, false)
               && isSolidBlock(chunkSource, decorations, up, z, true, false)
               && !isValidBlock(chunkSource, decorations, right, z, false, true)
               && !isValidBlock(chunkSource, decorations, left, z, false, true)
               && !isSolidBlock(chunkSource, decorations, right, z, false, true)
               && !isSolidBlock(chunkSource, decorations, left, z, false, true)) {
               result = true;
            }
         }

         // All nine pooled tiles are released on this path, while the early returns above release
         // only block because the neighbours were not yet created.
         block.release();
         right.release();
         left.release();
         up.release();
         down.release();
         topLeft.release();
         topRight.release();
         bottomLeft.release();
         bottomRight.release();
         return result;
      }
   }

   private static boolean isSolidBlock(
      TileCache chunkSource, DecorationCache decorations, Tile block, long z, boolean checkAll, boolean checkAny
   ) {
      // A chunk that is not loaded counts as not solid. Since this is negated for the blocking
      // axis, an unloaded neighbour counts as blocked.
      GridPoint chunk = GridPoint.fromPosition(block, z);
      BlockChunk data = chunkSource.resolve(chunk);
      if (data == null) {
         chunk.recycle();
         return false;
      } else {
         Tile localBlock = CoordinateUtil.toLocalCoords(block);
         // Solid is decided by the same high-bit test that isValidBlock uses; the two methods
         // differ only in the decoration rule.
         boolean isSolid = ByteFlags.hasHighBit(data.get((int)localBlock.getX(), (int)localBlock.getY()));
         chunk.recycle();
         localBlock.release();
         if (!isSolid) {
            return false;
         } else {
            // With both flags false, decorations are ignored and only the tile byte counts.
            if (checkAll || checkAny) {
               List<DecoratorDefinition> blockDecorations = decorations.getDecorations(block, z);
               if (blockDecorations != null) {
                  for (int i = 0; i < blockDecorations.size(); i++) {
                     DecoratorDefinition def = blockDecorations.get(i);
                     // checkAll fails on any decoration that is not visible, and checkAny fails on
                     // any door mount; with both set, either failure ends the check.
                     if (checkAll && !def.isVisible()) {
                        return false;
                     }

                     if (checkAny && def.isDoorMount()) {
                        return false;
                     }
                  }
               }
            }

            return true;
         }
      }
   }

   private static boolean isValidBlock(
      TileCache chunkSource, DecorationCache decorations, Tile block, long z, boolean checkAll, boolean checkAny
   ) {
      // Looks up the chunk from the world tile, then reads the tile byte with local coordinates
      // inside that chunk.
      GridPoint chunk = GridPoint.fromPosition(block, z);
      BlockChunk data = chunkSource.resolve(chunk);
      if (data == null) {
         chunk.recycle();
         return false;
      } else {
         Tile localBlock = CoordinateUtil.toLocalCoords(block);
         byte tile = data.get((int)localBlock.getX(), (int)localBlock.getY());
         chunk.recycle();
         localBlock.release();
         if (!ByteFlags.hasHighBit(tile)) {
            return false;
         } else {
            if (checkAll || checkAny) {
               List<DecoratorDefinition> blockDecorations = decorations.getDecorations(block, z);
               if (blockDecorations != null) {
                  for (int i = 0; i < blockDecorations.size(); i++) {
                     DecoratorDefinition def = blockDecorations.get(i);
                     // The walkable test takes the place of the visible test used in isSolidBlock.
                     if (checkAll && !def.isWalkable()) {
                        return false;
                     }

                     if (checkAny && def.isDoorMount()) {
                        return false;
                     }
                  }
               }
            }

            return true;
         }
      }
   }

   public static void unloadChunk(GameSession2<?> session, BossDefinition bossDefinition) {
      GenerationState generationState = session.getWorldState();
      SceneStore sceneState = session.getDatabaseState();
      // Pending queues and cached stages are dropped and the game is saved before any depth data
      // is removed.
      generationState.clear();
      session.saveGame();
      // When the given definition is enabled, every enabled definition's depth is wiped, not just
      // its own; otherwise only the given definition's depth is wiped.
      if (bossDefinition.isEnabled()) {
         List<BossDefinition> allDefs = generationState.getConfig().getDefinitions();

         for (int i = 0; i < allDefs.size(); i++) {
            BossDefinition def = allDefs.get(i);
            if (def.isEnabled()) {
               long z = def.getPosition().getZ();
               sceneState.getChunks().removeDepth(z);
               sceneState.getDecorators().removeDepth(z);
               sceneState.getItems().removeDepth(z);
               sceneState.getNpcTypeLocations().removeDepth(z);
               session.getEphemeraState().removeForEntity(z);
               // Writing EMPTY into the status map makes getChunkStatus return EMPTY without
               // asking the structure supplier, so the position is generated again.
               generationState.setChunkStatus(def.getPosition(), TileStage.EMPTY);
               generationState.getTicketTracker().scheduleGeneration(def.getPosition(), false);
            }
         }

         // These session-wide caches are cleared once after the loop and are not limited to the
         // removed depths.
         session.getTriggerDispatcher().clear();
         session.getAchievementState().clear();
         session.getNpcState().clearAll();
         session.getCacheState().getLightPropagator().clear();
         session.getCacheState().getLightUpdater().clear();
      } else {
         long z = bossDefinition.getPosition().getZ();
         sceneState.getChunks().removeDepth(z);
         sceneState.getDecorators().removeDepth(z);
         session.getTriggerDispatcher().clear();
         sceneState.getItems().removeDepth(z);
         session.getAchievementState().clear();
         sceneState.getNpcTypeLocations().removeDepth(z);
         session.getNpcState().clearAll();
         session.getEphemeraState().removeForEntity(z);
         session.getCacheState().getLightPropagator().clear();
         session.getCacheState().getLightUpdater().clear();
         generationState.setChunkStatus(bossDefinition.getPosition(), TileStage.EMPTY);
         generationState.getTicketTracker().scheduleGeneration(bossDefinition.getPosition(), false);
      }
   }

   /**
    * Full wipe: a transaction is begun on the scene before its caches are cleared and committed after. onInit
    * runs last so tickets and the load order are rebuilt on emptied state.
    */
   public static void resetGeneration(GameSession2<?> session) {
      GenerationState generationState = session.getWorldState();
      SceneStore sceneState = session.getDatabaseState();
      generationState.clear();
      session.saveGame();
      sceneState.beginTransaction();
      sceneState.getChunks().clear();
      // Clearing the boss order makes the onInit call at the end build a new shuffled order.
      sceneState.getBossOrder().clear();
      sceneState.getDecorators().clear();
      session.getTriggerDispatcher().clear();
      sceneState.getItems().clear();
      session.getAchievementState().clear();
      sceneState.getNpcTypeLocations().clear();
      sceneState.getDiscovered().clear();
      sceneState.getNpcRelationships().clear();
      session.getNpcState().clearAll();
      session.getEphemeraState().clearAll();
      session.getCacheState().getLightPropagator().clear();
      session.getCacheState().getLightUpdater().clear();
      sceneState.getBiomeConnections().clear();
      sceneState.getBiomeInfo().clear();
      sceneState.getChunkSchedule().clear();
      sceneState.getRoomConnections().clear();
      sceneState.getOnFire().clear();
      // The boss level statistic goes back to zero to match the emptied boss order.
      session.getPlayerState().set(StatisticType.BOSSES_LEVEL, 0L);
      sceneState.commitTransaction();
      generationState.onInit(session);
   }
}
