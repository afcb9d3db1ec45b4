/*
 * Builds a straight beam as a row of pooled one-unit segments, then fires its impact once.
 * createBeams runs the locator's line walk to completion and pulls the end back one step when it
 * lands on a blocking tile. It then lays segments from the start toward the end, all sharing one
 * angle, animation and impact time. Each segment turns inactive in update once the store clock
 * passes that impact time, and only the first one schedules the impact event and triggers. recycle
 * returns a segment's own transforms and the segment itself to the shared pool.
 */
package game.ephemera;

import app.state.TurnState;
import app.decorator.DecoratorDefinition;
import app.trigger.TriggerEvent;
import app.geometry.Edge;
import app.geometry.GridPoint;
import app.geometry.Tile;
import app.geometry.WorldPoint;
import app.geometry.XyTransform;
import app.game.session.GameSession2;
import app.notice.ephemera.BaseEphemera;
import app.notice.projectile.Projectile;
import app.animation.model.AnimationClip;
import app.texture.source.TextureSource;
import app.pool.ObjectPool;
import app.path.walk.LineWalk;
import app.util.log.Log2;
import app.util.math.CoordinateUtil;
import entity.CharacterBase;
import game.projectile.config.ProjectileDef;
import world.BlockChunk;

import java.util.ArrayList;
import java.util.List;

public class BeamEphemera extends BaseEphemera implements Projectile {

	/**
	 * Shared pool for segments; reset does nothing, so createBeams overwrites each positional and
	 * timing field after acquire.
	 */
	private static final ObjectPool<BeamEphemera> pool = new ObjectPool<BeamEphemera>() {

		@Override
		protected BeamEphemera create() {
			return new BeamEphemera();
		}

		@Override
		protected void reset(BeamEphemera e) {
		}
		
	};
	
	public static List<BeamEphemera> createBeams(GameSession2<?> sm, CharacterBase source, ProjectileDef throwGuid, WorldPoint start, WorldPoint end, long startTime, long endTime, long collisionOffset, double speed) {
		AnimationClip anim = sm.getEphemeraState().getAnimationLibrary().loadSprite(throwGuid.getEphemeraName());

		if(anim == null) {
			Log2.error("FAILED TO LOAD EPHEMERA ANIMATION FOR '" + throwGuid.getEphemeraName() + "'");
		}
		
		LineWalk line = sm.getPurchaseState().getLocator().createWalk(source, sm.getPurchaseState().getRangeCost(), start, end, startTime, speed);
	
		WorldPoint dir = line.getDirection();

		// Stepping one unit at a time until complete leaves getCurrent at the walk's final point,
		// which becomes the beam's end tile.
		while (!line.isComplete()) {
			line.advance(1);
		}
		
		Tile startPos = Tile.fromWorld(start.getX(), start.getY());
		WorldPoint current = line.getCurrent();
		Tile endPos = Tile.fromWorld(current.getX(), current.getY());

		// When the definition does not run on wall impact and the final tile is blocked, the end
		// moves back by one step of the walk's direction toward the start.
		if(!throwGuid.isRunOnImpactWall() && isBlocked(sm, endPos, startTime)) {
			WorldPoint temp = line.getCurrent();
			// The blocked tile goes back to its pool before the variable is pointed at the
			// replacement.
			endPos.release();
			endPos = Tile.fromWorld(temp.getX() - dir.getX(), temp.getY() - dir.getY());
		}
		
		WorldPoint startW = WorldPoint.fromTile(startPos);
		WorldPoint endW = WorldPoint.fromTile(endPos);

		dir.release();
		
		WorldPoint diff = startW.directionTo(endW);
		
		// Angle of the segment vector: for diff (1, 0), atan gives 0 so r is PI/2, the
		// non-negative x branch adds PI, and r becomes PI - 3PI/2 = -PI/2; for negative x the
		// extra PI is skipped, separating the two half-planes atan alone cannot tell apart.
		double r = Math.atan(diff.getY() / diff.getX()) + Math.PI / 2;
		r = Math.PI - (diff.getX() >= 0 ? r + Math.PI : r);
		
		// One segment per whole world unit between the tile-snapped ends, truncated: a distance of
		// 4.7 gives 4 segments, and ends less than one unit apart give an empty list.
		int beams = (int)((float)startW.distanceTo(endW) / 1f);
		// Every segment shares this impact time, endTime shifted by collisionOffset.
		long col = endTime + collisionOffset;
		
		// rotation as a fraction of a full turn
		float cr = (float) (r / (Math.PI * 2));
		
		List<BeamEphemera> out = new ArrayList<>();
		// Segment centres sit at 0.5, 1.5, 2.5 and so on times diff from the unsnapped start
		// point, so with 4 segments the last centre is at 3.5.
		double dist = 0.5d;
		for(int i = 0;i<beams;i++) {
			BeamEphemera e = pool.acquire();
			e.startTime = startTime;
			e.endTime = endTime;
			e.source = throwGuid;
			e.active = true;
			// Only the segment at index 0 fires the impact, so a beam of many segments schedules
			// its event once.
			e.first = i == 0;
			// Each segment gets its own copies because the originals are released after the loop.
			e.startPos = startPos.copy();
			e.endPos = endPos.copy();
			e.animation = anim;
			e.currentPos = WorldPoint.of(start.getX() + diff.getX() * dist, start.getY() + diff.getY() * dist);
			// The fallback transform is a unit square carrying only the shared rotation.
			e.fallbackRect = XyTransform.of(0,0,1,1, cr);
			
			e.endTime = endTime;
			e.impactTime = col;
			dist ++;
			out.add(e);
		}
		
		startW.release();
		endW.release();
		startPos.release();
		endPos.release();
		
		return out;
	}
	
