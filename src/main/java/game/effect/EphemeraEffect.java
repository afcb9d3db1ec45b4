/*
 * Pooled timed effect placed at a world point, carrying light, trigger, per-turn event and
 * on-create/on-death effect settings. createFull takes an instance from the pool and fills it, and
 * create turns a tile into a point offset by half a unit before delegating. recycle clears the
 * fields and returns the instance to the pool. isActiveFor ends the effect on cancel, or once the
 * session's time or turn reaches a positive limit. hasJustStarted reports the first active check
 * once per use, and rendering picks animation frames by a clock measured from startTime.
 */
package game.effect;

import app.animation.model.AnimationClip;
import app.game.session.GameSession2;
import app.geometry.Edge;
import app.geometry.Tile;
import app.geometry.WorldPoint;
import app.geometry.XyTransform;
import app.light.data.LightSample;
import app.notice.ephemera.BaseEphemera;
import app.pool.ObjectPool;
import app.render.lighting.WaveMode;
import app.state.TurnState;
import app.texture.source.TextureSource;
import app.trigger.TriggerEvent;
import app.util.log.Log2;

import java.util.ArrayList;
import java.util.List;

public final class EphemeraEffect extends BaseEphemera {

	/**
	 * The pool's reset does nothing, so recycle has to clear the fields itself before handing the
	 * instance back.
	 */
	private static final ObjectPool<EphemeraEffect> POOL = new ObjectPool<EphemeraEffect>() {
		protected EphemeraEffect create() {
			return new EphemeraEffect();
		}

		@Override
		protected void reset(EphemeraEffect instance) {
		}
	};

	private String label;
	private WorldPoint position;
	private long depth;
	private long startTime;
	private long timeLimit;
	private long turnLimit;

	private TriggerEvent triggerType;
	private String triggerEventGuid;

	private String perTurnEvent;
	private boolean lightSink;
	private boolean lightSource;

	private LightSample startLight;
	private LightSample endLight;
	private WaveMode lightTransition;

	private long lightTransitionMs;

	private boolean alwaysVisible;

	/**
	 * Stays true from creation until the first hasJustStarted call that finds the effect active.
	 */
	private boolean pending = true;

	private final List<String> onDeathEffects = new ArrayList<>();
	private final List<String> onCreateEffects = new ArrayList<>();

	private AnimationClip source;

	private boolean loot = false;
	private boolean cancelled = false;
	private AnimationClip deathAnimation;
	private long deathLifetimeMs;

	protected EphemeraEffect() {
	}

	public static EphemeraEffect create(String label, AnimationClip source, Tile position, long depth,
			long startTime, long timeLimit, long turnLimit, boolean lightSink, boolean lightSource, LightSample startLight,
			LightSample endLight, WaveMode lightTransition, long lightTransitionMs,

			String triggerEventGuid, TriggerEvent triggerType,
			String perTurnEvent, boolean alwaysVisible,

			List<String> onDeathEffects, List<String> onCreateEffects
	) {
		// Tile (3, 4) becomes point (3.5, 4.5). The point is temporary: createFull stores its own
		// copy, so this one is released right after.
		WorldPoint wp = WorldPoint.of((1f * position.getX()) + 0.5f, (1f * position.getY()) + 0.5f);
		// This path always passes loot false, no death animation and a death lifetime of -1.
		EphemeraEffect ephemera = createFull(label, source, wp, depth, startTime, timeLimit, turnLimit, lightSink,
				lightSource, startLight, endLight, lightTransition, lightTransitionMs, triggerEventGuid, triggerType,
				perTurnEvent, alwaysVisible, onDeathEffects, onCreateEffects,
				false, null, -1);
		wp.release();
		return ephemera;
	}

	public static EphemeraEffect createFull(String label, AnimationClip source, WorldPoint position, long depth,
			long startTime, long timeLimit, long turnLimit, boolean lightSink, boolean lightSource, LightSample startLight,
			LightSample endLight, WaveMode lightTransition, long lightTransitionMs,

			String triggerEventGuid, TriggerEvent triggerType,
			String perTurnEvent, boolean alwaysVisible,

			List<String> onDeathEffects, List<String> onCreateEffects,
			boolean loot, AnimationClip deathAnimation, long deathLifetimeMs

	) {
		// A pooled instance can still hold values from an earlier use, so each scalar and
		// reference field is set below, including cancelled and pending. The two lists are only
		// appended to, so they rely on recycle having cleared them.
		EphemeraEffect ephemera = POOL.acquire();
		ephemera.label = label;
		// Copied so the caller keeps ownership of the point passed in; recycle releases this copy.
		ephemera.position = position.copy();
		ephemera.depth = depth;
		ephemera.startTime = startTime;
		ephemera.triggerEventGuid = triggerEventGuid;
		ephemera.triggerType = triggerType;
		ephemera.perTurnEvent = perTurnEvent;
		ephemera.timeLimit = timeLimit;
		ephemera.turnLimit = turnLimit;
		// isActiveFor ignores any limit that is not positive. This warning fires when neither
		// limit is positive, and the effect is still created.
		if (timeLimit <= 0 && turnLimit <= 0) {
			Log2.error("Spawning infinite ephemera! No ms or turn limit set");
		}
		ephemera.source = source;
		ephemera.lightSink = lightSink;
		ephemera.lightSource = lightSource;
		ephemera.startLight = startLight;
		ephemera.endLight = endLight;
		ephemera.lightTransition = lightTransition;
		ephemera.lightTransitionMs = lightTransitionMs;
		ephemera.alwaysVisible = alwaysVisible;
		ephemera.loot = loot;
		ephemera.cancelled = false;
		ephemera.pending = true;

		// The effect lists are copied into this instance's own lists, so later changes to the caller's
		// lists have no effect here. A null list adds nothing.
		if (onDeathEffects != null) {
			ephemera.onDeathEffects.addAll(onDeathEffects);
		}
		if (onCreateEffects != null) {
			ephemera.onCreateEffects.addAll(onCreateEffects);
		}
		ephemera.deathAnimation = deathAnimation;
		ephemera.deathLifetimeMs = deathLifetimeMs;
		return ephemera;
	}

