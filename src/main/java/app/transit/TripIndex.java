/*
 * Indexes a list of trips two ways, by short name and by each stop id, and picks the trip that
 * fits an item. The item definition's guid is looked up among short names and, failing that, each
 * of its tag names among stop ids. Both maps are filled once in the constructor and only read
 * afterwards.
 */
package app.transit;

import app.item.Item;
import app.item.ItemInstance;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TripIndex {
    private final Map<String, List<Trip>> tripsByKey;
    private final Map<String, List<Trip>> tripsByStop;

    public TripIndex(List<Trip> trips) {
        HashMap byKey = new HashMap();
        HashMap byStop = new HashMap();
        int count = trips.size();

        for (int i = 0; i < count; ++i) {
            Trip trip = trips.get(i);
            // Trips with a null or empty short name are left out of the key map but are still
            // indexed by their stops.
            if (trip.getShortName() != null && !trip.getShortName().equals("")) {
                List keyed;
                if ((keyed = (List) byKey.get(trip.getShortName())) == null) {
                    keyed = new ArrayList();
                    byKey.put(trip.getShortName(), keyed);
                }

                // Trips sharing a short name are kept in input order, so findTrip returns the
                // earliest one.
                keyed.add(trip);
            }

            List<String> stops = trip.getStopIds();
            int stopCount = stops.size();

            // A stop id listed twice in one trip adds that trip twice under it.
            for (int j = 0; j < stopCount; ++j) {
                String stop = stops.get(j);
                List<Trip> forStop;
                if ((forStop = (List) byStop.get(stop)) == null) {
                    forStop = new ArrayList();
                    byStop.put(stop, forStop);
                }

                forStop.add(trip);
            }
        }
        this.tripsByKey = Collections.unmodifiableMap(byKey);
        this.tripsByStop = Collections.unmodifiableMap(byStop);
    }

    // Matches on the item's guid first, then on the first of its tags that has trips.
    public Trip findTrip(ItemInstance src) {
        List<Trip> matches;
        List<String> tags;
        int tagCount;
        // A null item matches nothing.
        if (src == null) {
            return null;
        } else {
            Item definition = src.getDefinition();
            // A guid match wins even when the item's tags would match other trips.
            if ((matches = this.tripsByKey.get(definition.getGuid())) == null) {
                tags = definition.getTagNames();
                tagCount = tags.size();

                for (int i = 0; i < tagCount; ++i) {
                    String tag = tags.get(i);
                    // Tags are tried in the item's order; e.g. tags [x, y], where only y has trips
                    // [t2, t3], return t2. Lists are created only when a trip is added, so get(0)
                    // always finds an element.
                    if ((matches = this.tripsByStop.get(tag)) != null) {
                        return matches.get(0);
                    }
                }

                // Null when neither the guid nor any tag matches.
                return null;
            } else {
                return matches.get(0);
            }
        }
    }
}
