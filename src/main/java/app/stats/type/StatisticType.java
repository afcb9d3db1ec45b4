package app.stats.type;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Enumerates various statistics, each identified by a UUID and a display name.
 */
public enum StatisticType {

    /**
     * Every UUID and display name must be unique. A duplicate overwrites the earlier entry in its
     * map, and that constant can then no longer be found by that key.
     */
    DAMAGE_DEALT("0e0c3bc0-0c58-4f40-9dec-189e5510c946", "Damage Dealt"),
    DAMAGE_TAKEN("336c700c-a385-466e-97a9-1321f88259ea", "Damage Taken"),
    MAX_DISTANCE_FROM_SPAWN("65d16cbf-0464-436e-89ed-d9bf4774d4b3", "Distance from Start"),
    DRINKS_DRANK("2ffa3bd9-642b-4f88-b380-35d3a1bd6198", "Drinks Consumed"),
    FOOD_EATEN("d916b179-04d6-4da9-b3dc-24cfdd1193e4", "Food Eaten"),
    GOLD_PICKED_UP("58d6aa13-2328-46cd-8acb-1045d4b9279d", "Gold Picked Up"),
    BOSSES_KILLED("18e1eb5a-331d-41c1-a817-fbe4ff51362a", "Boss Killed"),
    BOSSES_LEVEL("21ae7e85-471f-492e-a2a8-4350bb3e9778", "Boss Level"),
    NPC_KILLS("168d3ed8-f729-4cc0-88d0-85febedaab4c", "Npc Kills"),
    NPC_RUNT_KILLS("933e252a-d94c-4ce0-9df6-9298dc98487a","Runt Kills"),
    NPC_ELITE_KILLS("c8bb0eeb-f027-4e65-930f-3bf159ea3bd7","Elite Kills"),
    NPC_MONSTROUS_KILLS("074276a3-b787-420c-8393-bd5270d53cbc", "Monstrous Elite"),
    PLAYER_DEATHS("3e628b79-c7d8-4808-8e9f-1b175b136b1d", "Player Deaths"),
    POTIONS_DRANK("33ba390c-97f5-425c-b69a-759646ae8b14", "Potions Consumed"),
    SCROLLS_READ("dffdaaa6-8aff-495a-b105-693000d6a688", "Scrolls Read"),
    STEPS_TAKEN("cf9b3ad6-e106-4346-8309-85e0cbecf693", "Tiles Walked"),
    TURNS_TAKEN("a94e168e-3753-4047-b612-adab99f41a5b", "Turns Taken"),
    XP_GAINED("74d63688-a618-4a30-86d6-2f5515325c97", "Xp Gained"),
    DONATIONS("25db010f-bfd9-4f28-851f-d273f0228054", "Donations"),
    ALTAR_CONVERSION_RATING("165ac3b3-67df-45f1-af68-a222a13cba24", "Conversion Altar Rating"),
    ALTAR_WEAPON_RATING("f9638214-3d17-44af-8372-177f66680031", "Weapon Altar Rating"),
    ALTAR_ARMORER_RATING("413f67c8-908f-4fd0-91b5-8d35d05f1f62", "Armor Altar Rating"),
    ALTAR_MERCHANT_RATING("cfcbcfba-50b1-4642-9f22-4f34d18acd74", "Merchant Altar Rating");

    private static final Map<String, StatisticType> BY_DISPLAY_NAME;
    private static final Map<String, StatisticType> BY_UUID;

    static {
        // Built here rather than in the constructor, because enum constants are constructed before
        // the enum's static fields are initialized.
        Map<String, StatisticType> byDisplayName = new HashMap<>();
        Map<String, StatisticType> byUuid = new HashMap<>();

        for (StatisticType statisticType : StatisticType.values()) {
            byDisplayName.put(statisticType.getDisplayName(), statisticType);
            byUuid.put(statisticType.getUuid(), statisticType);
        }

        // Read-only views, so the lookups cannot change after class initialization.
        BY_DISPLAY_NAME = Collections.unmodifiableMap(byDisplayName);
        BY_UUID = Collections.unmodifiableMap(byUuid);
    }

    private final String uuid;
    private final String displayName;

    /**
     * Invoked enum initializer
     *
     * @param uuid        the UUID associated with the stat.
     * @param displayName the name to be presented to the user
     */
    StatisticType(final String uuid, final String displayName) {
        this.uuid = uuid;
        this.displayName = displayName;
    }

    /**
     * Retrieves a statistic corresponding to the supplied key or name. Starts with looking in the
     * uuid list, and then in the display name list.
     *
     * @param nameOrUuid may be a UUID or a display name
     * @return the statistic corresponding to the name or UUID, or null if no match
     */
    public static StatisticType fromKeyOrName(final String nameOrUuid) {
        StatisticType statistic = null;

        // A null argument returns null. Matching is exact and case-sensitive: "Damage Dealt"
        // matches DAMAGE_DEALT, but "damage dealt" does not.
        if (nameOrUuid != null) {
            statistic = BY_UUID.get(nameOrUuid);

            // Falls back to display names only after a UUID miss, so a string that is both
            // resolves by UUID.
            if (statistic == null) {
                statistic = BY_DISPLAY_NAME.get(nameOrUuid);
            }
        }

        return statistic;
    }

    public String getUuid() {
        return this.uuid;
    }

    public String getDisplayName() {
        return this.displayName;
    }
}
