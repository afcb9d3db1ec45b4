/*
 * Advances world generation by one small step per update call and saves finished work. It takes
 * one pending chunk at a time from the world, choosing the earliest work stage that has one, and
 * attaches the chunk to that stage's job. It then steps the job until it is done and records the
 * chunk's new stage. Between these steps it saves a stage's completed batch inside a storage
 * transaction, at most one batch per call. The held chunk, its stage and the status carry over
 * between calls, and reset drops them and cancels every job.
 */
package app.world.generate;

import app.biome.layout.BiomeJob;
import app.biome.layout.ConnectBiomesStage;
import app.biome.layout.Job;
import app.biome.layout.RandomDotsStage;
import app.biome.layout.SetSizeStage;
import app.config.GameSettings;
import app.game.session.GameSession2;
import app.geometry.GridPoint;
import app.map.tilecache.TileStage;
import app.map.tilecache.TileStateMap;
import app.state.BiomeSelector;
import app.state.DecorationCache;
import app.state.ItemState;
import app.state.NpcCache;
import app.state.PlayerSave;
import app.state.StateCache;
import app.state.WorldRandom;
import app.util.log.Log2;
import app.world.populate.GeneratorProviders;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ChunkSaveScheduler {
   private GridPoint pendingChunk;
   private TileStage pendingStage;
   private TileStage currentStage;
   private final List<TileStage> stages;
   private final int stageCount;
   private SaveStatus status;
   private final GenerationState world;
   private final long seed;
   private final TileStateMap stageStore;
   /**
    * One job per stage, keyed by getStage; saveBatch, update and reset use the looked-up job
    * without a null check, so every work stage needs a job here.
    */
   private final Map<TileStage, Job> batchMap;

   public ChunkSaveScheduler(GameSession2<?> session, GenerationState world, BiomeSelector biomeSelector, DecorationCache decorationCache, NpcCache npcCache, ItemState itemState, PlayerSave playerSave, StateCache stateCache, GameSettings settings) {
      this.stages = TileStage.getWorkStages();
      this.stageCount = this.stages.size();
      this.status = ChunkSaveScheduler.SaveStatus.WORKING;
      this.world = world;
      this.seed = world.getSeed();
      this.stageStore = new TileStateMap();
      List jobs = new ArrayList();
      jobs.add(new RandomDotsStage(world.getConfig(), world.getStorage()));
      jobs.add(new SetSizeStage(world.getConfig(), world.getCache().getRegionSupplier(), world.getStorage()));
      jobs.add(new ConnectBiomesStage(world.getConfig(), world.getCache(), world.getStorage()));
      jobs.add(new BiomeJob(session, world.getConfig(), biomeSelector, decorationCache, npcCache, itemState, playerSave, stateCache, world.getCache(), world.getStorage(), settings));
      HashMap jobsByStage = new HashMap();
      Iterator jobIterator = jobs.iterator();

      while(jobIterator.hasNext()) {
         Job job = (Job)jobIterator.next();
         jobsByStage.put(job.getStage(), job);
      }

      this.batchMap = Collections.unmodifiableMap(jobsByStage);
   }

   /**
    * Returns false when the stage's job is not completed; on true the caller ends its update, so
    * one call saves at most one batch.
    */
   private boolean saveBatch(TileStage stage) {
      Job job = (Job)this.batchMap.get(stage);
      if (!job.isCompleted()) {
         return false;
      } else {
         Log2.info("Batch save " + stage);
         GeneratorProviders storage = this.world.getStorage();
         storage.beginTransaction();
         // The job saves and drops its results before flushing, so the same batch is not saved again on
         // the next call.
         job.saveResults();
         this.stageStore.flushTo(storage);
         storage.commitTransaction();
         return true;
      }
   }

   // Seeds the map random deterministically from the world seed, chunk position and stage
   private void seedRandom(WorldRandom random, GridPoint chunk, TileStage stage) {
      // Example: seed 100, chunk (3, 7, 30) at stage index 2 gives setSeed(7000103) and 30 % 25 +
      // 2 = 7 skipped values. Java's % keeps the sign, so negative coordinates give negative
      // parts, and a negative skip count skips nothing.
      long xPart = chunk.getX() % 1000000L;
      long yPart = chunk.getY() % 1000000L * 1000000L;
      random.getMapRandom().setSeed(this.seed + xPart + yPart);
      int skips = (int)(chunk.getZ() % 25L) + stage.getIndex();

      for(int i = 0; i < skips; ++i) {
         random.getMapRandom().nextLong();
      }

   }

   /**
    * Recycles the held chunk without recording its stage; status returns to WORKING only when a
    * chunk was held, but every job is cancelled either way.
    */
   public void reset() {
      if (this.pendingChunk != null) {
         this.pendingChunk.recycle();
         this.pendingChunk = null;
         this.pendingStage = null;
         this.status = ChunkSaveScheduler.SaveStatus.WORKING;
      }

      for(int i = 0; i < this.stageCount; ++i) {
         ((Job)this.batchMap.get(this.stages.get(i))).cancel();
      }

   }

   public TileStage getCurrentStage() {
      return this.currentStage;
   }

   /**
    * Idle only means no chunk is held; completed batches may still be waiting to be saved.
    */
   public boolean isIdle() {
      return this.pendingChunk == null;
   }

   /**
    * With no chunk held, stages are scanned in order: the first stage with a pending chunk is
    * taken. A stage without one may have its batch saved instead, which ends the call.
    */
   public void update(WorldRandom random) {
      int stageIndex;
      if (this.pendingChunk == null) {
         for(int i = 0; i < this.stageCount; ++i) {
            TileStage stage = (TileStage)this.stages.get(i);
            GridPoint chunk = this.world.pollPending(stage);
            if (chunk != null) {
               this.pendingChunk = chunk;
               this.pendingStage = stage;
               this.currentStage = stage;
               break;
            }

            if (this.saveBatch(stage)) {
               return;
            }
         }

         if (this.pendingChunk == null) {
            return;
         }
      }

      // Batches of later stages are saved before work on the held chunk goes on; this treats
      // getIndex as the stage's position in stages.
      for(stageIndex = this.pendingStage.getIndex() + 1; stageIndex < this.stageCount; ++stageIndex) {
         if (this.saveBatch((TileStage)this.stages.get(stageIndex))) {
            return;
         }
      }

      Job job = (Job)this.batchMap.get(this.pendingStage);
      // A chunk needs at least three calls: one attaches it to a done job, then step runs while
      // WORKING until it returns true, then one more call records and releases it.
      if (job.isDone()) {
         this.seedRandom(random, this.pendingChunk, this.pendingStage);
         job.attach(this.pendingChunk);
         this.status = ChunkSaveScheduler.SaveStatus.WORKING;
      } else if (ChunkSaveScheduler.SaveStatus.WORKING == this.status) {
         if (job.step(random)) {
            this.status = ChunkSaveScheduler.SaveStatus.COMPLETED_NO_SAVES;
         }
      } else if (ChunkSaveScheduler.SaveStatus.COMPLETED_NO_SAVES == this.status) {
         // The chunk is recorded and its status set before recycle, after which the fields are
         // cleared so the next call scans for new work.
         this.stageStore.putState(this.pendingChunk, this.pendingStage);
         job.complete();
         this.world.setChunkStatus(this.pendingChunk, this.pendingStage);
         this.pendingChunk.recycle();
         this.pendingChunk = null;
         this.pendingStage = null;
      }

   }

   /**
    * Status stays COMPLETED_NO_SAVES after a chunk is released, until the next attach sets WORKING
    * again.
    */
   private static enum SaveStatus {
      WORKING,
      COMPLETED_NO_SAVES;
   }
}
