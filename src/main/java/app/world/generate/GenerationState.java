/*
 * Tracks how far each chunk has been generated, keeps a first-in, first-out queue of chunk points
 * for each stage, and keeps a boss load order that is saved with the game. At startup, onInit
 * schedules generation tickets through the LightSpreader for the player, the PvP, peaceful and
 * boss positions, and the configured offsets, then loads or builds the boss order. Each update
 * call hands the world random to the ChunkSaveScheduler. Every GridPoint passed in is copied
 * before it is stored, and clear recycles all stored copies, so callers keep ownership of the
 * points they pass.
 */
package app.world.generate;

import app.callback.TriggerListener;
import app.config.GameSettings;
import app.game.session.GameSession2;
import app.game.session.SessionListener;
import app.geometry.GridPoint;
import app.geometry.Tile;
import app.map.tilecache.TileStage;
import app.map.tilecache.TileState;
import app.state.BiomeSelector;
import app.state.DecorationCache;
import app.state.ItemState;
import app.state.NpcCache;
import app.state.PlayerSave;
import app.state.StateCache;
import app.util.log.Log2;
import app.world.config.GeneratorSetting;
import app.world.config.MapRegistry;
import app.world.populate.GeneratorProviders;
import app.world.populate.ProviderSuppliers;
import app.world.spawn.BossDefinition;
import app.map.tiles.TileProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GenerationState implements SessionListener, TriggerListener {
   /**
    * Shared stage list; clear and isQueueEmpty walk it by index and skip EMPTY because EMPTY has
    * no queue.
    */
   private static final List<TileStage> STATUSES = TileStage.getWorkStages();
   private static final int STATUS_COUNT = STATUSES.size();
   /**
    * Boss definition ids in play order, indexed by getBossDefinition and written back in onSave.
    */
   private final List<String> savedNames = new ArrayList<>();
   /**
    * Owned copy of the player's last chunk point, so a move inside the same point schedules
    * nothing new.
    */
   private GridPoint playerTicket = null;
   private final MapRegistry config;
   private final boolean disableOnMove;
   private final long seed;
   private final ProviderSuppliers cache;
   private final GeneratorProviders storage;
   private final LightSpreader ticketTracker;
   private final ChunkSaveScheduler jobScheduler;
   /**
    * Known stage per chunk; keys are copies owned by this map and recycled in clear.
    */
   private final Map<GridPoint, TileStage> chunkStatuses;
   /**
    * The stage most recently passed to queueStatus for each point; keys are owned copies as in
    * chunkStatuses.
    */
   private final Map<GridPoint, TileStage> pendingStatuses;
   /**
    * One mutable list per stage except EMPTY; queueStatus, pollPending or getStatusCount with
    * EMPTY find no list and throw NullPointerException.
    */
   private final Map<TileStage, List<GridPoint>> statusQueues;
   /**
    * Offsets added to the player's point and to each peaceful position to schedule the surrounding
    * chunks as well.
    */
   private final List<GridPoint> configuredPositions;
   private final int positionCount;

   public GenerationState(
      GameSession2<?> session,
      MapRegistry config,
      BiomeSelector biomes,
      DecorationCache decorations,
      NpcCache npcs,
      ItemState items,
      PlayerSave playerSave,
      StateCache snapshot,
      ProviderSuppliers cache,
      GeneratorProviders storage,
      GameSettings settings
   ) {
      this.config = config;
      // When set, updatePlayerPosition returns at once, so even onInit schedules no ticket around
      // the player.
      this.disableOnMove = config.getBoolean(GeneratorSetting.IS_DISABLE_ON_MOVE_GENERATION);
      this.seed = config.getSeed();
      this.cache = cache;
      this.storage = storage;
      this.ticketTracker = new LightSpreader(this);
      this.jobScheduler = new ChunkSaveScheduler(session, this, biomes, decorations, npcs, items, playerSave, snapshot, settings);
      this.chunkStatuses = new HashMap<>();
      this.pendingStatuses = new HashMap<>();
      // Only the key set is frozen by the wrapper below; the lists stay mutable so they can be
      // queued and drained.
      Map<TileStage, List<GridPoint>> statusPending = new HashMap<>();

      for (TileStage status : TileStage.values()) {
         if (status != TileStage.EMPTY) {
            statusPending.put(status, new ArrayList<>());
         }
      }

      this.statusQueues = Collections.unmodifiableMap(statusPending);
      this.configuredPositions = config.getSpawnPoints();
      this.positionCount = this.configuredPositions.size();
   }

   /**
    * A single TileProvider serves as both the ProviderSuppliers cache and the GeneratorProviders
    * storage.
    */
   public GenerationState(
      GameSession2<?> session,
      MapRegistry config,
      TileProvider provider,
      BiomeSelector biomes,
      DecorationCache decorations,
      NpcCache npcs,
      ItemState items,
      PlayerSave playerSave,
      StateCache snapshot,
      GameSettings settings
   ) {
      this(session, config, biomes, decorations, npcs, items, playerSave, snapshot, provider, provider, settings);
   }

   // Orders definition ids by ascending tier, shuffled within each tier.
   private List<String> buildLoadOrder(GameSession2<?> session) {
      // Groups ids by tier first, so that sorting the tier keys gives the play order between
      // tiers.
      Map<Integer, List<String>> defs = new HashMap<>();

      for (BossDefinition definition : this.config.getDefinitions()) {
         Integer tier = definition.getTier();
         List<String> names = defs.get(tier);
         if (names == null) {
            names = new ArrayList<>();
            defs.put(tier, names);
         }

         names.add(definition.getId());
      }

      List<Integer> tiers = new ArrayList<>(defs.keySet());
      Collections.sort(tiers);
      List<String> loadOrder = new ArrayList<>();

      for (Integer tier : tiers) {
         List<String> names = defs.get(tier);

         while (!names.isEmpty()) {
            // Each pass removes a random remaining name, so every id appears once; for example,
            // tier 1 {a, b} and tier 2 {c} give [a, b, c] or [b, a, c].
            loadOrder.add(names.remove(session.getWorldRandom().getMapRandom().nextInt(names.size())));
         }
      }

      return loadOrder;
   }

   @Override
   public void onInit(GameSession2<?> session) {
      Tile position = session.getItemState().getPlayerEntity().getLocation();
      // The player's creation value is used as the z coordinate of the player ticket.
      long z = session.getItemState().getPlayerEntity().getCreatedAt();
      Log2.infoWith("Generation state thinks player is at " + position + " @ " + z, this);
      // Dropping the old ticket makes updatePlayerPosition treat the current point as new, so it
      // reschedules even if the point has not changed since before a reset.
      if (this.playerTicket != null) {
         this.playerTicket.recycle();
         this.playerTicket = null;
      }

      this.updatePlayerPosition(position, position, z, z);
      List<GridPoint> pvpPositions = this.config.getPvpPositions();
      int i = 0;

      for (int size = pvpPositions.size(); i < size; i++) {
         GridPoint ticket = pvpPositions.get(i);
         // PvP and boss positions are always scheduled, and the depth check only sets the flag;
         // peaceful positions below are scheduled only when in range.
         this.ticketTracker.scheduleGeneration(ticket, this.ticketTracker.isDepthInRange(ticket.getZ()));
      }

      List<GridPoint> peacefulPositions = this.config.getPeacefulPositions();
      i = 0;

      for (int size = peacefulPositions.size(); i < size; i++) {
         GridPoint ticket = peacefulPositions.get(i);
         this.ticketTracker.scheduleGenerationIfDepthInRange(ticket);

         for (int j = 0; j < this.positionCount; j++) {
            GridPoint playerTicket = ticket.add(this.configuredPositions.get(j));
            this.ticketTracker.scheduleGenerationIfDepthInRange(playerTicket);
            // The offset point from add is recycled right after scheduling, so it is never kept
            // here.
            playerTicket.recycle();
         }
      }

      List<GridPoint> bossPositions = this.config.getBossPositions();
      i = 0;

      for (int size = bossPositions.size(); i < size; i++) {
         GridPoint ticket = bossPositions.get(i);
         this.ticketTracker.scheduleGeneration(ticket, this.ticketTracker.isDepthInRange(ticket.getZ()));
      }

      List<String> loadedNames = session.getDatabaseState().getBossOrder().get();
      // A missing or empty saved order, such as after resetGeneration clears it, is replaced by a
      // fresh shuffled order.
      if (loadedNames == null || loadedNames.isEmpty()) {
         loadedNames = this.buildLoadOrder(session);
      }

      // The list is replaced, not appended to, so a repeated onInit does not duplicate ids.
      this.savedNames.clear();
      this.savedNames.addAll(loadedNames);
      Log2.infoWith(GenerationState.class.getSimpleName() + " loaded from db.", this);
   }

   @Override
   public void update(GameSession2<?> session, long time) {
      // The time argument is not used; only the world random is passed on.
      this.jobScheduler.update(session.getWorldRandom());
   }

   @Override
   public void onPreSave(GameSession2<?> session) {
   }

   @Override
   public void onStart(GameSession2<?> session) {
   }

   public void clear() {
      // Recycles every queued point before clearing the queues, because each queue holds its own
      // copies.
      for (int i = 0; i < STATUS_COUNT; i++) {
         TileStage status = STATUSES.get(i);
         if (status != TileStage.EMPTY) {
            List<GridPoint> tickets = this.statusQueues.get(status);
            int size = tickets.size();

            for (int j = 0; j < size; j++) {
               tickets.get(j).recycle();
            }

            tickets.clear();
         }
      }

      // The keys are copied out first so the map can be changed while they are walked; each key is
      // removed before it is recycled, so the lookup uses its live value.
      List<GridPoint> statusKeys = new ArrayList<>(this.chunkStatuses.keySet());
      int size = statusKeys.size();

      for (int i = 0; i < size; i++) {
         GridPoint key = statusKeys.get(i);
         this.chunkStatuses.remove(key);
         key.recycle();
      }

      List<GridPoint> pendingKeys = new ArrayList<>(this.pendingStatuses.keySet());
      int pendingSize = pendingKeys.size();

      for (int i = 0; i < pendingSize; i++) {
         GridPoint key = pendingKeys.get(i);
         this.pendingStatuses.remove(key);
         key.recycle();
      }

      // Runs last, once this object's maps and queues are empty.
      this.jobScheduler.reset();
   }

   public BossDefinition getBossDefinition(int index) {
      BossDefinition definition = null;
      // An index outside the saved order returns null instead of throwing.
      if (index >= 0 && index < this.savedNames.size()) {
         String id = this.savedNames.get(index);
         definition = this.config.getDefinition(id);
      }

      return definition;
   }

   public GeneratorProviders getStorage() {
      return this.storage;
   }

   public TileStage getChunkStatus(GridPoint key) {
      TileStage status = this.chunkStatuses.get(key);
      // A cache miss asks the structure supplier. A stage found there is returned without being
      // cached, so later calls resolve it again. Only an EMPTY result is stored, under a copy of
      // the key.
      if (status == null) {
         TileState chunk = this.cache.getStructureSupplier().resolve(key);
         if (chunk != null) {
            status = chunk.getStage();
         }

         if (status == null) {
            status = TileStage.EMPTY;
            this.chunkStatuses.put(key.copy(), status);
         }
      }

      return status;
   }

   public TileStage getPendingStatus(GridPoint key) {
      TileStage status = this.pendingStatuses.get(key);
      // A point that was never queued reads as EMPTY.
      return status == null ? TileStage.EMPTY : status;
   }

   public MapRegistry getConfig() {
      return this.config;
   }

   public long getSeed() {
      return this.seed;
   }

   public LightSpreader getTicketTracker() {
      return this.ticketTracker;
   }

   public ProviderSuppliers getCache() {
      return this.cache;
   }

   public int getStatusCount(TileStage status) {
      return this.statusQueues.get(status).size();
   }

   public ChunkSaveScheduler getJobScheduler() {
      return this.jobScheduler;
   }

   public boolean isQueueEmpty() {
      for (int i = 0; i < STATUS_COUNT; i++) {
         TileStage status = STATUSES.get(i);
         // Returns false as soon as any stage's queue has an entry.
         if (status != TileStage.EMPTY && !this.statusQueues.get(status).isEmpty()) {
            return false;
         }
      }

      return true;
   }

   public GridPoint pollPending(TileStage status) {
      List<GridPoint> pending = this.statusQueues.get(status);
      if (pending.isEmpty()) {
         return null;
      } else {
         // Takes from the head, giving first-in, first-out order per stage. The returned copy now
         // belongs to the caller.
         GridPoint key = pending.remove(0);
         return key;
      }
   }

   public void queueStatus(GridPoint key, TileStage status) {
      // An existing key object is reused so the map keeps only the one copy it owns. The queue
      // gets a new copy each time, so a point queued twice is polled twice.
      if (this.pendingStatuses.containsKey(key)) {
         this.pendingStatuses.put(key, status);
      } else {
         this.pendingStatuses.put(key.copy(), status);
      }

      this.statusQueues.get(status).add(key.copy());
   }

   public void setChunkStatus(GridPoint key, TileStage status) {
      // As in queueStatus, the caller's key is never stored; a copy is made only for a new entry.
      if (this.chunkStatuses.containsKey(key)) {
         this.chunkStatuses.put(key, status);
      } else {
         this.chunkStatuses.put(key.copy(), status);
      }
   }

   public void updatePlayerPosition(Tile previous, Tile current, long prevZ, long currentZ) {
      if (!this.disableOnMove) {
         // Only the current tile and depth are used to build the new player point.
         GridPoint playerTicket = GridPoint.fromPosition(current, currentZ);
         if (playerTicket.equals(this.playerTicket)) {
            playerTicket.recycle();
         } else {
            if (this.playerTicket != null) {
               this.playerTicket.recycle();
            }

            // A copy is kept because the local point is recycled at the end of this branch.
            this.playerTicket = playerTicket.copy();
            this.ticketTracker.scheduleGenerationIfDepthInRange(playerTicket);

            // Offsets are applied around the new point, and each sum is recycled once it is
            // scheduled.
            for (int i = 0; i < this.positionCount; i++) {
               GridPoint spawn = playerTicket.add(this.configuredPositions.get(i));
               this.ticketTracker.scheduleGenerationIfDepthInRange(spawn);
               spawn.recycle();
            }

            playerTicket.recycle();
         }
      }
   }

   @Override
   public void onSave(GameSession2<?> session) {
      // Clearing first means the stored order is replaced, not merged with the old one.
      session.getDatabaseState().getBossOrder().clear();
      session.getDatabaseState().getBossOrder().put(this.savedNames);
   }
}
