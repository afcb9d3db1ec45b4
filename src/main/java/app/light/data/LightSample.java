package app.light.data;

import app.render.color.Color;

/**
 * Represents a record of light information, containing intensity, radius, range and a color value.
 */
public final class LightSample implements LightData {

    /** Color of the light. */
    protected Color light;
    /** Radius of the light. */
    protected double radius;
    /** Intensity of the light. */
    protected double intensity;
    /** Range of the light, derived from the intensity. */
    protected double range;
    /** True if the light has no radius or its color is zero. */
    protected boolean transparent;

    // ------------------------------ Constructor ------------------------------

    /**
     * Constructor.
     *
     * @param light
     *            the light color value
     * @param radius
     *            the radius
     * @param intensity
     *            the intensity
     */
    public LightSample(final Color light, final double radius, final double intensity) {
        this.light = light;
        this.radius = radius;
        this.intensity = intensity;
        // The range always equals the intensity, the same rule MutableLightData.setIntensity
        // keeps.
        this.range = intensity * 1D;
        // Callers skip transparent samples. A non-transparent sample therefore has a nonzero
        // radius, so the 1 / radius in LightPropagator stays finite.
        this.transparent = radius == 0 || light.isZero();
    }

    // ------------------------------ Getters ------------------------------

    @Override public double getIntensity() {
        return this.intensity;
    }

    @Override public double getRadius() {
        return this.radius;
    }

    @Override public double getRange() {
        return this.range;
    }

    @Override public Color getLight() {
        return this.light;
    }

    public boolean isTransparent() {
        return transparent;
    }
}
