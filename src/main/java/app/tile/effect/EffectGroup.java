/*
 * Immutable value holding a list of effect names, two colors, and a start and an end tick count.
 */
package app.tile.effect;

import app.render.color.Color;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EffectGroup {
    private final List<String> effectNames;
    private final Color origin, destination;
    private final long startTicks;
    private final long endTicks;

    public EffectGroup(List<String> strings,
                       Color origin,
                       Color destination,
                       long startTicks,
                       long endTicks) {
        // Null and empty input share the immutable empty list. Otherwise the list is copied, so
        // later changes to the caller's list do not show here.
        if(strings == null || strings.isEmpty()) {
            effectNames = Collections.emptyList();
        }
        else {
            effectNames = Collections.unmodifiableList(new ArrayList<>(strings));
        }

        // Colors and tick values are stored as given, with no check of order or null.
        this.origin = origin;
        this.destination = destination;
        this.startTicks = startTicks;
        this.endTicks = endTicks;
    }

    public List<String> getEffectNames() {
        return effectNames;
    }

    public Color getOrigin() {
        return origin;
    }

    public Color getDestination() {
        return destination;
    }

    public long getEndTicks() {
        return endTicks;
    }

    public long getStartTicks() {
        return startTicks;
    }
}
