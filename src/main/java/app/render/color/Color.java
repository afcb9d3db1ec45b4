/*
 * Holds an RGBA color as four floats, normally from 0 to 1, and implements Rgba. A static block
 * builds the shared color constants. New instances come from of(), or from parse(), which reads an
 * eight-digit hex string. Within this class the channels are written only when an instance is
 * created, so lerp and parse hand back new or existing instances rather than changing one. toHex
 * turns the channels back into a hex string.
 */
package app.render.color;

import app.pool.ObjectPool;

public class Color implements Rgba {

    /**
     * Shared instances: callers get these same objects back, for example from parse on short input
     * or from lerp at its end points.
     */
    public static final Color TRANSPARENT;
    public static final Color WHITE;
    public static final Color LIGHT_GRAY;
    public static final Color RED;
    public static final Color GREEN;
    public static final Color BLUE;
    public static final Color YELLOW;
    public static final Color ORANGE;
    public static final Color MAGENTA;
    public static final Color BRIGHT;
    public static final Color BLACK;

    static {
        TRANSPARENT = new Color(0.0f, 0.0f, 0.0f, 0.0f);
        WHITE = new Color(1.0f, 1.0f, 1.0f, 1.0f);
        LIGHT_GRAY = new Color(0.7f, 0.7f, 0.7f, 1.0f);
        RED = new Color(1.0f, 0.0f, 0.0f, 1.0f);
        GREEN = new Color(0.0f, 1.0f, 0.0f, 1.0f);
        BLUE = new Color(0.0f, 0.0f, 1.0f, 1.0f);
        YELLOW = new Color(1.0f, 1.0f, 0.0f, 1.0f);
        ORANGE = new Color(1.0f, 0.75f, 0.0f, 1.0f);
        MAGENTA = new Color(1.0f, 0.0f, 1.0f, 1.0f);
        BRIGHT = new Color(1.0f, 0.9f, 0.0f, 1.0f);
        BLACK = new Color(0.0f, 0.0f, 0.0f, 1.0f);
    }

    static {
        // the pool is created but never kept
        new ObjectPool<Color>() {

            @Override
            protected Color create() {
                return new Color();
            }

            @Override
            protected void reset(final Color c) {
            }
        };
    }

    private float red;
    private float green;
    private float blue;
    private float alpha;

    /**
     * Leaves every channel at 0, transparent black, until of() fills it in.
     */
    protected Color() {
    }

    private Color(final float r, final float g, final float b, final float a) {
        this.red = r;
        this.green = g;
        this.blue = b;
        this.alpha = a;
    }

    /**
     * Assigns the fields directly with no clamping, so values outside 0 to 1 are kept as given.
     */
    public static Color of(float r, float g, float b, float a) {
        final Color c = new Color();
        c.red = r;
        c.green = g;
        c.blue = b;
        c.alpha = a;
        return c;
    }

    /**
     * Null or empty input gives the shared TRANSPARENT instance, not a new color.
     */
    public static Color parse(String value) {
        if (value == null || value.isEmpty()) {
            return TRANSPARENT;
        }
        // The prefix is optional; "FF8000FF" and "0xFF8000FF" parse the same.
        if (value.startsWith("0x")) {
            value = value.substring(2);
        }
        // Fewer than eight hex digits give TRANSPARENT, and any characters after the eighth are
        // ignored.
        if (value.isEmpty() || (value.length() < 8)) {
            return TRANSPARENT;
        }
        // Each pair of digits is read high digit first into 0 to 255, then divided by 255:
        // "FF8000FF" gives r=255 (1.0), g=8*16+0=128 (about 0.502), b=0 and a=1.0.
        final double r = Character.digit(value.charAt(0), 16) * 16 + Character.digit(value.charAt(1), 16);
        final double g = Character.digit(value.charAt(2), 16) * 16 + Character.digit(value.charAt(3), 16);
        final double b = Character.digit(value.charAt(4), 16) * 16 + Character.digit(value.charAt(5), 16);
        final double a = Character.digit(value.charAt(6), 16) * 16 + Character.digit(value.charAt(7), 16);
        return of((float) (r / 255), (float) (g / 255), (float) (b / 255), (float) (a / 255));
    }

    @Override
    public float red() {
        return this.red;
    }

    @Override
    public float alpha() {
        return this.alpha;
    }

    @Override
    public float blue() {
        return this.blue;
    }

    @Override
    public float green() {
        return this.green;
    }

    /**
     * Compares all four channels with exact float equality, so colors reached by different
     * arithmetic can be unequal.
     */
    @Override
    public boolean equals(final Object obj) {
        if (!(obj instanceof Color)) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        final Color c = (Color) obj;
        return (this.red == c.red) && (this.green == c.green) && (this.blue == c.blue) && (this.alpha == c.alpha);
    }

    /**
     * At or past the ends this returns this or other itself rather than a copy.
     */
    public Color lerp(final Color other, final float factor) {
        if (factor <= 0.0f) {
            return this;
        }
        if (factor >= 1.0f) {
            return other;
        }
        // Each channel moves linearly: BLACK toward WHITE by 0.5 gives (0.5, 0.5, 0.5, 1).
        return of(this.red + (other.red - this.red) * factor, this.green + (other.green - this.green) * factor, this.blue + (other.blue - this.blue) * factor,
                this.alpha + (other.alpha - this.alpha) * factor);
    }

    /**
     * True only when every channel is at or below zero, so an opaque black is not zero.
     */
    public boolean isZero() {
        return (this.red <= 0) && (this.green <= 0) && (this.blue <= 0) && (this.alpha <= 0);
    }

    /**
     * Truncates a weighted sum of the channels, so WHITE gives 1+13+53+113=180. Colors that are
     * equal have the same channels and so the same hash.
     */
    @Override
    public int hashCode() {
        return (int) (red + green * 13 + blue * 53 + alpha * 113);
    }

    /**
     * Each channel is scaled by 255 and truncated rather than rounded, then written in lowercase
     * hex. A single digit is padded with a leading 0, so 0.05 becomes 12.75, then 12, then "0c".
     */
    public String toHex() {
        final int red = (int) (red() * 255);
        final int green = (int) (green() * 255);
        final int blue = (int) (blue() * 255);
        final int alpha = (int) (alpha() * 255);
        String r = Integer.toString(red, 16);
        String g = Integer.toString(green, 16);
        String b = Integer.toString(blue, 16);
        String a = Integer.toString(alpha, 16);
        return new StringBuilder().append("0x")
                .append(r.length() < 2 ? "0" : "").append(r)
                .append(g.length() < 2 ? "0" : "").append(g)
                .append(b.length() < 2 ? "0" : "").append(b)
                .append(a.length() < 2 ? "0" : "").append(a)
                .toString();
    }
}
