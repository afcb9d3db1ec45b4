/*
 * Holds a named group with two copied, unmodifiable lists of item GUIDs, one for gear and one for
 * bag contents. The group id is generated when none is supplied, and BY_NAME orders groups by
 * name, ignoring case.
 */
package app.item;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

/**
 * A named group of included and excluded item GUIDs.
 */
public class ItemGroup {

	public static final Comparator<ItemGroup> BY_NAME = new Comparator<ItemGroup>() {
		@Override
		public int compare(ItemGroup a, ItemGroup b) {
			return a.getName().compareToIgnoreCase(b.getName());
		}
	};

	private final List<String> bagItemGuids;
	private final String name;
	private final List<String> gearItemGuids;
	private final String groupId;

	public ItemGroup(String urlSafeEncodedGuid, String name, String description,
			List<String> gearItemGuids, List<String> bagItemGuids) {
		this.name = name;
		// A null or empty id is replaced with a random UUID string, so every group ends up with a
		// non-empty id.
		if (urlSafeEncodedGuid == null || urlSafeEncodedGuid.isEmpty()) {
			urlSafeEncodedGuid = UUID.randomUUID().toString();
		}
		this.groupId = urlSafeEncodedGuid;
		// Copying the lists means later changes to the caller's lists do not reach the group; a
		// null list throws here.
		this.gearItemGuids = Collections.unmodifiableList(new ArrayList<>(gearItemGuids));
		this.bagItemGuids = Collections.unmodifiableList(new ArrayList<>(bagItemGuids));
	}

	public List<String> getBagItemGuids() {
		return bagItemGuids;
	}

	public List<String> getGearItemGuids() {
		return gearItemGuids;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return "[Item Group] " + getName();
	}

}
