/*
 * A single-leg projectile drawn from its own pool. create sets up one line walk from start to end
 * plus a rotation taken from the walk's direction, and the inherited update steps it to
 * completion. On impact it schedules the attack's impact event from the launch tile to the landing
 * tile. It first steps back from a wall unless the attack runs on wall impact, and it fires
 * projectile impact triggers when the attack asks for them.
 */
package game.ephemera;

import app.state.TurnState;
import app.geometry.Edge;
import app.geometry.Tile;
import app.geometry.WorldPoint;
import app.geometry.XyTransform;
import app.game.session.GameSession2;
import app.animation.model.AnimationClip;
import app.texture.source.TextureSource;
import app.pool.ObjectPool;
import app.util.log.Log2;
import entity.CharacterBase;
import game.projectile.config.ProjectileDef;

/**
 * Projectile Ephemera
 */
public class ProjectileEphemera extends PathEphemera {

	private static final ObjectPool<ProjectileEphemera> pool = new ObjectPool<ProjectileEphemera>() {

		@Override
		protected ProjectileEphemera create() {
			return new ProjectileEphemera();
		}

		@Override
		protected void reset(ProjectileEphemera e) {
		}

		
	};

	/**
	 * Use {@link ObjectPool} to create ephemera
	 *
	 */
	protected ProjectileEphemera() {

	}

	/**
	 * timeMs is the spawn time used for the walk and impact, timeMs2 the time the sprite starts
	 * showing and animating; no waypoints are queued, so the first completed walk ends the flight.
	 */
	public static ProjectileEphemera create(GameSession2<?> sm, CharacterBase level, ProjectileDef attack, WorldPoint start, WorldPoint end,
			long timeMs, long timeMs2, double speed) {
		ProjectileEphemera ephemera = pool.acquire();
		ephemera.spawnTime = timeMs;
		ephemera.startTime = timeMs2;
		ephemera.attack = attack;
		ephemera.active = true;

		ephemera.animation = sm.getEphemeraState().getAnimationLibrary().loadSprite(attack.getEphemeraName());

		if (ephemera.animation == null) {
			Log2.error("FAILED TO LOAD EPHEMERA ANIMATION FOR '" + attack.getEphemeraName() + "'");
		}

		ephemera.trajectory = sm.getPurchaseState().getLocator().createWalk(level, sm.getPurchaseState().getRangeCost(), start, end, timeMs,
				speed);

		ephemera.startPos = Tile.fromWorld(start.getX(), start.getY());

		WorldPoint direction = ephemera.trajectory.getDirection();

		// For direction (1, 0), atan gives 0 so r is -PI/4, the non-negative x branch makes it
		// 3PI/4, and PI minus that leaves PI/4, stored as 0.125 of a turn.
		double r = Math.atan(direction.getY() / direction.getX()) - Math.PI / 4d;
		r = Math.PI - (direction.getX() >= 0 ? r + Math.PI : r);

		// rotation as a fraction of a full turn
		ephemera.fallbackRect = XyTransform.of(0, 0, 1, 1, (float) (r / (Math.PI * 2)));
		return ephemera;
	}

	private Tile startPos;
	private ProjectileDef attack;
	private AnimationClip animation;
	private XyTransform fallbackRect;
	private XyTransform cachedRect;

	@Override
	public XyTransform getRenderBounds(TurnState turn) {
		if (animation == null)
			return fallbackRect;
		// Frames are timed from startTime; the frame keeps its own scale and only gains the flight
		// rotation.
		XyTransform out = animation.getImageFrames().itemAtClock(turn, startTime);
		if (out == null)
			return fallbackRect;

		XyTransform n = XyTransform.of(out.getTranslateX(), out.getTranslateY(),
				out.getScaleX(), out.getScaleY(), out.getRotation() + fallbackRect.getRotation());
		// The previous result is released, so a returned transform is only valid until the next
		// call.
		XyTransform previous = cachedRect;
		if(previous != null) {
			previous.release();
		}
		cachedRect = n;
		return n;
	}

	@Override
	protected void onImpact(GameSession2<?> sm, Tile endPos, long endTime) {
		Log2.infoWith("Projectile ephemera impact at " + endPos, this);
		String impactEvent = attack.getImpactEventGuid();
		if (impactEvent == null) {
			Log2.errorWith("No impact event, nothing to run", this);
			return;
		}
		// The step-back uses the trajectory's last point and direction, and the adjusted tile is
		// what the event and triggers receive.
		if (!attack.isRunOnImpactWall()) {
			endPos = super.resolveBlockedPosition(sm, endPos, endTime);
		}
		sm.getEffectState().scheduleEvent(sm, impactEvent, startPos, endPos, endTime);
		ProjectileDef def = attack;
		if (def != null && def.isTriggerOnProjectileImpact()) {
			sm.getTriggerDispatcher().runProjectileImpactTriggers(sm, endPos, endTime);
		}
	}

	@Override
	public void recycle() {
		// Clears references and releases owned transforms so the pooled instance carries nothing
		// into its next create.
		attack = null;
		trajectory = null;
		startTime = -1;
		fallbackRect.release();
		fallbackRect = null;
		XyTransform previous = cachedRect;
		if(previous != null) {
			previous.release();
			cachedRect = null;
		}
		active = false;
		startPos = null;
		animation = null;
		pool.release(this);
	}


	@Override
	public Edge render(TurnState state, TextureSource source) {
		if (animation == null) {
			Log2.errorWith("Null animation - no projectile texture", this);
			return null;
		}
		String name = animation.getNameFrames().itemAtClock(state, startTime);
		animation.release();

		return source.findByName(name);
	}

}