	protected BeamEphemera() {

	}

	private ProjectileDef source;
	private Tile startPos;
	private Tile endPos;
	/**
	 * Position of this beam segment.
	 */
	private WorldPoint currentPos;
	private AnimationClip animation;
	protected long startTime;
	protected boolean active;
	protected long endTime;
	protected long impactTime;
	private XyTransform fallbackRect;
	private XyTransform cachedRect;
	protected boolean first;
	
	/**
	 * Terrain blocks when the chunk exists and the local cell value has no bits above 0x7F, e.g.
	 * 0x45 blocks and 0x80 does not; a missing chunk counts as open terrain. Open terrain is still
	 * blocked when any decorator there reports not walkable, while a null or empty decorator list
	 * leaves it open.
	 */
	private static boolean isBlocked(GameSession2<?> gm, Tile to, long timeMs) {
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
	
	
	@Override
	public boolean isActiveFor(GameSession2<?> gm) {
		return active;
	}


	@Override
	public void update(GameSession2<?> sm, long time) {
		// Compares the store's clock, not the time argument, against impactTime.
		if (sm.getEphemeralStore().getTimeMs() > impactTime) {
			active = false;
			if(first)spawnImpact(sm);
		}
		
	} 

	@Override
	public boolean hasJustStarted(GameSession2<?> sm) {
		return false;
	}

	@Override
	public boolean isVisibleAt(TurnState turn) {
		// A segment only shows once the turn time reaches endTime, not startTime.
		return turn.getTimeMs() >= endTime;
	}

	@Override
	public XyTransform getRenderBounds(TurnState turn) {
		// Without an animation, or without a frame for this clock, the unit-square fallback with
		// the beam's rotation is drawn.
		if (animation == null)
			return fallbackRect;
		XyTransform out = animation.getImageFrames().itemAtClock(turn, endTime);
		if (out == null)
			return fallbackRect;
		
		// The frame's translation is kept, its scale multiplied by the fallback scale and its
		// rotation offset by the beam angle.
		XyTransform n = XyTransform.of(out.getTranslateX(), out.getTranslateY(),
				out.getScaleX() * fallbackRect.getScaleX(), out.getScaleY() * fallbackRect.getScaleY(), out.getRotation() + fallbackRect.getRotation());

	
		// Only the latest transform is retained; the one returned by the previous call is released
		// here, so callers must not hold a result across calls.
		XyTransform previous = cachedRect;
		if(previous != null) {
			previous.release();
		}
		
		cachedRect = n;
		
		
		return n;
	}

	
	
	/**
	 * Schedules the definition's impact event from startPos to endPos at startTime; with no impact
	 * event it logs and returns, so projectile impact triggers are skipped too.
	 */
	protected void spawnImpact(GameSession2<?> sm) {
		Log2.infoWith("Beam ephemera impact at " + endPos, this);
		String impactEvent = source.getImpactEventGuid();
		
		if (impactEvent == null) {
			Log2.errorWith("No impact event, nothing to run", this);
			return;
		}

		sm.getEffectState().scheduleEvent(sm, impactEvent, startPos, endPos, startTime);
		ProjectileDef def = source;
		if (def != null && def.isTriggerOnProjectileImpact()) {
			sm.getTriggerDispatcher().runProjectileImpactTriggers(sm, endPos, startTime);
		}
	}

	/**
	 * Releases the segment's own position and transforms before handing it back to the pool.
	 */
	@Override
	public void recycle() {
		currentPos.release();
		fallbackRect.release();
		if (cachedRect != null) {
			cachedRect.release();
			cachedRect = null;
		}
		pool.release(this);
	}

	@Override
	public Edge render(TurnState state, TextureSource source) {
		if (animation == null) {
			Log2.errorWith("Null animation - no projectile texture", this);
			return null;
		}
		String name = animation.getNameFrames().itemAtClock(state, endTime);
		animation.release();
		
		return source.findByName(name);
	}

	@Override
	public WorldPoint getTimer() {
		// The segment's centre point serves as its timer position.
		return currentPos;
	}


	@Override public String getTriggerEventGuid() { return null; }
	@Override public String getPerTurnEvent() { return null; }
	@Override public long getDuration() { return startTime; }

	@Override public TriggerEvent getTriggerType() { return null; }

}
