package app.world.points;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The entries that share one key, sorted by level then name.
 */
public class LevelTable {

	private final KeyValuePair key;
	private final List<SpawnEntry> entries;

	public LevelTable(KeyValuePair key, List<SpawnEntry> entries) {
		this.key = key;
		// Sorts a copy, so the caller's list keeps its order and the scans below can stop at the
		// first match.
		ArrayList<SpawnEntry> sorted = new ArrayList<SpawnEntry>(entries);
		Collections.sort(sorted, SpawnEntry.LEVEL_THEN_NAME);
		this.entries = Collections.unmodifiableList(sorted);
	}

	/**
	 * The lowest entry in this set with a level strictly greater than
	 * {@code level}, or null when every entry sits at or below it.
	 */
	public SpawnEntry ceilingEntry(int level) {
		// Entries ascend by level, so the first hit is the lowest one above. For levels 1, 3, 5
		// and level 3, this returns 5.
		for (int i = 0, n = entries.size(); i < n; i++) {
			SpawnEntry entry = entries.get(i);
			if (entry.getLevel() > level) {
				return entry;
			}
		}
		return null;
	}

	/**
	 * The highest entry in this set with a level strictly less than
	 * {@code level}, or null when every entry sits at or above it.
	 */
	public SpawnEntry floorEntry(int level) {
		// Scans from the top, so for levels 1, 3, 5 and level 3 this returns 1.
		for (int i = entries.size() - 1; i >= 0; i--) {
			SpawnEntry entry = entries.get(i);
			if (entry.getLevel() < level) {
				return entry;
			}
		}
		return null;
	}

	public List<SpawnEntry> getEntries() {
		return entries;
	}

	public KeyValuePair getKey() {
		return key;
	}

	/**
	 * True when at least one entry in this set sits strictly above
	 * {@code level}.
	 */
	public boolean hasEntryAbove(int level) {
		if (entries.isEmpty()) {
			return false;
		}
		// After sorting, the last entry holds the highest level.
		return entries.get(entries.size() - 1).getLevel() > level;
	}

	/**
	 * True when at least one entry in this set sits strictly below
	 * {@code level}.
	 */
	public boolean hasEntryBelow(int level) {
		if (entries.isEmpty()) {
			return false;
		}
		// After sorting, the first entry holds the lowest level.
		return entries.get(0).getLevel() < level;
	}
}
