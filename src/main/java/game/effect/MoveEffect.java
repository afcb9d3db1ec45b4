/*
 * Pooled effect that slides an animated sprite in a straight line between two world points over a
 * time window. A create method copies the endpoints, stores their difference as delta and starts
 * position at the start point. update then recomputes position from the session time, and render
 * and the bounds pick animation frames by a clock counted from startTime. recycle releases every
 * owned point and returns the instance to the pool.
 */
package game.effect;

import app.animation.model.AnimationClip;
import app.game.session.GameSession2;
import app.geometry.Edge;
import app.geometry.Tile;
import app.geometry.WorldPoint;
import app.geometry.XyTransform;
import app.notice.ephemera.BaseEphemera;
import app.pool.ObjectPool;
import app.render.color.Color;
import app.state.TurnState;
import app.texture.source.TextureSource;
import app.trigger.TriggerEvent;
import world.math.Interpolation;

public class MoveEffect extends BaseEphemera {

	private static final ObjectPool<MoveEffect> POOL = new ObjectPool<MoveEffect>() {
		@Override
		protected MoveEffect create() {
			return new MoveEffect();
		}

		@Override
		protected void reset(MoveEffect object) {
		}
	};

	private AnimationClip source;
	private long startTime;
	private long endTime;
	private WorldPoint delta;
	private WorldPoint position;
	private WorldPoint startPosition;
	private WorldPoint endPosition;
	private long depth;

	protected MoveEffect() {
		super();
	}

	public static MoveEffect createFromPoints(AnimationClip source, Tile startTile, Tile endTile, long depth,
			long startTimestamp, long endTimestamp) {
		float offset = 0.5f;
		// Tiles are offset by half a unit, so tile (2, 5) becomes (2.5, 5.5). These temporaries
		// are released once createFromVectors has made its own copies.
		WorldPoint startPoint = WorldPoint.of((1f * startTile.getX()) + offset, (1f * startTile.getY()) + offset);
		WorldPoint endPoint = WorldPoint.of((1f * endTile.getX()) + offset, (1f * endTile.getY()) + offset);
		MoveEffect item = createFromVectors(source, startPoint, endPoint, depth, startTimestamp, endTimestamp);
		startPoint.release();
		endPoint.release();
		return item;
	}

	public static MoveEffect createFromVectors(AnimationClip source, WorldPoint startPoint, WorldPoint endPoint,
			long depth, long startTimestamp, long endTimestamp) {
		MoveEffect effect = POOL.acquire();
		effect.source = source;
		effect.startTime = startTimestamp;
		effect.endTime = endTimestamp;
		effect.startPosition = startPoint.copy();
		effect.endPosition = endPoint.copy();
		// delta is end minus start: from (2.5, 5.5) to (6.5, 5.5) it is (4, 0).
		effect.delta = WorldPoint.of(effect.endPosition.getX() - effect.startPosition.getX(),
				effect.endPosition.getY() - effect.startPosition.getY());
		effect.position = effect.startPosition.copy();
		effect.depth = depth;
		return effect;
	}

	@Override
	public boolean isActiveFor(GameSession2<?> session) {
		// Active through endTime inclusive; it ends only once the session time passes endTime.
		return session.getEphemeralStore().getTimeMs() <= endTime;
	}

	@Override
	public void update(GameSession2<?> session, long tpf) {
		long currentTime = session.getEphemeralStore().getTimeMs();
		long delta = currentTime - startTime;
		long duration = endTime - startTime;

		// Outside the window the position is left as it was, so before startTime the sprite sits
		// at the start point.
		if (delta < 0 || delta > duration) {
			return;
		}
		WorldPoint old = position;
		// The elapsed fraction is passed to lerp with each delta component: start 1000, end 3000
		// and time 2000 give a fraction of 0.5. A new point replaces position and the old one is
		// released, so a point taken from getTimer before this update has been released.
		position = WorldPoint.of(
				startPosition.getX() + Interpolation.lerp((1f * delta) / duration, 0, this.delta.getX()),
				startPosition.getY() + Interpolation.lerp((1f * delta) / duration, 0, this.delta.getY()));
		old.release();
	}

	@Override
	public String getPerTurnEvent() {
		return null;
	}

	@Override
	public boolean hasJustStarted(GameSession2<?> session) {
		return false;
	}

	@Override
	public TriggerEvent getTriggerType() {
		return null;
	}

	@Override
	public long getDuration() {
		return depth;
	}

	@Override
	public boolean isVisibleAt(TurnState state) {
		return state.getTimeMs() >= this.startTime;
	}

	@Override
	public Color getColor() {
		return Color.WHITE;
	}

	@Override
	public Edge render(TurnState state, TextureSource imageSource) {
		return imageSource.findByName(source.getNameFrames().itemAtClock(state, startTime));
	}

	@Override
	public WorldPoint getTimer() {
		return position;
	}

	@Override
	public String getTriggerEventGuid() {
		return null;
	}

	@Override
	public XyTransform getRenderBounds(TurnState state) {
		return source.getImageFrames().itemAtClock(state, startTime);
	}

	@Override
	public void recycle() {
		// Each point field is owned by this instance, released here and set to null, so the
		// instance must be refilled through createFromVectors before any further use.
		delta.release();
		delta = null;
		startPosition.release();
		startPosition = null;
		endPosition.release();
		endPosition = null;
		position.release();
		position = null;
		POOL.release(this);
	}
}
