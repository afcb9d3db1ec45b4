/*
 * Returns fixed rendering constants from static methods: small layer offsets, a maximum distance,
 * a line width and a zero offset. TileLayer uses the zero offset as the z translation of its
 * chunks.
 */
package app.render.layer;

public class LayerOffsets {

    public static float layerOffsetLarge() {
        return 0.006f;
    }

    public static float layerOffsetMedium() {
        return 0.004f;
    }

    public static float layerOffsetSmall() {
        return 0.001f;
    }

    public static float layerOffsetTiny() {
        return 0.002f;
    }

    public static float layerOffsetMax() {
        return 0.0050000004f;
    }

    public static float layerOffsetFine() {
        return 0.003f;
    }

    public static float maxDistance() {
        return 150f;
    }

    public static float lineWidth() {
        return 3f;
    }

    public static float zeroOffset() {
        return 0f;
    }
}
