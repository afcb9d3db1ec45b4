/*
 * Holds two keyed collections for MetricAggregator: GameDataRegistry entries under long keys and
 * nested MetricAggregator entries under double keys. Each collection is a HashMap paired with a
 * list of its keys kept sorted case-insensitively. The put and remove methods keep each list in
 * step with its map, so aggregators walk a list by index and fetch each entry by key. The getters
 * return the live lists.
 */
package app.metrics.aggregate;

import app.util.log.Log2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keyed entries for the aggregators; each key list is kept sorted case-insensitively.
 */
public class MetricIndex {

    private final Map<String, GameDataRegistry> longEntries;
    private final List<String> longKeys;
    private final Map<String, MetricAggregator> doubleEntries;
    private final List<String> doubleKeys;

    public MetricIndex() {
        this.longEntries = new HashMap<>();
        this.longKeys = new ArrayList<>();
        this.doubleEntries = new HashMap<>();
        this.doubleKeys = new ArrayList<>();
    }

    private void insertDoubleKey(String key) {
        // When the key is absent, binarySearch returns -(insertion point)-1, so -(index+1) is the
        // slot that keeps the order. For list [a, c] and key b, index is -2 and b goes in at 1. A
        // key equal to a stored one ignoring case is logged and not listed.
        int index = Collections.binarySearch(doubleKeys, key, String.CASE_INSENSITIVE_ORDER);
        if (index >= 0) {
            Log2.errorWith("Trying to store a derived key that's already stored! '" + key + "'", this);
        } else {
            this.doubleKeys.add(-(index + 1), key);
        }
    }

    private void insertLongKey(String key) {
        int index = Collections.binarySearch(longKeys, key, String.CASE_INSENSITIVE_ORDER);
        if (index >= 0) {
            Log2.warnWith("Trying to store a key that's already stored! '" + key + "'", this);
        } else {
            this.longKeys.add(-(index + 1), key);
        }
    }

    private void removeDoubleKey(String key) {
        int index = Collections.binarySearch(doubleKeys, key, String.CASE_INSENSITIVE_ORDER);
        // Removes the found key only if its spelling matches exactly, so a different-case key
        // leaves the list unchanged.
        if (index >= 0 && this.doubleKeys.get(index).equals(key)) {
            this.doubleKeys.remove(index);
        }
    }

    private void removeLongKey(String key) {
        int index = Collections.binarySearch(longKeys, key, String.CASE_INSENSITIVE_ORDER);
        if (index >= 0 && this.longKeys.get(index).equals(key)) {
            this.longKeys.remove(index);
        }
    }

    /**
     * Empties only the long map and its list; double entries and keys remain.
     */
    public void clear() {
        this.longKeys.clear();
        this.longEntries.clear();
    }

    public GameDataRegistry getLongEntry(String key) {
        return this.longEntries.get(key);
    }

    public List<String> getDoubleKeys() {
        return this.doubleKeys;
    }

    public List<String> getLongKeys() {
        return this.longKeys;
    }

    public MetricAggregator getDoubleEntry(String key) {
        return this.doubleEntries.get(key);
    }

    public GameDataRegistry removeLongEntry(String key) {
        GameDataRegistry et = this.longEntries.remove(key);
        if (et != null) {
            this.removeLongKey(key);
        }
        return et;
    }

    public MetricAggregator removeDoubleEntry(String key) {
        MetricAggregator mas = this.doubleEntries.remove(key);
        if (mas != null) {
            this.removeDoubleKey(key);
        }
        return mas;
    }

    public GameDataRegistry putLongEntry(String key, GameDataRegistry et) {
        GameDataRegistry olEt = this.longEntries.put(key, et);

        // A new non-null entry lists its key, and replacing an entry with null unlists it.
        // Replacing one entry with another leaves the list as it is.
        if (olEt == null) {
            if (et != null) {
                this.insertLongKey(key);
            }
        } else {
            if (et == null) {
                this.removeLongKey(key);
            }
        }

        return olEt;
    }

    public MetricAggregator putDoubleEntry(String key, MetricAggregator mas) {
        MetricAggregator olMas = this.doubleEntries.put(key, mas);
        if (olMas == null) {
            if (mas != null) {
                this.insertDoubleKey(key);
            }
        } else {
            if (mas == null) {
                this.removeDoubleKey(key);
            }
        }
        return olMas;
    }
}//end MetricIndex
