package app.state;

/**
 * The current play mode of the game.
 */
public enum GamePlayMode {

    /** The player is currently aiming */
    AIM("aim"),


    /** Events are driving the game */
    EVENT("event"),


    /** Normal play */
    NORMAL("normal"),


    SPECTATE("spectate");


    /**
     * The label is the value stored in saves, so changing it changes what is written and read
     * back.
     */
    private final String label;


    GamePlayMode(String label) {
        this.label = label;
    }

    /**
     * Looks for the enumeration that matches the supplied label, ignoring case. If no values
     * exist with that label, this method returns NORMAL.
     */
    public static GamePlayMode fromLabel(String label) {
        // This never returns null. A null or unknown label gives NORMAL.
        for (var config : GamePlayMode.values()) {
            if (config.getLabel().equalsIgnoreCase(label)) {
                return config;
            }
        }

        return GamePlayMode.NORMAL;
    }

    public String getLabel() {
        return this.label;
    }


    @Override
    public String toString() {
        return this.label;
    }
}
