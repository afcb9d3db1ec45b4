/*
 * Read-only value for one trip: its id, names, stop and date lists and flags. TransitData builds
 * it positionally, and TripIndex groups trips by short name and by stop id.
 */
package app.transit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Trip {
    private final String id;
    private final String name;
    private final List<String> stopIds;
    private final List<String> onewayStops;
    private final List<String> forwardStops;
    private final List<String> backwardStops;
    private final List<String> exceptionDates;
    private final String shortName;
    private final boolean accessible;
    private final boolean bikeAllowed;

    private final String direction;
    private final String headsign;
    private final int sequence;
    private final boolean wheelchair;

    private final boolean pickupAllowed;
    private final boolean dropoffAllowed;

    /**
     * Arguments are stored by position: mode becomes name, flags shortName, hops stopIds, include,
     * prompts and patterns the one-way, forward and backward stops, blocks the exception dates,
     * path headsign, fallback direction and depth sequence.
     */
    public Trip(String tripId, String mode, String sourceId, List<String> hops, String flags, boolean instance, List<String> include, List<String> prompts, List<String> patterns, String path, int depth, boolean creature, String fallback, boolean breadcrumb, boolean minimumPrice, List<String> blocks, boolean multiplyBy) {
        this.id = tripId;
        this.name = mode;
        // Every list argument is copied, so each must be non-null; a null one throws
        // NullPointerException from the ArrayList constructor.
        this.stopIds = Collections.unmodifiableList(new ArrayList<>(hops));
        this.shortName = flags;
        this.exceptionDates = Collections.unmodifiableList(new ArrayList<>(blocks));
        // The booleans also map by position: instance to accessible, multiplyBy to bikeAllowed,
        // creature to wheelchair, breadcrumb to pickupAllowed and minimumPrice to dropoffAllowed.
        this.accessible = instance;
        this.bikeAllowed = multiplyBy;
        this.sequence = depth;
        this.headsign = path;
        this.wheelchair = creature;
        this.direction = fallback;
        this.pickupAllowed = breadcrumb;
        this.dropoffAllowed = minimumPrice;
        this.onewayStops = Collections.unmodifiableList(new ArrayList<>(include));
        this.forwardStops = Collections.unmodifiableList(new ArrayList<>(prompts));
        this.backwardStops = Collections.unmodifiableList(new ArrayList<>(patterns));
    }

    /**
     * The getters return the unmodifiable copies, so callers cannot change a trip's lists.
     */
    public List<String> getOnewayStops() {
        return this.onewayStops;
    }
    public List<String> getForwardStops() {
        return this.forwardStops;
    }
    public List<String> getBackwardStops() {
        return this.backwardStops;
    }
    public String getId() {
        return this.id;
    }
    public List<String> getStopIds() {
        return this.stopIds;
    }
    public String getName() {
        return this.name;
    }
    public int getSequence() {
        return this.sequence;
    }
    public String getHeadsign() {
        return this.headsign;
    }
    public List<String> getExceptionDates() {
        return this.exceptionDates;
    }
    public String getDirection() {
        return this.direction;
    }

    public String getShortName() {
        return this.shortName;
    }
    public boolean isBikeAllowed() {
        return this.bikeAllowed;
    }
    public boolean isAccessible() {
        return this.accessible;
    }
    public boolean isWheelchair() {
        return this.wheelchair;
    }

    public boolean isPickupAllowed() {
        return this.pickupAllowed;
    }
    public boolean isDropoffAllowed() {
        return this.dropoffAllowed;
    }
    @Override
    public String toString() {
        // Prints the name taken from the mode argument.
        return this.name;
    }
}
