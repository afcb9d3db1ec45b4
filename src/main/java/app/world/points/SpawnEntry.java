/*
 * Read-only entry with a name, level, zone, title and a copied tag list, plus the ordering
 * LevelTable sorts by.
 */
package app.world.points;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A named entry with a level, two descriptive strings and a list of tags.
 */
public class SpawnEntry {

	/**
	 * Orders by ascending level, then by name ignoring case: entries (3, "b"), (3, "A"), (1, "z")
	 * sort as z, A, b. Integer.compare avoids the overflow that subtracting levels could cause.
	 */
	public static final java.util.Comparator<SpawnEntry> LEVEL_THEN_NAME =
			new java.util.Comparator<SpawnEntry>() {
				@Override
				public int compare(SpawnEntry a, SpawnEntry b) {
					int byLevel = Integer.compare(a.getLevel(), b.getLevel());
					if (byLevel != 0) return byLevel;
					return a.getName().compareToIgnoreCase(b.getName());
				}
			};

	private final String name;
	private final int level;
	private final String zone;
	private final String title;
	private final List<String> tags;

	public SpawnEntry(String name, int level, String zone, String title,
			List<String> tags) {
		this.name = name;
		this.level = level;
		this.zone = zone;
		this.title = title;
		// Tags must be non-null, and the copy keeps later changes to the caller's list out.
		this.tags = Collections.unmodifiableList(new ArrayList<String>(tags));
	}

	public String getName() {
		return name;
	}

	public int getLevel() {
		return level;
	}

	public String getZone() {
		return zone;
	}

	public String getTitle() {
		return title;
	}

	public List<String> getTags() {
		return tags;
	}

	@Override
	public String toString() {
		return zone + "." + title + " [" + level + "]";
	}
}
