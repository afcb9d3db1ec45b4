/*
 * Linear interpolation: percent 0 gives min and 1 gives max, so 0.5 between 10 and 20 gives 15;
 * values outside 0 to 1 extrapolate.
 */
package world.math;

public class Interpolation {

    public static float lerp(float percent, float min, float max) {
        return (min + percent * (max - min));
    }

    public static double lerp(double percent, double min, double max) {
        return (min + percent * (max - min));
    }
}
