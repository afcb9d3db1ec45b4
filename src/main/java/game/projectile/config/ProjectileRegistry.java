/*
 * Builds a lookup of projectile definitions from a batch of settings rules, turning each rule into
 * a string map and then a ProjectileDef. Definitions are indexed by name and by guid. When two
 * rules share a name or a guid, the later rule replaces the earlier one in that index. The name
 * list and the definition list are sorted case-insensitively and made unmodifiable, and lookups go
 * through getByGuid.
 */
package game.projectile.config;

import app.config.proto.AnimationParser;
import app.config.proto.SettingsProto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProjectileRegistry {
	private final Map<String, ProjectileDef> byGuid;
	private final List<String> names;
	private final List<ProjectileDef> definitions;

	public ProjectileRegistry(SettingsProto.Batch batch) {
		Map<String, ProjectileDef> byNameTemp = new HashMap<>();
		Map<String, ProjectileDef> byGuidTemp = new HashMap<>();

		int i;
		int len = batch.getRuleCount();
		// Rules are read in batch order, which decides which duplicate ends up in each index.
		for (i=0; i<len; i++) {
			Map<String, String> dto = AnimationParser.toStringMap(batch.getRule(i));

			ProjectileDef thisRule = new ProjectileDef(dto);
			byNameTemp.put(thisRule.getName(), thisRule);
			byGuidTemp.put(thisRule.getGuid(), thisRule);
		}

		List<String> allNames = new ArrayList<>(byNameTemp.keySet());
		Collections.sort(allNames, String.CASE_INSENSITIVE_ORDER);

		// Built from the name index, so it holds one definition per distinct name.
		List<ProjectileDef> allValues = new ArrayList<>(byNameTemp.values());
		Collections.sort(allValues, NAME_ORDER);

		Collections.unmodifiableMap(byNameTemp);
		byGuidTemp = Collections.unmodifiableMap(byGuidTemp);
		allValues = Collections.unmodifiableList(allValues);
		allNames = Collections.unmodifiableList(allNames);

		this.byGuid = byGuidTemp;
		this.definitions = allValues;
		this.names = allNames;
	}

	/**
	 * Compares names ignoring case, so "arrow" and "Arrow" sort as equal.
	 */
	private static final Comparator<ProjectileDef> NAME_ORDER = new Comparator<ProjectileDef>() {

		@Override
		public int compare(ProjectileDef o1, ProjectileDef o2) {
			return o1.getName().compareToIgnoreCase(o2.getName());
		}
	};

	/**
	 * Gives null for a guid that no rule supplied.
	 */
	public ProjectileDef getByGuid(String guid) {
		return byGuid.get(guid);
	}
}
