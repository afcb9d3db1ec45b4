/*
 * Holds one route's display strings, its statistic type and three read-only trip lists. Each list
 * is indexed by a TripIndex, so the find methods can pick the trip that matches an item.
 */
package app.transit;

import app.item.ItemInstance;
import app.stats.type.StatisticType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TransitRoute {
    private final String name;
    private final String code;
    private final List<Trip> outboundTrips;
    private final List<Trip> inboundTrips;
    private final List<Trip> loopTrips;

    private final StatisticType location;

    private final TripIndex outboundIndex;
    private final TripIndex inboundIndex;
    private final TripIndex loopIndex;

    private final String headsign;
    private final String color;
    private final String url;

    private final String textColor;
    private final String backColor;
    private final String borderColor;

    private final String description;

    /**
     * Parameters are stored by position, not by their names: type becomes name, label code, host
     * headsign, query color, path url, flags textColor, extra backColor, note borderColor and mode
     * description.
     */
    public TransitRoute(String name, String type, String label, List<Trip> outbound, List<Trip> inbound, List<Trip> loop, String host, String query, String path, String flags, String extra, String note, String mode, StatisticType statType) {
        this.name = type;
        this.code = label;
        // The lists are copied, so later changes to the caller's lists reach neither the route nor
        // its indexes.
        this.outboundTrips = Collections.unmodifiableList(new ArrayList<>(outbound));
        this.inboundTrips = Collections.unmodifiableList(new ArrayList<>(inbound));
        this.loopTrips = Collections.unmodifiableList(new ArrayList<>(loop));
        this.location = statType;

        // Each index is built once over its copied list, so a trip is found in one direction only
        // if it is in that direction's list.
        this.outboundIndex = new TripIndex(outboundTrips);
        this.inboundIndex = new TripIndex(inboundTrips);
        this.loopIndex = new TripIndex(loopTrips);

        this.headsign = host;
        this.color = query;
        this.url = path;

        this.textColor = flags;
        this.backColor = extra;
        this.borderColor = note;

        this.description = mode;
    }

    /**
     * Null for a null item or when no trip in the inbound list matches.
     */
    public Trip findInbound(ItemInstance src) {
        return inboundIndex.findTrip(src);
    }
    public Trip findOutbound(ItemInstance src) {
        return outboundIndex.findTrip(src);
    }
    public Trip findLoop(ItemInstance src) {
        return loopIndex.findTrip(src);
    }

    public String getDescription() {
        return description;
    }
    public String getBackColor() {
        return backColor;
    }
    public String getBorderColor() {
        return borderColor;
    }
    public String getTextColor() {
        return textColor;
    }
    public String getColor() {
        return color;
    }
    public String getCode() {
        return code;
    }
    public String getHeadsign() {
        return headsign;
    }
    public String getUrl() {
        return url;
    }

    public StatisticType getLocation() {
        return location;
    }
    @Override
    public String toString() {
        // Returns the type argument, which is what name holds.
        return this.name;
    }
}
