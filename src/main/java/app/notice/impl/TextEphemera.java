/*
 * Shows one font glyph at a fixed transform while a host character lives, drawn from a shared
 * pool. create fills a pooled instance with the host, font, character, color, time limit and a
 * transform built from position and scale; update tracks the host's center; isActiveFor ends it on
 * a missing or dead host, when the global depth no longer equals the host's creation value, or at
 * the time limit; recycle releases the transform and position and returns the instance to the
 * pool.
 */
package app.notice.impl;

import app.game.session.GameSession2;
import app.geometry.Edge;
import app.geometry.WorldPoint;
import app.geometry.XyTransform;
import app.light.data.LightSample;
import app.metrics.entry.CharacterStat;
import app.metrics.entry.RangedValue;
import app.notice.ephemera.BaseEphemera;
import app.pool.ObjectPool;
import app.render.color.Color;
import app.render.lighting.WaveMode;
import app.state.TurnState;
import app.text.font.FontMetrics;
import app.texture.source.TextureSource;
import app.trigger.TriggerEvent;
import app.util.log.Log2;
import entity.CharacterBase;

public class TextEphemera extends BaseEphemera implements HostAware {

    /**
     * Nothing is reset on acquire; recycle and create together decide what a reused instance
     * holds.
     */
    private static final ObjectPool<TextEphemera> POOL = new ObjectPool<TextEphemera>() {
        @Override
        protected TextEphemera create() {
            return new TextEphemera();
        }

        @Override
        protected void reset(final TextEphemera obj) {

        }
    };

    public static TextEphemera create(final CharacterBase host,
                                      final FontMetrics source,
                                      final char c,
                                      final Color color,
                                      final long timeLimit,
                                      final float x,
                                      final float y,
                                      final float scaleX,
                                      final float scaleY,
                                      final String triggerEventGuid,
                                      final TriggerEvent triggerType) {
        // Unlike CharacterEphemera, no position is set here, so getTimer returns null until the
        // first update.
        final TextEphemera popup = POOL.acquire();
        popup.triggerEventGuid = triggerEventGuid;
        popup.triggerType = triggerType;
        popup.host = host;
        popup.source = source;
        popup.slot = c;
        popup.timeLimit = timeLimit;
        popup.color = color;
        // The transform is built once here and returned unchanged by getRenderBounds every turn.
        popup.shape = XyTransform.of(x, y, scaleX, scaleY, 0);
        return popup;
    }

    private String triggerEventGuid;
    private TriggerEvent triggerType;
    private Color color;
    private char slot;

    private XyTransform shape;
    private WorldPoint position;
    private CharacterBase host;
    private long timeLimit;
    private FontMetrics source;

    protected TextEphemera() {

    }

    @Override
    public boolean isActiveFor(final GameSession2<?> session) {

        final CharacterBase character = host;
        if (character == null) {
            return false;
        }
        // A host with no life stat counts as alive.
        final RangedValue life = character.getStats().getTarget(CharacterStat.LIFE);
        if (life != null && life.getValue() <= 0) {
            Log2.infoWith("Killing text ephemera because host character has <= 0 life", this);
            return false;
        }
        // Stays active only while the camera shows the host's depth.
        if (session.getGlobalStore().getDepth() != host.getCreatedAt()) {
            return false;
        }
        // Example: a timeLimit of 5000 is active at 4999 ms and inactive from 5000 ms.
        return timeLimit <= 0 || session.getEphemeralStore().getTimeMs() < timeLimit;
    }

    @Override
    public void update(final GameSession2<?> session, final long elapsedTime) {
        // The previous point is released before being replaced; the host must be set, since its
        // center is read next.
        final WorldPoint prev = position;
        if (prev != null) {
            prev.release();
        }
        position = WorldPoint.of(host.getCenterX(), host.getCenterY());
    }

    @Override
    public String getPerTurnEvent() {
        return null;
    }

    @Override
    public boolean isLightSink() {
        return false;
    }

    @Override
    public long getDuration() {
        // Reads the host directly, so a host must be set.
        return host.getCreatedAt();
    }

    @Override
    public boolean isLightSource() {
        return false;
    }

    @Override
    public WaveMode getLightTransition() {
        return null;
    }


    @Override
    public Color getColor() {
        return color;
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
    public XyTransform getRenderBounds(final TurnState turn) {
        return shape;
    }

    @Override
    public boolean hasJustStarted(final GameSession2<?> session) {
        // Always false; a text ephemera never reports a start.
        return false;
    }

    @Override
    public void recycle() {
        host = null;
        final WorldPoint prev = position;
        if (prev != null) {
            prev.release();
            position = null;
        }
        // Color, font and character stay as they are; create overwrites each of them.
        timeLimit = -1;
        triggerEventGuid = null;
        triggerType = null;
        // The shape is released unconditionally, so recycle must only run on an instance create
        // has filled, and only once per create.
        shape.release();
        POOL.release(this);
    }

    @Override
    public LightSample getStartLight() {
        return null;
    }

    @Override
    public LightSample getEndLight() {
        return null;
    }

    @Override
    public long getLightTransitionMs() {
        return 0;
    }

    @Override
    public Edge render(final TurnState turn, final TextureSource textures) {
        // The glyph name for the stored character is looked up in the font metrics and then
        // resolved to a texture.
        return textures.findByName(source.getGlyph(slot));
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
