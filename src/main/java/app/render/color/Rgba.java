/*
 * Read access to four float color channels, implemented by Color and ColorAccumulator.
 */
package app.render.color;

public interface Rgba {

    float red();

    float alpha();

    float blue();

    float green();
}
