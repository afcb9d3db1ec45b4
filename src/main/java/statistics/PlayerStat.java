package statistics;

import b.b.a.t.types.AttributeType;
import app.stats.type.StatisticType;

/**
 * Statistics tracked in platform achievement / statistic system.
 */
public enum PlayerStat {
	/**
	 * Each constant ties a display label and a platform key to the game statistic it reports. Keys
	 * must stay unique and non-empty, because fromKey returns the first constant whose key
	 * matches.
	 */
	STEPS_TAKEN("Steps Taken", AttributeType.INTEGER, StatisticType.STEPS_TAKEN, false, "CgkIn5iyipwREAIQAQ"),
	ENEMIES_KILLED("Enemies Killed", AttributeType.INTEGER, StatisticType.NPC_KILLS, false, "CgkIn5iyipwREAIQAw"),
	GOLD_COLLECTED("Gold Collected", AttributeType.INTEGER, StatisticType.GOLD_PICKED_UP, false, "CgkIn5iyipwREAIQBQ"),
	MAX_DISTANCE_FROM_SPAWN("Max Distance from Spawn", AttributeType.INTEGER, StatisticType.MAX_DISTANCE_FROM_SPAWN, false, "CgkIn5iyipwREAIQCA"),
	DEATHS_SINGLE_GAME("Deaths (Single Game)", AttributeType.INTEGER, StatisticType.PLAYER_DEATHS, false, "CgkIn5iyipwREAIQBw"),

	/**
	 * Hardcore variants share a StatisticType with their plain counterparts and differ only in the
	 * hardcore flag, the label and the key.
	 */
	STEPS_TAKEN_HARDCORE("Steps Taken (No Deaths)", AttributeType.INTEGER, StatisticType.STEPS_TAKEN, true, "CgkIn5iyipwREAIQAg"),
	ENEMIES_KILLED_HARDCORE("Enemies Killed (No Deaths)", AttributeType.INTEGER, StatisticType.NPC_KILLS, true, "CgkIn5iyipwREAIQBA"),
	GOLD_COLLECTED_HARDCORE("Gold Collected (No Deaths)", AttributeType.INTEGER, StatisticType.GOLD_PICKED_UP, true, "CgkIn5iyipwREAIQBg"),
	MAX_DISTANCE_FROM_SPAWN_HARDCORE("Max Distance from Spawn (No Deaths)", AttributeType.INTEGER, StatisticType.MAX_DISTANCE_FROM_SPAWN, true, "CgkIn5iyipwREAIQCQ"),

	MAX_DONATION("Max Donation", AttributeType.DOUBLE, StatisticType.DONATIONS, false, "CgkIn5iyipwREAIQCg");

	private final String label;
	private final String key;
	private final boolean hardcore;
	private final StatisticType statistic;

	PlayerStat(String label, AttributeType type, StatisticType statistic, boolean hardcore, String key) {
		this.label = label;
		this.key = key;
		this.hardcore = hardcore;
		this.statistic = statistic;
	}

	/**
	 * Locate a stat by its key.
	 * 
	 * @param key Platform key.
	 * @return The matching stat, or null if none matches.
	 */
	public static PlayerStat fromKey(String key) {
		// A null or empty key returns null without scanning. Otherwise every constant is compared
		// in declaration order.
		if (key != null && !key.isEmpty()) {
			for (PlayerStat stat : values()) {
				if (stat.getKey().equals(key)) {
					return stat;
				}
			}
		}

		return null;
	}

	/**
	 * Descriptive label.
	 * 
	 * @return Text.
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * Platform key.
	 * 
	 * @return Key string.
	 */
	public String getKey() {
		return key;
	}

	/**
	 * Stat type this achievement is bound to.
	 * 
	 * @return One of \c StatisticType.
	 */
	public StatisticType getStatistic() {
		return statistic;
	}

	/**
	 * True, if this stat only counts play without deaths.
	 * 
	 * @return True, if this stat requires no deaths to increase.
	 */
	public boolean isHardcore() {
		return hardcore;
	}
}
