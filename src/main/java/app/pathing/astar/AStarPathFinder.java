/*
 * Runs an incremental A* search over a grid of tiles on one plane, from a start tile to a target,
 * for an optional npc. The constructor checks both ends with the PathCondition and seeds the open
 * queue. Callers then call advance repeatedly and read isComplete, hasPath and getPath. Each step
 * polls the tile with the lowest cost plus squared distance to the target and expands its four or
 * eight neighbours through expandNeighbor, which records cost, light-step count and parent in
 * shared maps. The search stops at the target, inside the optional world-distance range, or when a
 * size or cost limit is hit.
 */
package app.pathing.astar;

import app.creature.CharacterType;
import app.decorator.DecoratorDefinition;
import app.game.session.GameSession2;
import app.geometry.Tile;
import app.metrics.filter.StatusEffect;
import app.path.plan.PossiblePlan;
import app.pathing.condition.PathCondition;
import app.util.log.Log2;
import app.vision.Vision;
import entity.CharacterBase;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

public class AStarPathFinder implements PossiblePlan {
   /**
    * Counts neighbour checks, not polled tiles; step stops expanding once this passes 500.
    */
   private int expandedCount = 0;
   private final GameSession2<?> world;
   private final boolean allowDiagonal;
   private final boolean ignoreAvoids;
   private final boolean checkLight;
   private final Tile target;
   private final Tile start;
   private final CharacterBase npc;
   private final boolean targetIsPlayer;
   private final boolean requireLos;
   private final boolean useWorldDist;
   /**
    * Square of worldDistance, compared with squared tile distances; e.g. worldDistance 3 gives
    * 9.0, and the default -1 leaves the range stop off.
    */
   private final double goalRangeSq;
   private final long plane;
   private final PathCondition constraints;
   /**
    * Cost so far for each reached tile: an orthogonal move adds 1 and a diagonal one adds 1.5.
    */
   protected final Map<Tile, Double> costs;
   /**
    * Number of light-avoiding tiles on the best known route to each tile; it stays 0 when
    * checkLight is off.
    */
   protected final Map<Tile, Integer> steps;
   /**
    * Best known predecessor of each reached tile, walked backwards to build the path.
    */
   private final HashMap<Tile, Tile> parents;
   private final ArrayList<Tile> path;
   private final PriorityQueue<Tile> open;
   private boolean finished;
   private boolean found;

   public AStarPathFinder(GameSession2<?> world, PathCondition constraints, CharacterBase npc, Tile start, Tile target, long plane, boolean allowDiagonal, boolean avoidLight) {
      this(world, constraints, npc, start, target, plane, allowDiagonal, false, avoidLight, -1L, false);
   }

