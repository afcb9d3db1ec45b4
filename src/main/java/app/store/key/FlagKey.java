package app.store.key;

/**
 * Enumerates keys used to index stored flag and counter values.
 */
public enum FlagKey {

    /**
     * Values are indexed by these strings, not by the constant names, and several differ, for
     * example NPC_KILLS_SINCE_POWER_DROP uses "npc_kills_since_drop". Renaming a string leaves
     * existing values under the old one.
     */
    AI_MANAGER_NEXT_TURN_CHECK("ai_manager_next_turn_check"),
    AI_MANAGER_NEXT_TIME_CHECK("ai_manager_next_time_check"),
    IS_NEW_GAME("is_new_game"),
    IS_MUSIC_ENABLED("is_music_enabled"),
    IS_SOUND_EFFECTS_ENABLED("is_sound_effects_enabled"),
    IS_MUSIC_SILENCED("is_music_silenced"),
    NPC_KILLS_SINCE_POWER_DROP("npc_kills_since_drop"),
    NPC_KILLS_SINCE_BOSS_TOKEN_DROP("npc_kills_since_boss_token"),
    RELEASE_NOTES_SHOWN("release_notes_shown"),
    IS_LOGIN_ACCEPTED("login_accepted"),
    IS_ATTEMPTED_FIRST_LOGIN("first_login_tried");

    private final String key;

    /**
     * Enum initializer
     *
     * @param key the key to the value
     */
    FlagKey( final String key ) {
        this.key = key;
    }

    /**
     * Gets the key.
     *
     * @return the key for the value
     */
    public String getKey() {
        return this.key;
    }
}
