/*
 * Pooled light effect that varies a light between two LightSample end states according to a
 * WaveMode. render hands the owned MutableLightData to the wave mode to fill for a given time.
 * applyTo then attenuates that state's light by distance and blends it into a ColorAccumulator, so
 * render should run before applyTo for the current time. Instances come from obtain and go back
 * with recycle.
 */
package app.render.effect;

import app.light.data.LightSample;
import app.light.data.MutableLightData;
import app.pool.ObjectPool;
import app.render.color.ColorAccumulator;
import app.render.lighting.WaveMode;
import app.state.WorldRandom;

public class Effect {

    private static final ObjectPool<Effect> POOL;

    static {
        POOL = new ObjectPool<Effect>() {

            @Override
            protected Effect create() {
                return new Effect();
            }

            @Override
            protected void reset(final Effect instance) {
            }
        };
    }

    private LightSample startState;
    private LightSample endState;
    private WaveMode lightMode;
    private long duration;
    private boolean synchronous;
    private boolean active;
    /**
     * Kept across pool cycles. It holds whatever render last wrote.
     */
    private final MutableLightData state = new MutableLightData();

    protected Effect() {
    }

    /**
     * Sets every configured field on the pooled instance, with active set to false.
     */
    public static Effect obtain(final LightSample startState, final LightSample endState, final WaveMode lightMode, final long duration,
            final boolean synchronous) {
        final Effect e = POOL.acquire();
        e.startState = startState;
        e.endState = endState;
        e.lightMode = lightMode;
        e.duration = duration;
        e.synchronous = synchronous;
        e.active = false;
        return e;
    }

    public void recycle() {
        POOL.release(this);
    }

    public MutableLightData getState() {
        return state;
    }

    public void applyTo(final ColorAccumulator acc, final double distance) {
        // A zero radius adds no light.
        if (state.getRadius() == 0) {
            return;
        }
        // att = 1/(0.1*distance/radius + 1), so radius 5 at distance 10 gives 1/1.2, about 0.83.
        // All four channels, alpha included, are scaled by att before blending.
        final float att = (float) (1.0 / (1.0 / state.getRadius() * 0.1d * distance + 1.0));
        final ColorAccumulator l = state.getLight();
        acc.blend(l.red() * att, l.green() * att, l.blue() * att, l.alpha() * att);
    }

    /**
     * The larger of the two end intensities, used as an upper bound on how far the effect reaches.
     */
    public double getMaxRange() {
        return Math.max(startState.getIntensity(), endState.getIntensity());
    }

    public boolean isSynchronous() {
        return synchronous;
    }

    public void render(final WorldRandom random, final long time) {
        lightMode.apply(state, random, time, startState, endState, duration);
    }
}
