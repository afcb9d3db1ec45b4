/*
 * Picks an item from a sequence in which each item lasts its own length of time, given how far the
 * current time is from a start. The constructor copies the items and builds one duration per item;
 * itemAt and itemAtClock share one lookup and differ only in where the current time comes from.
 */
package app.rotation;

import app.state.TurnState;
import app.util.log.Log2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WeightedRotation<T> {

    private List<T> items;
    private int size;
    private long[] durations;
    private boolean looping;
    private long totalDuration;

    public WeightedRotation(List<T> items, List<Long> durations, boolean looping) {
        if(items == null) {
            items = Collections.emptyList();
        }

        this.items = Collections.unmodifiableList(new ArrayList<T>(items));
        size = this.items.size();
        this.durations = new long[size];
        long totalDuration = 0;

        for(int i = 0; i < size; i++) {
            long d = -1;

            // A durations list shorter than items makes the missing entries repeat its last value:
            // items a, b, c with durations 100, 200 gives 100, 200, 200. An empty list leaves -1
            // for the default below.
            if(i >= durations.size()) {
                if(!durations.isEmpty()) {
                    Log2.errorWith("Calculating total play time wrong. Incoming times smaller " +
                        "than items: " + durations.size() + " vs " + size, this);
                    d = durations.get(durations.size() - 1);
                }
            } else {
                d = durations.get(i);
            }

            // Zero, negative or missing durations become 50, so with any items totalDuration is
            // positive and the modulo below cannot divide by zero.
            if(d <= 0) {
                d = 50;
            }

            this.durations[i] = d;
            totalDuration += d;
        }

        this.totalDuration = totalDuration;
        this.looping = looping;
    }

    public T itemAt(long turnTick, long turnStarted) {
        if(size == 0) {
            return null;
        }

        long elapsed = turnTick - turnStarted;

        if(elapsed < 0) {
            elapsed *= -1;
        }

        // With durations 100, 200, 200 (total 500) and looping, elapsed 650 becomes 150;
        // subtracting 100 leaves 50, then 200 leaves -150, so the second item wins. Elapsed
        // exactly 100 stays with the first item.
        if(elapsed >= totalDuration) {
            if(!looping) {
                return items.get(size - 1);
            } else {
                elapsed %= totalDuration;
            }
        }

        for(int i = 0; i < size; i++) {
            elapsed -= durations[i];

            if(elapsed <= 0) {
                T item = items.get(i);
                return item;
            }
        }

        return items.get(size - 1);
    }

    public T itemAtClock(TurnState state, long turnStarted) {
        if(size == 0) {
            return null;
        }

        long elapsed = state.getTimeMs() - turnStarted;

        if(elapsed < 0) {
            elapsed *= -1;
        }

        if(elapsed >= totalDuration) {
            if(!looping) {
                return items.get(size - 1);
            } else {
                elapsed %= totalDuration;
            }
        }

        for(int i = 0; i < size; i++) {
            elapsed -= durations[i];

            if(elapsed <= 0) {
                T item = items.get(i);
                return item;
            }
        }

        return items.get(size - 1);
    }

    public int getSize() {
        return size;
    }

}
