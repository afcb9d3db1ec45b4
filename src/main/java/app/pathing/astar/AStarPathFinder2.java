/*
 * Runs an incremental A* search over tiles on one plane, as a PossiblePlan that callers drive with
 * advance and then read through isComplete, hasPath and getPath. The constructor checks both
 * endpoints and seeds the open queue with the start. Each step polls the tile with the lowest cost
 * so far plus distance to the target. It stops on reaching the target or the goal range, and
 * otherwise relaxes the tile's four or eight neighbours. The costs, cameFrom and open structures
 * are shared by step, relax and the comparator, and buildPath walks cameFrom back from the reached
 * tile once the search ends.
 */
package app.pathing.astar;

import app.vision.Vision;
import app.creature.CharacterType;
import entity.CharacterBase;
import app.metrics.filter.StatusEffect;
import app.geometry.Tile;
import app.util.log.Log2;
import app.pathing.condition.PathCondition;
import app.path.plan.PossiblePlan;
import app.game.session.GameSession2;
import app.decorator.DecoratorDefinition;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.PriorityQueue;

public class AStarPathFinder2 implements PossiblePlan {
    private final PathCondition condition;
    private final boolean diagonal, ignoreAvoids;
    private final Tile start;
    private final Tile target;
    private final GameSession2<?> world;
    private final long plane;
    /**
     * Best cost found so far for each tile seen. The comparator reads it, so every tile placed in
     * open has an entry here first.
     */
    private final HashMap<Tile, Double> costs;
    /**
     * Filled only by buildPath, ordered from the first step after start up to the reached tile.
     * Start itself is left out unless it is the reached tile.
     */
    private final ArrayList<Tile> path;
    /**
     * Ordered by compareCost, which looks costs up each time two tiles are compared rather than
     * storing a key per entry.
     */
    private final PriorityQueue<Tile> open;
    /**
     * Maps each tile to the tile it was last improved from; buildPath follows these links back
     * toward start.
     */
    private final HashMap<Tile, Tile> cameFrom;

    private final CharacterBase mob;
    private final boolean requireLos, useWorldDist, checkLightAvoid, isPlayer;
    private final double goalRangeSq;
    private boolean finished, found;
    /**
     * Counts relax calls, not distinct tiles: each expanded tile adds four, or eight with diagonal
     * moves, whether or not the neighbours are allowed.
     */
    private int visitedCount = 0;
    /**
     * The tile that ended the search: the target itself or the first polled tile within goal
     * range.
     */
    private Tile reached;

    public AStarPathFinder2(GameSession2<?> world, PathCondition condition, CharacterBase mob, Tile start, Tile target, long plane, boolean diagonal, boolean checkLightAvoid) {
        this(world, condition, mob,  start, target, plane, diagonal, false, checkLightAvoid, -1, false);
    }

    public AStarPathFinder2(GameSession2<?> world, PathCondition condition, CharacterBase mob, Tile start, Tile target, long plane, boolean diagonal, boolean requireLos, boolean checkLightAvoid, long goalRange, boolean ignoreAvoids) {
        this.world = world;
        this.diagonal = diagonal;
        this.ignoreAvoids = ignoreAvoids;
        // override check if the mob has flight... light is no issue
        this.checkLightAvoid = checkLightAvoid && mob != null ? !mob.getStatCalculator().hasMatch(StatusEffect.ENABLE_FLY.getStatId()) : checkLightAvoid;

        this.target = target;
        this.start = start;
        this.mob = mob;
        // A null mob is never a player; otherwise its type name must equal the player key.
        this.isPlayer = mob == null ? false : CharacterType.PLAYER.getKey().equals(mob.getTypeName());
        this.requireLos = requireLos;
        // A goalRange of zero or less turns the range goal off, so only reaching the target
        // ends the search.
        this.useWorldDist = goalRange > 0;
        // For example, goalRange 3 gives goalRangeSq 9.
        this.goalRangeSq = (double)(float)goalRange * (double)(float)goalRange;
        this.plane = plane;
        this.condition = condition;

        costs = new HashMap<Tile, Double>();
        cameFrom = new HashMap<Tile, Tile>();
        path = new ArrayList<Tile>();

            open = new PriorityQueue<Tile>(20, new Comparator<Tile>() {
                @Override
                public int compare(Tile a, Tile b) {
                    // Identical or equal tiles compare as 0 before any cost is looked up.
                    if (a==b || a.equals(b))
                        return 0;

                    return compareCost(a, b);
                }
            });

        // Both endpoints are tested with ignoreAvoids true, so avoid markers there do not reject
        // the search. If either endpoint is not allowed, the plan is complete at once with no
        // path.
        boolean allow = condition.isAllowed(mob, start, plane, true) && condition.isAllowed(mob, target, plane, true);
        if (!allow) {
            finished = true;
            found = false;
        }
        else if (start.equals(target)) {
            finished = true;
            found = true;
        }
        else {

            // Only the start is seeded, at cost 0; every later tile enters open through relax.
            costs.put(start, 0.0);
            open.add(start);
        }
    }

    /**
     * Prepends each tile from reached back along cameFrom and returns as soon as the next link is
     * start, so start is not added. If reached is start itself, the path holds just start and the
     * loop ends on its null link.
     */
    private void buildPath() {
        Tile current = reached;
        while (current != null) {
            path.add(0, current);
            current = cameFrom.get(current);
            if (start.equals(current))
                return;
        }
    }

