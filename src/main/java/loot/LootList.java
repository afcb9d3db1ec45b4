/*
 * Named loot list whose LootGroup tree is resolved once, at construction, so later rolls read the
 * cached ResolvedLoot; NAME_ORDER sorts lists by name ignoring case.
 */
package loot;

import java.util.Comparator;
import java.util.UUID;

/**
 * A fully resolved loot list.
 */
public class LootList {
	public static final Comparator<LootList> NAME_ORDER = new Comparator<LootList>() {
		@Override
		public int compare(LootList o1, LootList o2) {
			return o1.getName().compareToIgnoreCase(o2.getName());
		}
	};
	
	private final ResolvedLoot resolved;
	
	private final String id;
	private final String name;
	private final LootGroup group;
	
	public LootList(String id, String name, LootGroup group, String notes) {
		// Missing or empty ids are replaced by a random UUID string.
		this.id = (id == null || id.isEmpty()) ? UUID.randomUUID().toString() : id;
		this.name = name;
		this.group = group;
		
		// Passing true drops entries whose scaled weight is zero or less.
		this.resolved = group.resolve(true);
	}
	
	public ResolvedLoot getResolved() {
		return resolved;
	}
	
	public String getId() {
		return id;
	}
	
	public String getName() {
		return name;
	}
	
	@Override
	public String toString() {
		return name;
	}
}
