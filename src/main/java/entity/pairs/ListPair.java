/*
 * Holds two string lists built from the given sets, in the sets' iteration order.
 */
package entity.pairs;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ListPair {
    
    private final List<String> first;
    private final List<String> second;
    
    public ListPair(String kind, Set<String> itemsFirst, Set<String> itemsSecond)
    {
        first = new ArrayList<>(itemsFirst);
        second = new ArrayList<>(itemsSecond);
    }

    /**
     * Returns the internal list itself, so changes made by the caller show through here.
     */
    public List<String> getFirst() {
        return first;
    }

    public List<String> getSecond() {
        return second;
    }
}