   public AStarPathFinder(GameSession2<?> world, PathCondition constraints, CharacterBase npc, Tile start, Tile target, long plane, boolean allowDiagonal, boolean requireLos, boolean avoidLight, long worldDistance, boolean ignoreAvoids) {
      this.world = world;
      this.allowDiagonal = allowDiagonal;
      this.ignoreAvoids = ignoreAvoids;
      // An npc with the fly stat never checks light; without an npc the avoidLight flag is used as
      // given.
      if (avoidLight && npc != null) {
         boolean canFly = npc.getStatCalculator().hasMatch(((StatusEffect)null).ENABLE_FLY.getStatId());
         this.checkLight = !canFly;
      } else {
         this.checkLight = avoidLight;
      }

      this.target = target;
      this.start = start;
      this.npc = npc;
      // Set when the npc's type name equals the player key; expandNeighbor then relaxes the
      // constraint check for the target tile itself.
      this.targetIsPlayer = npc == null ? false : ((CharacterType)null).PLAYER.getKey().equals(npc.getTypeName());
      this.requireLos = requireLos;
      this.useWorldDist = worldDistance > 0L;
      this.goalRangeSq = (double)((float)worldDistance * 1.0F) * (double)((float)worldDistance * 1.0F);
      this.plane = plane;
      this.constraints = constraints;
      this.costs = new HashMap();
      this.steps = new HashMap();
      this.parents = new HashMap();
      this.path = new ArrayList();
      // Scores are read from costs and steps each time two tiles are compared, so a tile's entries
      // must exist before it is added and must not change while it sits in the queue; equal tiles
      // compare as 0.
      this.open = new PriorityQueue(20, new Comparator<Tile>() {
         protected double score(Tile tile) {
            return AStarPathFinder.this.costs.get(tile).doubleValue() + tile.distanceSquaredTo(target);
         }

         @Override
         public int compare(Tile first, Tile second) {
            if (first != second && !first.equals(second)) {
               double firstScore = this.score(first);
               double secondScore = this.score(second);
               // Each light-avoiding tile on the way adds a heavy penalty
               if (avoidLight) {
                  // The penalty tests avoidLight rather than checkLight, but with checkLight off
                  // every step count is 0, so it adds nothing; e.g. cost 3, squared distance 4 and
                  // 2 light steps score 3 + 4 + 40 = 47.
                  int firstSteps = AStarPathFinder.this.steps.get(first);
                  int secondSteps = AStarPathFinder.this.steps.get(second);
                  firstScore += (double)firstSteps * 20.0D;
                  secondScore += (double)secondSteps * 20.0D;
               }

               return Double.compare(firstScore, secondScore);
            } else {
               return 0;
            }
         }
      });
      // Both ends must pass the constraints with the relaxed flag set; otherwise the search ends
      // at once with no path. A start equal to the target ends found, with an empty path.
      if (constraints.isAllowed(npc, start, plane, true) && constraints.isAllowed(npc, target, plane, true)) {
         if (start.equals(target)) {
            this.finished = true;
            this.found = true;
         } else {
            // Only the start is seeded, and its cost and step count are stored before add because
            // the comparator reads them.
            this.costs.put(start, 0.0D);
            this.steps.put(start, 0);
            this.open.add(start);
         }
      } else {
         this.finished = true;
         this.found = false;
      }

   }

   /**
    * True once the tile is within worldDistance of the target and, with requireLos, the npc sees the
    * target; always false when the range stop is off.
    */
   private boolean withinWorldRange(Tile tile) {
      if (this.useWorldDist) {
         if (tile.distanceSquaredTo(this.target) <= this.goalRangeSq) {
            // The sight check looks from the npc to the target, so its outcome is the same for
            // every tile inside the range.
            if (this.requireLos && !Vision.canSeeTile(this.world, this.npc, this.target)) {
               return false;
            }

            return true;
         }

         return false;
      } else {
         return false;
      }
   }

   /**
    * Checks one neighbour at offset dx, dy. The cost passed in is the caller's cost, already
    * raised by 0.5 for diagonals, and each accepted move adds 1 more.
    */
   private void expandNeighbor(Tile from, int dx, int dy, double cost, int lightSteps) {
      ++this.expandedCount;
      Tile next = Tile.of(from.getX() + dx, from.getY() + dy);
      // The relaxed flag is set when avoids are ignored, or when the npc is a player and this
      // neighbour is the target.
      if (this.constraints.isAllowed(this.npc, next, this.plane, this.ignoreAvoids || this.targetIsPlayer && this.target.equals(next))) {
         boolean avoidsLight = false;
         if (this.checkLight) {
            List<DecoratorDefinition> decorators;
            // Any decoration on the tile marked avoid-light makes entering it count as one more
            // light step.
            if ((decorators = this.world.getDecoratorState().getDecorations(next, this.plane)) != null) {
               int size = decorators.size();

               for(int i = 0; i < size; ++i) {
                  DecoratorDefinition decorator = decorators.get(i);
                  if (decorator.isAvoidLightPathing()) {
                     avoidsLight = true;
                     break;
                  }
               }
            }
         }

         Double knownCost = this.costs.get(next);
         Integer knownSteps = this.steps.get(next);
         // A tile already reached is only updated when the new route is cheaper and passes no more
         // light tiles; e.g. a stored 5.0 against a new 3 + 1 = 4.0 is replaced.
         if (knownCost != null && (!this.checkLight || knownSteps != null)) {
            // The stored cost is compared with the new cost
            if (knownCost > cost + 1.0D && knownSteps >= lightSteps) {
               // Removed before its cost changes and re-added below, because a PriorityQueue does
               // not reorder an entry whose score changes in place.
               this.open.remove(next);
               this.costs.put(next, cost + 1.0D);
               if (avoidsLight) {
                  this.steps.put(next, lightSteps + 1);
               } else {
                  this.steps.put(next, lightSteps);
               }
            } else {
               return;
            }
         } else {
            // First visit: cost and light steps are stored before the tile is queued so the
            // comparator can score it.
            this.costs.put(next, cost + 1.0D);
            this.steps.put(next, lightSteps + (avoidsLight ? 1 : 0));
         }

         // Only new or improved tiles reach here; a rejected update has already returned.
         this.parents.put(next, from);
         this.open.add(next);
      }
   }

