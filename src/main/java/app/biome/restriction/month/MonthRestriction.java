/*
 * Allows a biome only during one calendar month, taken from the machine's clock. load maps raw
 * config strings onto MonthSetting, and parseConfig reads the name and a month number. isSatisfied
 * compares that number with the current month in the system default time zone. The result ignores
 * the tile, point and random, so every tile gets the same answer at a given moment, and the answer
 * can differ between runs on different days.
 */
package app.biome.restriction.month;

import app.biome.gen.restriction.Restriction;
import app.geometry.GridPoint;
import app.geometry.Tile;
import app.util.log.Log2;
import b.b.a.t.config.ConfigLookup;
import app.state.WorldRandom;

import java.time.ZoneId;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MonthRestriction implements Restriction<MonthSetting> {
    private String name;
    private int    month;

    @Override
    public String getTypeName() {
        return "Month";
    }

    @Override
    public Restriction<MonthSetting> copy() {
        return new MonthRestriction();
    }

    @Override
    public String getKey() {
        return this.name;
    }

    @Override
    public void load(Map<String, String> mappedByKey) {
        Map<MonthSetting, String> mappedBySetting = new HashMap<>();
        for (MonthSetting setting : MonthSetting.values()) {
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
        try {
            // A new Date is read on every call, so the result can flip at a month boundary during
            // a single generation run.
            Date today = new Date();
            // getMonthValue runs from 1 for January to 12 for December. A configured 12 passes
            // only in December, and the default 0 matches no month.
            int currentMonth = today.toInstant().atZone(ZoneId.systemDefault()).toLocalDate().getMonthValue();

            if (currentMonth == this.month) {
                return true;
            }
        } catch (Exception e) {
            // Any exception in the date lookup is logged, and the check fails rather than
            // propagating the exception.
            Log2.errorWithCause("Unable to find system default time zone. Failing month check", this, e);
        }

        return false;
    }

    @Override
    public String describe(WorldRandom random,
                           GridPoint point,
                           Tile tile,
                           double effectiveDistance,
                           int totalConnectionsValue,
                           List<String> biomeGuidWordsInChunk) {
        try {
            Date today = new Date();
            int currentMonth = today.toInstant().atZone(ZoneId.systemDefault()).toLocalDate().getMonthValue();

            if (currentMonth == this.month) {
                return "Months match. Should have passed. Current: " + currentMonth + " == Configured: " + month;
            } else {
                return "Months don't match. Current: " + currentMonth + " == Configured: " + month;
            }
        } catch (Exception e) {
            Log2.errorWithCause("Unable to find system default time zone. Failing month check", this, e);
        }

        // Reached only after the catch above, since both the match and mismatch cases return
        // inside the try.
        return "Failed to find system default time zone. Can't check month";
    }

    public void parseConfig(Map<MonthSetting, String> settingsMapping) {
        this.name = settingsMapping.get(MonthSetting.RESTRICTION_NAME);
        // A non-integer month makes parseInt throw NumberFormatException out of load.
        this.month = Integer.parseInt(ConfigLookup.getValueOrDefault(MonthSetting.ONLY_THIS_MONTH, settingsMapping));
    }

    @Override
    public String toString() {
        return this.name;
    }
}
