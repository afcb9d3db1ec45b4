/*
 * Defines the parameter names attached to analytics events, each constant holding its string name.
 * All names share an "ms_" prefix; the gear names use "ms_gear_" without "player".
 */
package com.brararix.android.analytics;

/** Analytics parameter keys. */
enum AnalyticsKey {
    GAME_TIME("ms_game_time"),
    GAME_TURN("ms_game_turn"),

    PLAYER_LOCATION("ms_player_location"),
    PLAYER_GOLD("ms_player_gold"),
    PLAYER_LIVES("ms_player_lives"),

    PLAYER_CUR_HEALTH("ms_player_cur_health"),
    PLAYER_CUR_MANA("ms_player_cur_mana"),
    PLAYER_MAX_HEALTH("ms_player_max_health"),
    PLAYER_MAX_MANA("ms_player_max_mana"),

    PLAYER_STAT_PERCEPTION("ms_player_stat_perception"),
    PLAYER_STAT_INTELLIGENCE("ms_player_stat_intelligence"),
    PLAYER_STAT_STRENGTH("ms_player_stat_strength"),
    PLAYER_STAT_DEXTERITY("ms_player_stat_dexterity"),

    PLAYER_MAX_BAG("ms_player_max_bag"),
    PLAYER_USED_BAG("ms_player_used_bag"),

    PLAYER_GEAR_HEAD("ms_gear_head"),
    PLAYER_GEAR_CHEST("ms_gear_chest"),
    PLAYER_GEAR_HAND_LEFT("ms_gear_hand_left"),
    PLAYER_GEAR_HAND_RIGHT("ms_gear_hand_right"),
    PLAYER_GEAR_FEET("ms_gear_feet"),
    PLAYER_GEAR_RANGED("ms_gear_ranged"),
    PLAYER_GEAR_BAG("ms_gear_bag"),
    PLAYER_GEAR_CONSUMABLE("ms_gear_consumable"),
    ;

    /**
     * The string sent as the Bundle key; changing it changes the parameter name recorded by
     * analytics.
     */
    private final String key;

    AnalyticsKey(String key){
        this.key = key;
    }

    public String getKey(){
        return key;
    }

    @Override
    public String toString() {
        // Returning the key means string concatenation or logging of a constant yields the
        // parameter name rather than the enum name.
        return key;
    }
}
