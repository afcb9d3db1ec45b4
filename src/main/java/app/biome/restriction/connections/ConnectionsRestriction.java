/*
 * Limits biome placement by how many connections a tile has to other biomes. load maps raw config
 * strings onto ConnectionsSetting, and parseConfig reads an integer minimum and maximum.
 * isSatisfied then checks the given connection count against both bounds. A negative bound
 * switches that side off, and both settings default to -1.
 */
package app.biome.restriction.connections;

import app.biome.gen.restriction.Restriction;
import app.geometry.GridPoint;
import app.geometry.Tile;
import b.b.a.t.config.ConfigLookup;
import app.state.WorldRandom;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConnectionsRestriction implements Restriction<ConnectionsSetting> {
    private String name;
    private int minConnections;
    private int maxConnections;

    @Override
    public String getTypeName() {
        return "Connections";
    }

    @Override
    public Restriction<ConnectionsSetting> copy() {
        return new ConnectionsRestriction();
    }

    @Override
    public String getKey() {
        return this.name;
    }

    @Override
    public void load(Map<String, String> mappedByKey) {
        Map<ConnectionsSetting, String> mappedBySetting = new HashMap<>();
        for (ConnectionsSetting setting : ConnectionsSetting.values()) {
            String configValue = mappedByKey.get(setting.getKey());
            mappedBySetting.put(setting, configValue);
        }

        parseConfig(mappedBySetting);
    }

    @Override
    public boolean isSatisfied(WorldRandom random,
                               GridPoint point,
                               Tile tile,
                               double effectiveDistance,
                               int totalConnectionsValue,
                               List<String> biomeGuidWordsInChunk) {
        // A negative bound means that side is not limited
        if (this.minConnections >= 0 && totalConnectionsValue < this.minConnections) {
            return false;
        }

        // Both bounds are inclusive: with min 2 and max 4, counts 2, 3 and 4 pass while 1 and 5
        // fail.
        if (this.maxConnections >= 0 && totalConnectionsValue > this.maxConnections) {
            return false;
        }

        return true;
    }

    @Override
    public String describe(WorldRandom random, GridPoint point, Tile tile, double effectiveDistance, int totalConnectionsValue, List<String> biomeGuidWordsInChunk) {
        String msg = "Connections: ";
        // Bounds below zero are left out of the text, so min 2 with max -1 and a count of 3 gives
        // "Connections: 2 < 3".
        if (this.minConnections >= 0) {
            msg += this.minConnections + " < ";
        }
        msg += totalConnectionsValue;
        if (this.maxConnections >= 0) {
            msg += " < " + this.maxConnections;
        }

        return msg;
    }

    public void parseConfig(Map<ConnectionsSetting, String> settingsMapping) {
        // The name is read straight from the map with no default, so it stays null when the config
        // omits it.
        this.name = settingsMapping.get(ConnectionsSetting.RESTRICTION_NAME);
        // Values that aren't integers make parseInt throw NumberFormatException out of load.
        this.minConnections = Integer.parseInt(ConfigLookup.getValueOrDefault(ConnectionsSetting.MIN, settingsMapping));
        this.maxConnections = Integer.parseInt(ConfigLookup.getValueOrDefault(ConnectionsSetting.MAX, settingsMapping));
    }

    @Override
    public String toString() {
        return this.name;
    }
}
