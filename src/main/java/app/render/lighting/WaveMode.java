/*
 * Defines how a light changes between two light states over time: each constant's apply writes
 * into a mutable light either a copy of one state or a linear mix of both through blend. The mix
 * weight comes from a random draw, a back-and-forth cycle over twice the length, or a square wave
 * that switches every length units. fromName maps the lower-case names that toString returns back
 * to constants.
 */
package app.render.lighting;

import app.light.data.LightData;
import app.light.data.MutableLightData;
import app.render.color.Rgba;
import app.state.WorldRandom;

public enum WaveMode {

    RANDOM("random") {
        @Override
        public void apply(MutableLightData mutable, WorldRandom random, long time, LightData from, LightData to, long length) {
            // A new random weight is drawn on every call, so consecutive calls give unrelated
            // mixes of from and to.
            blend(from, to, random.getGameRandom().nextFloat(), mutable);
        }
    },
    SMOOTH("smooth") {
        @Override
        public void apply(MutableLightData mutable, WorldRandom random, long time, LightData from, LightData to, long length) {
            // oc runs over a cycle of 2 * length; with length 1000, time 250 gives 0.25 toward to,
            // time 1000 reaches to, time 1500 mixes halfway back, and time 2000 wraps to 0 and
            // gives from.
            long oc = (time % (2 * length));
            if (oc > length) {
                // in the second half of the cycle, blend from the next light back to the current one
                blend(to, from, (oc - length) / (float) length, mutable);
            } else if (oc == 0L) {
                // no blending
                blend(from, to, 0.0f, mutable);
            } else {
                // interpolate between the current and the next
                float blend = oc / (float) length;
                blend(from, to, blend, mutable);
            }
        }
    },
    HARD("hard") {
        @Override
        public void apply(MutableLightData mutable, WorldRandom random, long time, LightData from, LightData to, long length) {
            // Alternates every length units and starts on to: with length 1000, times 0 to 999
            // copy to and times 1000 to 1999 copy from.
            if (((time / length) % 2) == 0L) {
                mutable.copyFrom(to);
            } else {
                mutable.copyFrom(from);
            }
        }
    },
    NONE("none") {
        @Override
        public void apply(MutableLightData mutable, WorldRandom random, long time, LightData from, LightData to, long length) {
            mutable.copyFrom(from);
        }
    };

    private final String name;

    WaveMode(String name) {
        this.name = name;
    }

    public abstract void apply(MutableLightData mutable, WorldRandom random, long time, LightData from, LightData to, long length);

    /**
     * Linear mix of the colour channels, radius and intensity: weight 0 yields from, 1 yields to,
     * and 0.25 yields three quarters from.
     */
    public static void blend(LightData from, LightData to, float blend, MutableLightData out) {
        float inv = 1 - blend;
        Rgba fcolor = from.getLight();
        Rgba tcolor = to.getLight();
        float newR = (fcolor.red() * inv) + (tcolor.red() * blend);
        float newG = (fcolor.green() * inv) + (tcolor.green() * blend);
        float newB = (fcolor.blue() * inv) + (tcolor.blue() * blend);
        float newA = (fcolor.alpha() * inv) + (tcolor.alpha() * blend);
        double newRadius = inv * from.getRadius() + blend * to.getRadius();
        double newIntensity = inv * from.getIntensity() + blend * to.getIntensity();
        out.getLight().setRgba(newR, newG, newB, newA);
        out.setRadius(newRadius);
        out.setIntensity(newIntensity);
    }

    public static WaveMode fromName(String name) {
        for (WaveMode w : WaveMode.values()) {
            // Matching is exact and case-sensitive; an unknown or null name falls through to NONE.
            if (w.getName().equals(name)) {
                return w;
            }
        }
        // default
        return NONE;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
