package app.store.key;

/**
 * Enumerates keys used to index stored volume values.
 */
public enum VolumeKey {

    /**
     * Values are indexed by these strings, so renaming one leaves stored volumes under the old
     * key.
     */
    MUSIC_VOLUME("music_volume"),
    SOUND_EFFECTS_VOLUME("sound_effects_volume");

    private final String key;

    /**
     * Enum initializer
     *
     * @param key the key to the value
     */
    VolumeKey( final String key ) {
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
