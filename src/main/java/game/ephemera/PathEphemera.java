/*
 * Base for projectiles that travel a line walk one step per update, optionally across several
 * queued waypoints. Each update advances the current trajectory by one unit. Once it completes,
 * startNextSegment pops the next waypoint from pathPoints and builds a fresh walk from the current
 * point. When none remain, the ephemera deactivates and hands the final tile to the subclass's
 * onImpact with spawnTime. isBlocked and the wall step-back in computeEndPoint and
 * resolveBlockedPosition decide where a blocked flight ends.
 */
package game.ephemera;

import app.state.TurnState;
import app.trigger.TriggerEvent;
import app.geometry.GridPoint;
import app.geometry.Tile;
import app.geometry.WorldPoint;
import app.game.session.GameSession2;
import app.notice.ephemera.BaseEphemera;
import app.notice.projectile.Projectile;
import app.path.walk.LineWalk;
import app.decorator.DecoratorDefinition;
import app.util.math.CoordinateUtil;
import world.BlockChunk;
import entity.CharacterBase;
import game.projectile.config.ProjectileDef;

import java.util.ArrayList;
import java.util.List;

public abstract class PathEphemera extends BaseEphemera implements Projectile {
	protected PathEphemera() {
		
	}
	
	/**
	 * A cell value with no bits above 0x7F blocks, a missing chunk is open terrain, and one
	 * non-walkable decorator is enough to block an open tile.
	 */
	protected static boolean isBlocked(GameSession2<?> gm, Tile to, long timeMs) {
		GridPoint gp = GridPoint.fromPosition(to, timeMs);
		BlockChunk chunk = gm.getBiomeDatabase().getChunkCache().getChunk(gp);
		boolean out = chunk == null ? false : true;
		if (out) {
			Tile local = CoordinateUtil.toLocalCoords(to);
			out = (chunk.get((int) local.getX(), (int) local.getY()) & 0xFFFFFF80) == 0;// true when no bits above 0x7F are set
			local.release();
		}
		gp.recycle();
		if (!out) {
			// A decorator on the tile that isn't walkable counts as blocking
			List<DecoratorDefinition> decorators = gm.getDecoratorState().getDecorations(to, timeMs);
			if (decorators != null && !decorators.isEmpty()) {
				boolean  allWalkable = true;
				for (int i = 0; i < decorators.size(); i++) {
					if (!decorators.get(i).isWalkable()) {
						allWalkable = false;
						break;
					}
				}
				if (!allWalkable) {
					out = true;
				}
			}
		}
		return out;
	}
	
	/**
	 * Runs a separate walk to completion and returns its final tile, pulled back by one direction
	 * step when that tile is blocked and the attack does not run on wall impact; the caller owns
	 * the returned tile.
	 */
	public static Tile computeEndPoint(GameSession2<?> sm, CharacterBase level, ProjectileDef attack, WorldPoint start, WorldPoint end, long timeMs, double speed) {
		LineWalk trajectory = sm.getPurchaseState().getLocator().createWalk(level, sm.getPurchaseState().getRangeCost(), start, end, timeMs, speed);
		WorldPoint direction = trajectory.getDirection();
		while(!trajectory.isComplete()) {
			trajectory.advance(1);
		}
		
		WorldPoint end1 = trajectory.getCurrent();
		Tile endPos = Tile.fromWorld(end1.getX(), end1.getY());

		if(!attack.isRunOnImpactWall() && isBlocked(sm, endPos, timeMs)) {
			WorldPoint temp = trajectory.getCurrent();
			endPos.release();
			endPos = Tile.fromWorld(temp.getX() - direction.getX(), temp.getY() - direction.getY());
		}
		
		return endPos;
	}
	
	/**
	 * The blocked check uses the given tile, but the replacement comes from this instance's
	 * trajectory, its current point minus its direction, so trajectory must be set; an unblocked
	 * tile is returned unchanged.
	 */
	protected Tile resolveBlockedPosition(GameSession2<?> sm, Tile endPos, long endTime) {
		if(isBlocked(sm, endPos, endTime)) {
			
			WorldPoint direction = trajectory.getDirection();
			WorldPoint end1 = trajectory.getCurrent();
			endPos = Tile.fromWorld(end1.getX() - direction.getX(), end1.getY() - direction.getY());
		}
		return endPos;
	}
	
	protected abstract void onImpact(GameSession2<?> sm, Tile endPos, long endTime);
	
	protected CharacterBase level;
	protected LineWalk trajectory;
	protected long spawnTime;
	protected boolean active;
	protected long startTime; //Time ephemera is rendered
	
	@Override
	public boolean isActiveFor(GameSession2<?> gm) {
		return active;
	}

	/**
	 * Simulate 1 tile per update (ignoring timeDiff)
	 */
	@Override
	public void update(GameSession2<?> sm, long timeDiff) {
		// With two queued waypoints, the finished walk pops the first and a new walk starts from
		// the current point; after the second finishes the list is empty, so onImpact runs with
		// the tile of the final point.
		if (trajectory.isComplete()) {
			if(pathPoints.isEmpty() || !startNextSegment(sm, trajectory.getCurrent())) {
				active = false;
				WorldPoint endPos = trajectory.getCurrent();
				onImpact(sm, Tile.fromWorld(endPos.getX(), endPos.getY()), spawnTime);
			}
		} else {
			// Each call advances exactly one step whatever timeDiff is, so flight time depends on
			// how often update runs.
			trajectory.advance(1);
		}
	}

	@Override
	public final List<String> getOnCreateEffects() {
		return super.getOnCreateEffects();
	}

	@Override
	public boolean hasJustStarted(GameSession2<?> sm) {
		return false;
	}
	
	@Override
	public boolean isVisibleAt(TurnState turn) {
		// Shown once the turn time reaches startTime, which can differ from the spawnTime used for
		// the walk and impact.
		return startTime <= turn.getTimeMs();
	}

	@Override
	public WorldPoint getTimer() {
		return trajectory.getCurrent();
	}

	//Remaining points of a multi-segment path
	protected final List<WorldPoint> pathPoints = new ArrayList<>();
	
	protected boolean startNextSegment(GameSession2<?> sm, WorldPoint start) {
		if(pathPoints.isEmpty())return false;
		WorldPoint end = pathPoints.remove(0);
		// Later legs start at spawnTime and pass Double.MAX_VALUE and the account's projectile
		// speed, not the speed the first walk was given.
		trajectory = sm.getPurchaseState().getLocator().createWalkWithStep(level, sm.getPurchaseState().getRangeCost(), start, end, spawnTime, Double.MAX_VALUE, sm.getAccountState().getProjectileSpeed());
		return true;
	}

	@Override
	public final List<String> getOnDeathEffects() {
		return super.getOnDeathEffects();
	}

	@Override
	public String getTriggerEventGuid() {
		return null;
	}

	
	@Override
	public String getPerTurnEvent() {
		return null;
	}

	@Override
	public long getDuration() {
		return spawnTime;
	}

	@Override
	public TriggerEvent getTriggerType() {
		return null;
	}

}
