package app.light.data;

import app.render.color.ColorAccumulator;

/**
 * Represents a changeable record of light information, containing the intensity, radius, range
 * and a color value.
 *
 */
public class MutableLightData implements LightData {

    /** Color of the light. */
    private final ColorAccumulator light = new ColorAccumulator();
    /** Intensity of the light. */
    private double intensity = 0D;
    /** Range of the light. */
    private double range = 0D;
    /**
     * setIntensity leaves the radius alone; only setRadius and copyFrom change it.
     */
    private double radius = 0D;

    @Override public double getIntensity() {
        return this.intensity;
    }

    @Override public double getRadius() {
        return this.radius;
    }

    @Override public double getRange() {
        return this.range;
    }

    @Override public ColorAccumulator getLight() {
        return this.light;
    }

    public void setRadius(final double radius) {
        this.radius = radius;
    }

    // ------------------------------ Setters ------------------------------

    /**
     * Copy all data from the given light source.
     *
     * @param source
     *            the LightSource data
     */
    public void copyFrom(final LightData source) {
        // The color goes through setFrom into this object's own accumulator. Range is taken as
        // given rather than derived, so a source whose range differs from its intensity keeps that
        // difference.
        this.light.setFrom(source.getLight());
        this.intensity = source.getIntensity();
        this.range = source.getRange();
        this.radius = source.getRadius();
    }

    public void setIntensity(final double intensity) {
        this.intensity = intensity;
        // The range is kept equal to the intensity.
        this.range = intensity * 1D;
    }
}
