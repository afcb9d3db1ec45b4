/*
 * Builds a read-only lookup of transit routes from a settings batch in two passes. First every
 * trip header becomes a Trip stored under its id. Then every route document becomes a TransitRoute
 * whose outbound, inbound and loop lists are resolved from trip ids against that map. Routes are
 * kept by document name and served by findRoute and listRoutes.
 */
package app.transit;

import app.config.proto.SettingsProto;
import app.stats.type.StatisticType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TransitData {
    private final Map<String, TransitRoute> routesById;

    public TransitData(SettingsProto.Batch batch) {
        // This map is only needed during construction; routes keep direct Trip references.
        HashMap tripsById = new HashMap();
        HashMap routes = new HashMap();
        int count = batch.getTripCount();

        int index;
        int size;
        int j;
        String value;
        // All trips must be built before any route, because route id lists are resolved against
        // tripsById.
        for (index = 0; index < count; ++index) {
            SettingsProto.Header header = batch.getTrip(index);
            // Each repeated header field is copied into its own list before it is passed to Trip.
            ArrayList labels = new ArrayList();
            ArrayList groups = new ArrayList();
            ArrayList buckets = new ArrayList();
            ArrayList tags = new ArrayList();
            size = header.getLabelCount();

            for (j = 0; j < size; ++j) {
                value = header.getLabel(j);
                labels.add(value);
            }

            size = header.getGroupCount();

            for (j = 0; j < size; ++j) {
                value = header.getGroup(j);
                groups.add(value);
            }

            size = header.getBucketCount();

            for (j = 0; j < size; ++j) {
                value = header.getBucket(j);
                buckets.add(value);
            }

            size = header.getTagCount();

            for (j = 0; j < size; ++j) {
                value = header.getTag(j);
                tags.add(value);
            }

            // Trip takes these by position: the name text becomes the id, the title text the name,
            // the header's tags the stop ids, and the content text the short name that TripIndex
            // uses as a key.
            Trip trip = new Trip(header.getNameText(), header.getTitleText(), header.getSummaryText(), tags, header.getContentText(), header.getFlagD(), labels, groups, buckets, header.getUrlText(), header.getCount(), header.getEnabled(), header.getPathText(), header.getHidden(), header.getLocked(), header.getItemList(), header.getFlagC());
            // A later header with the same id replaces the earlier one.
            tripsById.put(trip.getId(), trip);
        }
        count = batch.getRouteCount();

        for (index = 0; index < count; ++index) {
            SettingsProto.Document document = batch.getRoute(index);
            String id = document.getName();
            List tagIds = document.getTagsList();
            List linkIds = document.getLinksList();
            List refIds = document.getRefsList();
            ArrayList outbound = new ArrayList();
            ArrayList inbound = new ArrayList();
            ArrayList loop = new ArrayList();
            Iterator iterator = tagIds.iterator();

            Trip trip;
            // Ids with no matching trip are skipped, so a route can end up with fewer trips than
            // ids, or none.
            while (iterator.hasNext()) {
                value = (String) iterator.next();
                trip = (Trip) tripsById.get(value);
                if (trip != null) {
                    outbound.add(trip);
                }
            }

            iterator = linkIds.iterator();

            while (iterator.hasNext()) {
                value = (String) iterator.next();
                trip = (Trip) tripsById.get(value);
                if (trip != null) {
                    inbound.add(trip);
                }
            }

            iterator = refIds.iterator();

            while (iterator.hasNext()) {
                value = (String) iterator.next();
                trip = (Trip) tripsById.get(value);
                if (trip != null) {
                    loop.add(trip);
                }
            }

            TransitRoute route;
            String type = document.getType();
            String label = document.getLabel();
            String url = document.getUrl();
            String path = document.getPath();
            String query = document.getQuery();
            String key = document.getKey();
            String routeValue = document.getValue();
            String note = document.getNote();
            String extra = document.getExtra();
            // The statistic key is resolved once here through StatisticType.fromKeyOrName.
            route = new TransitRoute(id, type, label, outbound, inbound, loop, url, path, query, key, routeValue, note, extra, StatisticType.fromKeyOrName(document.getStatisticKey()));
            // When two documents share a name, the last one wins.
            routes.put(id, route);
        }

        Collections.unmodifiableMap(tripsById);
        // Read-only view over the route map, so callers cannot add or remove routes.
        this.routesById = Collections.unmodifiableMap(routes);
    }

    public TransitRoute findRoute(String id) {
        // Null when no route has that name.
        return this.routesById.get(id);
    }
    public List<TransitRoute> listRoutes() {
        // A new list on each call, in HashMap order, so callers may change it freely.
        return new ArrayList(this.routesById.values());
    }
}
