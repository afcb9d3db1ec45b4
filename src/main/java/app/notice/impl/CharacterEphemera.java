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

/**
 * Pooled animated ephemera attached to a host, with an optional ms time cap and turn cap.
 */
public class CharacterEphemera extends BaseEphemera implements HostAware {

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
                                           final long currentMs,
                                           final long maxTime,
                                           final long minTime,
                                           final boolean persistent,
                                           final boolean hidden,
                                           final LightSample animation,
                                           final LightSample overlayAnimation,
                                           final WaveMode trigger,
                                           final long priority,
                                           final String name,
                                           final TriggerEvent color,
                                           final String subtitle,
                                           final String label,
                                           final boolean silent,
                                           final boolean minimum) {
        // The pool's reset does nothing. Fields set here come from the arguments, and paused
        // relies on recycle having cleared it.
        final CharacterEphemera popup = POOL.acquire();
        popup.name = name;
        popup.color = color;
        popup.subtitle = subtitle;
        popup.host = host;
        // host must be non-null; its center is sampled now, so getPosition is set before the first
        // update.
        popup.timer = WorldPoint.of(host.getCenterX(), host.getCenterY());
        popup.startTime = currentMs;
        popup.maxLife = maxTime;
        popup.minLife = minTime;
        popup.source = source;
        // source must be non-null; its looping flag is copied now.
        popup.loaded = source.isLooping();
        popup.persistent = persistent;
        popup.hidden = hidden;
        popup.animation = animation;
        popup.overlayAnimation = overlayAnimation;
        popup.trigger = trigger;
        popup.priority = priority;
        popup.label = label;
        popup.silenced = silent;
        popup.fullyVisible = minimum;
        return popup;
    }

    private String name;
    private TriggerEvent color;
    private String subtitle;

    private WorldPoint timer;


    private CharacterBase host;
    private long startTime;
    private long maxLife;
    private long minLife;
    private boolean paused;
    private boolean persistent;
    private boolean hidden;
    private LightSample animation;
    private LightSample overlayAnimation;
    private WaveMode trigger;
    private long priority;
    private boolean loaded;
    private AnimationClip source;
    private String label;
    private boolean silenced;
    private boolean fullyVisible;

    protected CharacterEphemera() {

    }

    @Override
    public boolean isActiveFor(final GameSession2<?> session) {
        // A pause lasts until recycle clears it.
        if (paused) {
            return false;
        }

        final CharacterBase character = host;
        if (character == null) {
            return false;
        }
        final RangedValue life = character.getStats().getTarget(CharacterStat.LIFE);
        if (life != null && life.getValue() <= 0) {
            Log2.infoWith("Killing on character ephemera because host character has <= 0 life", this);
            return false;
        }
        // A fullyVisible instance skips both caps and stays active while the host lives.
        if (fullyVisible) {
            return true;
        }
        // maxLife is an absolute clock time. Example: 8000 ends it once the clock reads 8000 ms. 0
        // or less means no time cap.
        if (maxLife > 0 && session.getEphemeralStore().getTimeMs() >= maxLife) {
            return false;
        }
        // minLife is compared with the turn counter. Example: 3 keeps it through turn 2. 0 or less
        // means no turn cap.
        return minLife <= 0 || session.getEphemeralStore().getTurn()  < minLife;
    }

    @Override
    public void update(final GameSession2<?> session, final long elapsedTime) {
        final WorldPoint prev = timer;
        if (prev != null) {
            prev.release();
        }
        timer = WorldPoint.of(host.getCenterX(), host.getCenterY());
    }

    @Override
    public String getPerTurnEvent() {
        return subtitle;
    }

    @Override
    public boolean isLightSink() {
        return persistent;
    }

    @Override
    public long getDepth() {
        // Host may be null
        final CharacterBase host = this.host;
        // Returns 10000 when the host has already been cleared.
        return host == null ? (long) 1e4 : host.getDepth();
    }

    @Override
    public boolean isLightSource() {
        return hidden;
    }

    @Override
    public WaveMode getLightTransition() {
        return trigger;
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
        return color;
    }

    @Override
    public boolean hasJustStarted(final GameSession2<?> session) {
        return false;
    }

    @Override
    public XyTransform getRenderBounds(final TurnState turn) {
        // Frames are timed from startTime; source must be non-null here, because only render
        // checks for null.
        return source.getImageFrames().itemAtClock(turn, startTime);
    }

    public void pause() {
        this.paused = true;
    }

    public long getMaxLife() {
        return maxLife;
    }

    public long getMinLife() {
        return minLife;
    }

    public long getStartTime() {
        return startTime;
    }

    @Override
    public void recycle() {
        host = null;
        final WorldPoint prev = timer;
        if (prev != null) {
            prev.release();
            timer = null;
        }
        // -1 means no cap if the instance is checked before create sets it again.
        minLife = maxLife = -1L;
        startTime = 0L;
        paused = false;
        persistent = false;
        hidden = false;
        source = null;
        animation = null;
        overlayAnimation = null;
        label = null;
        silenced = false;
        fullyVisible = false;

        // Name, color, subtitle, trigger, priority and loaded are left as is because create always
        // overwrites them; the release comes last.
        POOL.release(this);
    }

    @Override
    public boolean isAlwaysVisible() {
        return silenced;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public LightSample getStartLight() {
        return animation;
    }

    @Override
    public LightSample getEndLight() {
        return overlayAnimation;
    }

    @Override
    public long getLightTransitionMs() {
        return priority;
    }

    @Override
    public Edge render(final TurnState turn, final TextureSource textures) {
        final AnimationClip source = this.source;
        // Null after recycle; returning null means nothing is drawn.
        if (source == null) {
            return null;
        }
        final boolean loaded = this.loaded;


        // The frame is chosen from turn and startTime, then looked up by name in the texture
        // source.
        return textures.findByName(source.getNameFrames().itemAtClock(turn, startTime));

    }

    @Override
    public WorldPoint getPosition() {
        return timer;
    }

    @Override
    public String getTriggerEventGuid() {
        return name;
    }

}
