/*
 * Precomputes a fixed list of colors between two end colors and picks one for a value from 0 to 1.
 */
package app.render.color;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ColorRamp {

    private final Color start;
    private final Color end;
    private final List<Color> colors;
    private final int steps;

    public ColorRamp(final Color start, final int steps) {
        this(start, Color.TRANSPARENT, steps);
    }

    /**
     * With steps 4, t runs 1, 0.75, 0.5, 0.25, so entry 0 is end itself and later entries move
     * toward start, which never appears in the list. Steps of 0 leave the list empty.
     */
    public ColorRamp(final Color start, final Color end, final int steps) {
        final List<Color> colors = new ArrayList<Color>();
        final float step = 1.0f / steps;
        for (int i = 0; i < steps; ++i) {
            final float t = 1.0f - i * step;
            colors.add(start.lerp(end, t));
        }
        this.start = start;
        this.end = end;
        this.colors = Collections.unmodifiableList(colors);
        this.steps = steps;
    }

    /**
     * For values between 0 and 1 the index is (int)(value*(steps-1)), so with steps 4 a value of
     * 0.5 picks entry 1, the color 75% of the way to end.
     */
    public Color sample(final float value) {
        if (value <= 0.0f) {
            return start;
        }
        if (value >= 1.0f) {
            return end;
        }
        final int index = (int) (value * (steps - 1));
        return colors.get(index);
    }
}