	/**
	 * Takes effect on the next isActiveFor call. A cancelled effect also never reports a start
	 * from hasJustStarted.
	 */
	public void cancel() {
		cancelled = true;
	}

	@Override
	public boolean isActiveFor(GameSession2<?> session) {
		if (cancelled) {
			return false;
		}
		// Limits are absolute session values, not durations: with timeLimit 5000 the effect is
		// active at time 4999 and ends at 5000.
		if (timeLimit > 0 && session.getEphemeralStore().getTimeMs() >= timeLimit) {
			return false;
		}
		// Turns follow the same rule: a turnLimit of 12 ends the effect when the session reaches
		// turn 12.
		if (turnLimit > 0 && session.getEphemeralStore().getTurn() >= turnLimit) {
			return false;
		}
		return true;
	}

	/**
	 * Nothing changes per frame; whether the effect lasts is decided entirely by isActiveFor.
	 */
	@Override
	public void update(GameSession2<?> ge, long tpf) {
	}

	@Override
	public WaveMode getLightTransition() {
		return lightTransition;
	}

	@Override
	public LightSample getEndLight() {
		return endLight;
	}

	@Override
	public LightSample getStartLight() {
		return startLight;
	}

	@Override
	public String getPerTurnEvent() {
		return perTurnEvent;
	}

	@Override
	public boolean hasJustStarted(GameSession2<?> session2) {
		// Returns true at most once per use of the instance. The first call that finds the effect
		// active clears pending, and every later call returns false until recycle sets pending
		// again. While the effect is not yet active, pending stays set, so a later call can still
		// report the start.
		if (pending) {
			if (isActiveFor(session2)) {
				pending = false;
				return true;
			}
			return false;
		} else {
			return false;
		}
	}

	@Override
	public TriggerEvent getTriggerType() {
		return triggerType;
	}

	@Override
	public List<String> getOnDeathEffects() {
		return onDeathEffects;
	}

	@Override
	public long getLightTransitionMs() {
		return lightTransitionMs;
	}

	@Override
	public boolean isLightSink() {
		return lightSink;
	}

	@Override
	public boolean isLightSource() {
		return lightSource;
	}

	@Override
	public long getDuration() {
		return depth;
	}

	@Override
	public boolean isVisibleAt(TurnState state) {
		// Visible from startTime onwards, inclusive; earlier states hide it.
		return state.getTimeMs() >= this.startTime;
	}

	@Override
	public boolean isAlwaysVisible() {
		return alwaysVisible;
	}

	@Override
	public List<String> getOnCreateEffects() {
		return onCreateEffects;
	}

	@Override
	public Edge render(TurnState state, TextureSource imageSource) {
		if (source == null) {
			return null;
		}
		// The frame name comes from the clip's name frames at the state's clock, counted from
		// startTime, and is then looked up as a texture. A null source gives no texture.
		return imageSource.findByName(source.getNameFrames().itemAtClock(state, startTime));
	}

	@Override
	public WorldPoint getTimer() {
		// Returns this instance's own copy of the position, which recycle releases.
		return position;
	}

	@Override
	public String getTriggerEventGuid() {
		return triggerEventGuid;
	}

	@Override
	public XyTransform getRenderBounds(TurnState state) {
		// Uses the same state and startTime as render, but picks from the clip's image frames.
		return source.getImageFrames().itemAtClock(state, startTime);
	}

	@Override
	public void recycle() {
		// position is released because createFull made it for this instance. label, alwaysVisible,
		// lightTransition and lightTransitionMs are left as they are, and the next createFull
		// overwrites them.
		if (position != null) {
			position.release();
		}
		// The -1 limits match the no-limit case in isActiveFor. pending goes back to true so the
		// next use can report its start again.
		timeLimit = -1;
		turnLimit = -1;
		startTime = 0;
		depth = 0;
		lightSink = false;
		lightSource = false;
		source = null;
		triggerEventGuid = null;
		triggerType = null;
		perTurnEvent = null;
		startLight = null;
		endLight = null;
		onDeathEffects.clear();
		onCreateEffects.clear();
		pending = true;
		loot = false;
		cancelled = false;
		deathAnimation = null;
		deathLifetimeMs = -1;
		// The instance must not be used after this call, since the pool can hand it to another
		// create.
		POOL.release(this);
	}

	public long getTimeLimit() {
		return timeLimit;
	}

	public long getTurnLimit() {
		return turnLimit;
	}

	public AnimationClip getSource() {
		return source;
	}

	public String getLabel() {
		return label;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public boolean isLoot() {
		return loot;
	}

	public long getStartTime() {
		return startTime;
	}

	public AnimationClip getDeathAnimation() {
		return deathAnimation;
	}

	public long getDeathLifetimeMs() {
		return deathLifetimeMs;
	}
}
