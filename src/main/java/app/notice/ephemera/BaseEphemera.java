/*
 * Gives Ephemera implementations neutral answers for the optional parts, so a subclass overrides
 * only what it carries; the per-instance parts such as duration, activity, rendering and recycling
 * are left to subclasses.
 */
package app.notice.ephemera;

import app.geometry.XyTransform;
import app.light.data.LightSample;
import app.render.color.Color;
import app.render.lighting.WaveMode;
import app.state.TurnState;

import java.util.Collections;
import java.util.List;

/**
 * Default answers: not a light sink or source, visible every turn, no light transition or lights,
 * white color, identity bounds, transition length 0. Subclasses override what they carry.
 */
public abstract class BaseEphemera implements Ephemera {


    @Override
    public List<String> getOnCreateEffects() {
        // The shared empty list is immutable, so callers must not add to it.
        return Collections.emptyList();
    }

    @Override
    public boolean isLightSink() {
        return false;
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
        return Color.WHITE;
    }

    @Override
    public XyTransform getRenderBounds(final TurnState turn) {
        // The turn is ignored; every turn gets the identity transform.
        return XyTransform.identity();
    }

    @Override
    public boolean isAlwaysVisible() {
        return false;
    }

    @Override
    public List<String> getOnDeathEffects() {
        return Collections.emptyList();
    }

    @Override
    public LightSample getStartLight() {
        return null;
    }

    @Override
    public boolean isVisibleAt(final TurnState turn) {
        return true;
    }

    @Override
    public LightSample getEndLight() {
        return null;
    }

    @Override
    public long getLightTransitionMs() {
        // A zero length matches the null transition and null lights above.
        return 0;
    }
}