    /**
     * True only when the range goal is on and the tile lies within goalRange of the target.
     */
    private boolean isWithinRange(Tile tile)
    {
        if (useWorldDist) {
            if (tile.distanceSquaredTo(target) > goalRangeSq)
                return false;

            // This sight test looks from mob to target and does not depend on tile.
            if (requireLos && !Vision.canSeeTile(world, mob, target))
                return false;

            return true;
        }
        return false;
    }

    /**
     * Runs one A* iteration. It returns true only when a tile was expanded, and false once the
     * search is finished for any reason.
     */
    private boolean step() {
        if (finished) return false;

        if (open.isEmpty()) {
            finished = true;
            return false;
        }

        Tile atObject = open.poll();

        // The goal test runs when a tile is polled, not when relax first reaches it, so a tile
        // ends the search only once it is the cheapest entry in open.
        if (atObject.equals(target) || (useWorldDist && isWithinRange(atObject))) {
            reached = atObject;
            buildPath();
            found = true;
            finished = true;
            return false;
        }

        // With diagonal moves each expansion adds 8, so after 63 expansions the count is 504, and
        // the next polled tile that is not a goal ends the search with no path. With four moves
        // the same happens after 126 expansions.
        if (visitedCount > 500) { // FIXME hardcoded limit
            Log2.error("Path start: "+ start + " to "+this.target);
            Log2.error("Failed path for character: "  + (mob == null ? "null" : mob.getTypeName()+" ("+mob.getUniqueId()+")"));
            Log2.error("Is check light avoid: "+ checkLightAvoid  + " isIgnoreAvoids: "+ ignoreAvoids + " isRequireLoS: "+ requireLos + " isUseWorldDist: " + useWorldDist + " minWorldDstSqrd: "+ goalRangeSq + " Checked: "+visitedCount+ " pathControLMax: "+condition.getMaxCost());
            found = false;
            finished = true;
            return false;
        }

        long x = atObject.getX();
        long y = atObject.getY();

        // Neighbours are relaxed in the order y+1, y-1, x+1, x-1, then the four diagonals.
        relax(Tile.of(x, y+1), atObject);
        relax(Tile.of(x, y-1), atObject);
        relax(Tile.of(x+1, y), atObject);
        relax(Tile.of(x-1, y), atObject);
        if (diagonal) {
            relax(Tile.of(x+1, y+1), atObject);
            relax(Tile.of(x+1, y-1), atObject);
            relax(Tile.of(x-1, y+1), atObject);
            relax(Tile.of(x-1, y-1), atObject);
        }
        return true;
    }

    /**
     * A player may enter the target tile even if avoid markers would reject it, because
     * ignoreAvoids is forced true for that one tile.
     */
    private void relax(Tile neighbor, Tile from) {
        visitedCount++;
        boolean allow = condition.isAllowed(mob, neighbor, plane, ignoreAvoids || (isPlayer && target.equals(neighbor)));

        if (!allow)
            return;

        // costs holds an entry for from because from was polled from open, and only tiles given a
        // cost ever enter open.
        double newCost = costs.get(from) + moveCost(from, neighbor);

        // Example: a neighbour stored at cost 5 and now reached at 4.4 gets the new cost, is taken
        // out of open if queued and added again, and its cameFrom link moves to from. An equal or
        // higher cost leaves it as it was.
        if (!costs.containsKey(neighbor) || newCost < costs.get(neighbor))
        {
            costs.put(neighbor, newCost);

            if (open.contains(neighbor))
                open.remove(neighbor);

            open.add(neighbor);
            cameFrom.put(neighbor, from);

        }
    }

    @Override public Tile getEnd() {
        return target;
    }

    /**
     * Runs at most count steps and stops early once step reports no more work, so callers can
     * spread one search over several calls.
     */
    @Override public void advance(int count) {
        for (int a=0;a<count;a++) {
            if (!step())
                return;
        }
    }

    @Override public List<Tile> getPath() {
        // Null until finished; after a failed search it is the empty list.
        return finished ? path : null;
    }

    @Override
    public boolean hasPath() {
        // False until finished, then whether a goal tile was reached.
        return finished ? found : false;
    }

    @Override public boolean isComplete() {
        return finished;
    }

    /**
     * Orders tiles by cost so far plus distanceTo target. Both tiles need a costs entry, which the
     * constructor and relax set before adding a tile to open.
     */
    protected int compareCost(Tile a, Tile b) {
        double costA = costs.get(a) + a.distanceTo(target);
        double costB = costs.get(b) + b.distanceTo(target);

        return Double.compare(costA, costB);
    }

    /**
     * Step cost is distanceTo, plus 20 for a light-avoid decoration on a, plus another 20 for one
     * on b; with checkLightAvoid off it is plain distance. Example: a step of distance 1 between
     * two such tiles costs 41, and from a plain tile into one costs 21.
     */
    public double moveCost(Tile a, Tile b) {

        double cost = a.distanceTo(b);
        double damage = 20D;

        if (checkLightAvoid) {
            List<DecoratorDefinition> atStartTile = this.world.getDecoratorState().getDecorations(a, plane);
            if (atStartTile != null) {
                int size = atStartTile.size();
                for (int i = 0; i < size; i++) {
                    if (atStartTile.get(i).isAvoidLightPathing()) {
                        cost += damage;
                        // Stops at the first match, so several such decorations on one tile still
                        // add 20 only once.
                        break;
                    }
                }
            }
            List<DecoratorDefinition> atEndTile = this.world.getDecoratorState().getDecorations(b, plane);
            if (atEndTile != null) {
                int size = atEndTile.size();
                for (int i = 0; i < size; i++) {
                    if (atEndTile.get(i).isAvoidLightPathing()) {
                        return cost + damage;
                    }
                }
            }

        }
        return cost;
    }
}
