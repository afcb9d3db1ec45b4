/*
 * Shows an animation clip that follows a host character, drawn from a shared pool. create takes an
 * instance from the pool and fills it; update re-reads the host's center every tick; isActiveFor
 * decides when it ends; recycle clears references and returns it to the pool. The host must be set
 * for create and update, since both read its center, and the clip must be non-null at create,
 * which reads its looping flag.
 */
package app.notice.impl;

import app.animation.model.AnimationClip;
import app.game.session.GameSession2;
import app.geometry.Edge;
import app.geometry.WorldPoint;
import app.geometry.XyTransform;
import app.light.data.LightSample;
import app.metrics.entry.CharacterStat;
import app.metrics.entry.RangedValue;
import app.notice.ephemera.BaseEphemera;
import app.pool.ObjectPool;
import app.render.lighting.WaveMode;
import app.state.TurnState;
import app.texture.source.TextureSource;
import app.trigger.TriggerEvent;
import app.util.log.Log2;
import entity.CharacterBase;

public class CharacterEphemera extends BaseEphemera implements HostAware {

    /**
     * The pool's reset hook does nothing; clearing happens in recycle before release.
     */
    private static final ObjectPool<CharacterEphemera> POOL = new ObjectPool<CharacterEphemera>() {
        @Override
        protected CharacterEphemera create() {
            return new CharacterEphemera();
        }

        @Override
        protected void reset(final CharacterEphemera obj) {

        }
    };


    public static CharacterEphemera create(final AnimationClip source,
                                           final CharacterBase host,
                                           final long startTime,
                                           final long timeLimit,
                                           final long turnLimit,
                                           final boolean lightSink,
                                           final boolean lightSource,
                                           final LightSample startLight,
                                           final LightSample endLight,
                                           final WaveMode lightTransition,
                                           final long lightTransitionMs,
                                           final String triggerEventGuid,
                                           final TriggerEvent triggerType,
                                           final String perTurnEvent,
                                           final String label,
                                           final boolean alwaysVisible,
                                           final boolean forever) {
        // A pooled instance may keep values from earlier use; any field create does not set, such
        // as paused, relies on recycle having reset it.
        final CharacterEphemera popup = POOL.acquire();
        popup.triggerEventGuid = triggerEventGuid;
        popup.triggerType = triggerType;
        popup.perTurnEvent = perTurnEvent;
        popup.host = host;
        // The first position is captured now, so getTimer is non-null before the first update.
        popup.position = WorldPoint.of(host.getCenterX(), host.getCenterY());
        popup.startTime = startTime;
        popup.timeLimit = timeLimit;
        popup.turnLimit = turnLimit;
        popup.source = source;
        popup.looping = source.isLooping();
        popup.lightSink = lightSink;
        popup.lightSource = lightSource;
        popup.startLight = startLight;
        popup.endLight = endLight;
        popup.lightTransition = lightTransition;
        popup.lightTransitionMs = lightTransitionMs;
        popup.label = label;
        popup.alwaysVisible = alwaysVisible;
        popup.forever = forever;
        return popup;
    }

    private String triggerEventGuid;
    private TriggerEvent triggerType;
    private String perTurnEvent;

    private WorldPoint position;


    private CharacterBase host;
    private long startTime;
    private long timeLimit;
    private long turnLimit;
    /**
     * Set only by pause and cleared only by recycle; once set, isActiveFor answers false until the
     * instance is recycled.
     */
    private boolean paused;
    private boolean lightSink;
    private boolean lightSource;
    private LightSample startLight;
    private LightSample endLight;
    private WaveMode lightTransition;
    private long lightTransitionMs;
    private boolean looping;
    private AnimationClip source;
    private String label;
    private boolean alwaysVisible;
    private boolean forever;

    protected CharacterEphemera() {

    }