   private boolean step() {
      if (this.finished) {
         return false;
      } else if (this.open.isEmpty()) {
         this.finished = true;
         return false;
      } else {
         Tile current;
         // The search ends when the polled tile is the target or, with a world distance set, lies
         // inside that range.
         if (!(current = this.open.poll()).equals(this.target) && (!this.useWorldDist || !this.withinWorldRange(current))) {
            double cost = this.costs.get(current);
            int lightSteps = 0;
            if (this.checkLight) {
               lightSteps = this.steps.get(current);
            }

            // Expands only while expandedCount is at most 500 and, when getMaxCost is positive,
            // the tile's cost is below it; otherwise it logs the failure and ends with no path.
            if (this.expandedCount <= 500 && (this.constraints.getMaxCost() <= 0 || cost < (double)this.constraints.getMaxCost())) {
               this.expandNeighbor(current, 1, 0, cost, lightSteps);
               this.expandNeighbor(current, -1, 0, cost, lightSteps);
               this.expandNeighbor(current, 0, 1, cost, lightSteps);
               this.expandNeighbor(current, 0, -1, cost, lightSteps);
               if (this.allowDiagonal) {
                  // Diagonals pass cost + 0.5, so expandNeighbor stores cost + 1.5; from cost 2 a
                  // diagonal neighbour gets 3.5.
                  double diagonalCost = cost + 0.5D;
                  this.expandNeighbor(current, 1, -1, diagonalCost, lightSteps);
                  this.expandNeighbor(current, -1, -1, diagonalCost, lightSteps);
                  this.expandNeighbor(current, 1, 1, diagonalCost, lightSteps);
                  this.expandNeighbor(current, -1, 1, diagonalCost, lightSteps);
               }

               return true;
            }

            Log2.errorWith("Failed to calculate path - too long: " + cost, this);
            Log2.error("Path start: " + this.start + " to " + this.target);
            Log2.error("Failed path for npc: " + (this.npc == null ? "null" : this.npc.getTypeName() + " (" + this.npc.getUniqueId() + ")"));
            Log2.error("Is check light avoid: " + this.checkLight + " isIgnoreAvoids: " + this.ignoreAvoids + " isRequireLoS: " + this.requireLos + " isUseWorldDist: " + this.useWorldDist + " minWorldDstSqrd: " + this.goalRangeSq + " Checked: " + this.expandedCount + " pathControLMax: " + this.constraints.getMaxCost());
            this.found = false;
         } else {
            // The cost only sizes the list ahead of time.
            int length = this.costs.get(current).intValue();
            this.path.ensureCapacity(length + 1);

            // Walk back through the parents; the start tile itself is not added
            while(current != null) {
               // Inserting at the front turns the backward walk into start-to-end order. The last
               // tile is the polled one, which is short of the target when the range stop fired.
               this.path.add(0, current);
               current = this.parents.get(current);
               if (this.start.equals(current)) {
                  break;
               }
            }

            this.found = true;
         }

         this.finished = true;
         return false;
      }
   }

   @Override
   public Tile getEnd() {
      return this.target;
   }

   @Override
   public void advance(int iterations) {
      // Runs up to iterations steps and stops early once step reports the search is finished.
      for(int i = 0; i < iterations && this.step(); ++i) {
      }

   }

   @Override
   public List<Tile> getPath() {
      // Null while the search runs; once finished it is an empty list when start equals target or
      // no path was found.
      return this.finished ? this.path : null;
   }

   @Override
   public boolean hasPath() {
      return this.finished ? this.found : false;
   }

   @Override
   public boolean isComplete() {
      return this.finished;
   }

}
