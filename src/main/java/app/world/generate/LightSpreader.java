/*
 * Queues chunks for generation up to the biome stage and can also queue a square of surrounding
 * chunks for lower stages. For each chunk it reaches, it queues, one call per stage, every stage
 * between the chunk's pending stage and its target. Bounds are read from the generator config
 * once, at construction. The X/Y bounds apply only below z = 0, and the depth bounds only through
 * scheduleGenerationIfDepthInRange and isDepthInRange.
 */
package app.world.generate;

import app.geometry.GridPoint;
import app.map.tilecache.TileStage;
import app.world.config.GeneratorSetting;

public class LightSpreader {
   private final GenerationState world;
   /**
    * Depth and chunk bounds, all inclusive, read only here, so later config changes are not seen.
    */
   private final long maxDepth;
   private final long minDepth;
   private final long minChunkX;
   private final long minChunkY;
   private final long maxChunkX;
   private final long maxChunkY;

   public LightSpreader(GenerationState world) {
      this.world = world;
      this.maxDepth = (long)world.getConfig().getInt(GeneratorSetting.MAX_GENERATION_DEPTH);
      this.minDepth = (long)world.getConfig().getInt(GeneratorSetting.MIN_GENERATION_DEPTH);
      this.minChunkX = (long)world.getConfig().getInt(GeneratorSetting.MIN_GENERATION_CHUNK_X);
      this.minChunkY = (long)world.getConfig().getInt(GeneratorSetting.MIN_GENERATION_CHUNK_Y);
      this.maxChunkX = (long)world.getConfig().getInt(GeneratorSetting.MAX_GENERATION_CHUNK_X);
      this.maxChunkY = (long)world.getConfig().getInt(GeneratorSetting.MAX_GENERATION_CHUNK_Y);
   }

   /**
    * Inclusive at both ends, and it always includes neighbours.
    */
   public void scheduleGenerationIfDepthInRange(GridPoint point) {
      if (point.getZ() <= this.maxDepth) {
         if (point.getZ() >= this.minDepth) {
            this.scheduleGeneration(point, true);
         }
      }
   }

   /**
    * Returns without queuing when the centre chunk's status, or its pending status, is exactly the
    * biome stage.
    */
   public void scheduleGeneration(GridPoint point, boolean includeNeighbours) {
      TileStage stage = TileStage.STAGE_FOUR_GENERATE_BIOMES;
      if (stage != this.world.getChunkStatus(point)) {
         if (stage != this.world.getPendingStatus(point)) {
            // Below the surface only chunks inside the configured bounds are generated
            if (point.getZ() >= 0L || point.getX() >= this.minChunkX && point.getX() <= this.maxChunkX && point.getY() >= this.minChunkY && point.getY() <= this.maxChunkY) {
               int stageIndex = stage.getIndex();
               int startY;
               int endX;
               int endY;
               int startX = 0;
               // With stage index k, dx and dy run from 1-k to k-1, a square 2k-1 chunks wide;
               // without neighbours only the centre offset (0, 0) is visited.
               if (includeNeighbours) {
                  startX = -stageIndex + 1;
                  endX = stageIndex;
                  endY = endX;
                  startY = startX;
               } else {
                  startY = 0;
                  endX = 1;
                  endY = 1;
               }

               // Neighbours get a stage that drops by one per step of distance from the centre
               for(int dx = startX; dx < endX; ++dx) {
                  int distX;
                  if (dx < 0) {
                     distX = -dx;
                  } else {
                     distX = dx;
                  }

                  for(int dy = startY; dy < endY; ++dy) {
                     int distance;
                     if (dy < 0) {
                        distance = -dy;
                     } else {
                        distance = dy;
                     }

                     if (distX > distance) {
                        distance = distX;
                     }

                     // The target index is k minus the larger of |dx| and |dy|. If k were 3, the
                     // centre would target 3, its ring 2 and the outer ring 1, so no neighbour
                     // targets index 0 or below.
                     TileStage targetStage = TileStage.fromIndex(stageIndex - distance);
                     GridPoint neighbour = GridPoint.of(point.getX() + dx, point.getY() + dy, point.getZ());
                     if (this.world.getChunkStatus(neighbour).getIndex() < targetStage.getIndex()) {
                        TileStage pendingStage = this.world.getPendingStatus(neighbour);
                        // Queues each stage after the pending one up to the target, once each:
                        // pending 1 and target 3 queue stages 2 and 3. A chunk already at or past
                        // the target is skipped.
                        if (pendingStage.getIndex() < targetStage.getIndex()) {
                           for(int index = pendingStage.getIndex() + 1; index <= targetStage.getIndex(); ++index) {
                              TileStage nextStage = TileStage.fromIndex(index);
                              this.world.queueStatus(neighbour, nextStage);
                           }
                        }
                     }

                     // Recycled in every iteration, whether or not anything was queued.
                     neighbour.recycle();
                  }
               }

            }
         }
      }
   }

   public long getMaxChunkX() {
      return this.maxChunkX;
   }

   public long getMaxChunkY() {
      return this.maxChunkY;
   }

   public long getMinChunkX() {
      return this.minChunkX;
   }

   public long getMinChunkY() {
      return this.minChunkY;
   }

   /**
    * Same inclusive depth test as scheduleGenerationIfDepthInRange.
    */
   public boolean isDepthInRange(long depth) {
      return depth <= this.maxDepth && depth >= this.minDepth;
   }
}
