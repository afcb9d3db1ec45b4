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

/**
 * General pooled ephemera. It stops being active once it is cancelled, once store time reaches
 * timeLimit, or once the store turn reaches turnLimit.
 */
public final class EphemeraEffect extends BaseEphemera {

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
	private long duration;
	private long startTime;
	private long timeLimit;
	private long turnLimit;

	private TriggerEvent text;
	private String textId;

	private String description;
	private boolean looping;
	private boolean persistent;

	private LightSample colorStart;
	private LightSample colorEnd;
	private WaveMode texture;

	private long delay;

	private boolean visible;

	private boolean pending = true;

	private final List<String> tags = new ArrayList<>();
	private final List<String> extraTags = new ArrayList<>();

	private AnimationClip source;

	private boolean hidden = false;
	private boolean cancelled = false;
	private AnimationClip secondarySource;
	private long order;

	protected EphemeraEffect() {
	}

	public static EphemeraEffect create(String label, AnimationClip source, Tile position, long duration,
			long startTime, long timeLimit, long turnLimit, boolean looping, boolean persistent, LightSample colorStart,
			LightSample colorEnd, WaveMode texture, long delay,

			String textId, TriggerEvent text,
			String description, boolean visible,

			List<String> tags, List<String> extraTags
	) {
		// Adding 0.5 centres the point on the tile. createFull copies the point, so wp is released
		// here.
		WorldPoint wp = WorldPoint.of((1f * position.getX()) + 0.5f, (1f * position.getY()) + 0.5f);
		// This path always passes visibleOnLevel false, no secondary clip and order -1.
		EphemeraEffect ephemera = createFull(label, source, wp, duration, startTime, timeLimit, turnLimit, looping,
				persistent, colorStart, colorEnd, texture, delay, textId, text, description, visible, tags, extraTags,
				false, null, -1);
		wp.release();
		return ephemera;
	}

	public static EphemeraEffect createFull(String label, AnimationClip source, WorldPoint position, long duration,
			long startTime, long timeLimit, long turnLimit, boolean looping, boolean persistent, LightSample colorStart,
			LightSample colorEnd, WaveMode texture, long delay,

			String textId, TriggerEvent text,
			String description, boolean visible,

			List<String> tags, List<String> extraTags,
			boolean visibleOnLevel, AnimationClip source2, long order

	) {
		EphemeraEffect ephemera = POOL.acquire();
		ephemera.label = label;
		ephemera.position = position.copy();
		ephemera.duration = duration;
		ephemera.startTime = startTime;
		ephemera.textId = textId;
		ephemera.text = text;
		ephemera.description = description;
		ephemera.timeLimit = timeLimit;
		ephemera.turnLimit = turnLimit;
		// isActiveFor ignores any limit that is not positive. This warning fires when neither
		// limit is positive, and the effect is still created.
		if (timeLimit <= 0 && turnLimit <= 0) {
			Log2.error("Spawning infinite ephemera! No ms or turn limit set");
		}
		ephemera.source = source;
		ephemera.looping = looping;
		ephemera.persistent = persistent;
		ephemera.colorStart = colorStart;
		ephemera.colorEnd = colorEnd;
		ephemera.texture = texture;
		ephemera.delay = delay;
		ephemera.visible = visible;
		ephemera.hidden = visibleOnLevel;
		// These flags are set explicitly because the instance comes from the pool.
		ephemera.cancelled = false;
		ephemera.pending = true;

		// The tags are copied into this instance's own lists, so later changes to the caller's
		// lists have no effect here. A null list adds nothing.
		if (tags != null) {
			ephemera.tags.addAll(tags);
		}
		if (extraTags != null) {
			ephemera.extraTags.addAll(extraTags);
		}
		ephemera.secondarySource = source2;
		ephemera.order = order;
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
		// Both limits are absolute, not relative, and the bound is exclusive. A timeLimit of 5000
		// ends the effect when store time reaches 5000 ms, and a turnLimit of 3 ends it on turn 3.
		if (timeLimit > 0 && session.getEphemeralStore().getTimeMs() >= timeLimit) {
			return false;
		}
		if (turnLimit > 0 && session.getEphemeralStore().getTurn() >= turnLimit) {
			return false;
		}
		return true;
	}

	@Override
	public void update(GameSession2<?> ge, long tpf) {
	}

	@Override
	public WaveMode getLightTransition() {
		return texture;
	}

	@Override
	public LightSample getEndLight() {
		return colorEnd;
	}

	@Override
	public LightSample getStartLight() {
		return colorStart;
	}

	@Override
	public String getPerTurnEvent() {
		return description;
	}

	@Override
	public boolean hasJustStarted(GameSession2<?> session2) {
		// Returns true exactly once: on the first poll made while the effect is active. Polls made
		// while it is inactive leave it pending.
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
		return text;
	}

	@Override
	public List<String> getOnDeathEffects() {
		return tags;
	}

	@Override
	public long getLightTransitionMs() {
		return delay;
	}

	@Override
	public boolean isLightSink() {
		return looping;
	}

	@Override
	public boolean isLightSource() {
		return persistent;
	}

	@Override
	public long getDepth() {
		return duration;
	}

	@Override
	public boolean isVisibleAt(TurnState state) {
		return state.getTimeMs() >= this.startTime;
	}

	@Override
	public boolean isAlwaysVisible() {
		return visible;
	}

	@Override
	public List<String> getOnCreateEffects() {
		return extraTags;
	}

	@Override
	public Edge render(TurnState state, TextureSource imageSource) {
		// Without a clip there is nothing to draw.
		if (source == null) {
			return null;
		}
		return imageSource.findByName(source.getNameFrames().itemAtClock(state, startTime));
	}

	@Override
	public WorldPoint getPosition() {
		return position;
	}

	@Override
	public String getTriggerEventGuid() {
		return textId;
	}

	@Override
	public XyTransform getRenderBounds(TurnState state) {
		return source.getImageFrames().itemAtClock(state, startTime);
	}

	@Override
	public void recycle() {
		// Puts the fields back to their pre-create state, so the next acquire starts clean. A
		// limit of -1 counts as no limit.
		if (position != null) {
			position.release();
		}
		timeLimit = -1;
		turnLimit = -1;
		startTime = 0;
		duration = 0;
		looping = false;
		persistent = false;
		source = null;
		textId = null;
		text = null;
		description = null;
		colorStart = null;
		colorEnd = null;
		tags.clear();
		extraTags.clear();
		// Pending is restored so that a reused instance can report its start again.
		pending = true;
		hidden = false;
		cancelled = false;
		secondarySource = null;
		order = -1;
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
		return hidden;
	}

	public long getStartTime() {
		return startTime;
	}

	public AnimationClip getDeathAnimation() {
		return secondarySource;
	}

	public long getDeathLifetimeMs() {
		return order;
	}
}
