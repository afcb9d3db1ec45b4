package app.light.data;

import app.render.color.Rgba;

/**
 * Represents either a light source or a light level. A light source has a brightness value, range,
 * and color value. A light level represents the current lighting value for a given location.
 *
 */
public interface LightData {

    // ------------------------------ Getters ------------------------------

    /**
     * Return the intensity of the light source.
     *
     * @return the intensity
     */
    double getIntensity();

    /**
     * Return the radius of the light.
     *
     * @return the radius
     */
    double getRadius();

    /**
     * Return the range of the light.
     *
     * @return the range
     */
    double getRange();

    /**
     * Return the color of the light.
     *
     * @return the color
     */
    Rgba getLight();
}