    @Override
    public boolean isActiveFor(final GameSession2<?> session) {
        // Pause is checked first, so a paused instance ends even when forever is set.
        if (paused) {
            return false;
        }

        final CharacterBase character = host;
        if (character == null) {
            return false;
        }
        // A host without a life stat counts as alive. Example: life 0 ends it, life 1 does not.
        final RangedValue life = character.getStats().getTarget(CharacterStat.LIFE);
        if (life != null && life.getValue() <= 0) {
            Log2.infoWith("Killing on character ephemera because host character has <= 0 life", this);
            return false;
        }
        // A forever instance skips both caps and stays active while the host lives.
        if (forever) {
            return true;
        }
        // timeLimit is an absolute clock time. Example: 8000 ends it once the clock reads 8000 ms. 0
        // or less means no time cap.
        if (timeLimit > 0 && session.getEphemeralStore().getTimeMs() >= timeLimit) {
            return false;
        }
        // turnLimit is compared with the turn counter. Example: 3 keeps it through turn 2. 0 or less
        // means no turn cap.
        return turnLimit <= 0 || session.getEphemeralStore().getTurn()  < turnLimit;
    }

    @Override
    public void update(final GameSession2<?> session, final long elapsedTime) {
        final WorldPoint prev = position;
        if (prev != null) {
            // The old point goes back to its pool before the new one replaces it, so the field
            // never keeps a released point.
            prev.release();
        }
        position = WorldPoint.of(host.getCenterX(), host.getCenterY());
    }

    @Override
    public String getPerTurnEvent() {
        return perTurnEvent;
    }

    @Override
    public boolean isLightSink() {
        return lightSink;
    }

    @Override
    public long getDuration() {
        // Host may be null
        final CharacterBase host = this.host;
        // With no host the value falls back to 10000; otherwise it is the host's creation value.
        return host == null ? (long) 1e4 : host.getCreatedAt();
    }

    @Override
    public boolean isLightSource() {
        return lightSource;
    }

    @Override
    public WaveMode getLightTransition() {
        return lightTransition;
    }

    @Override
    public CharacterBase getHost() {
        return host;
    }

    @Override
    public void setHost(final CharacterBase host) {
        this.host = host;
    }

    @Override
    public TriggerEvent getTriggerType() {
        return triggerType;
    }

    @Override
    public boolean hasJustStarted(final GameSession2<?> session) {
        // Always false, so this type never reports a start.
        return false;
    }

    @Override
    public XyTransform getRenderBounds(final TurnState turn) {
        // The frame is chosen from the clip's image frames by the turn's clock, measured from
        // startTime.
        return source.getImageFrames().itemAtClock(turn, startTime);
    }

    public void pause() {
        this.paused = true;
    }

    public long getTimeLimit() {
        return timeLimit;
    }

    public long getTurnLimit() {
        return turnLimit;
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * Host and position are cleared first so the pooled instance keeps no reference to the
     * character or to a released point.
     */
    @Override
    public void recycle() {
        host = null;
        final WorldPoint prev = position;
        if (prev != null) {
            prev.release();
            position = null;
        }
        // -1 would read as no cap in isActiveFor, but create always sets both limits before reuse.
        turnLimit = timeLimit = -1L;
        startTime = 0L;
        paused = false;
        lightSink = false;
        lightSource = false;
        source = null;
        startLight = null;
        endLight = null;
        label = null;
        alwaysVisible = false;
        forever = false;

        // The trigger, per-turn and light-transition fields and looping are left as is because
        // create always overwrites them; the release comes last.
        POOL.release(this);
    }

    @Override
    public boolean isAlwaysVisible() {
        return alwaysVisible;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public LightSample getStartLight() {
        return startLight;
    }

    @Override
    public LightSample getEndLight() {
        return endLight;
    }

    @Override
    public long getLightTransitionMs() {
        return lightTransitionMs;
    }

    @Override
    public Edge render(final TurnState turn, final TextureSource textures) {
        final AnimationClip source = this.source;
        // After recycle the clip is null, so rendering a recycled instance yields null.
        if (source == null) {
            return null;
        }
        final boolean looping = this.looping;


        // The frame name is chosen at the same clock point as getRenderBounds and then resolved to
        // a texture.
        return textures.findByName(source.getNameFrames().itemAtClock(turn, startTime));

    }

    @Override
    public WorldPoint getTimer() {
        return position;
    }

    @Override
    public String getTriggerEventGuid() {
        return triggerEventGuid;
    }

}
