/*
 * Builds filters from a settings batch and serves them by name. The constructor parses each site's
 * info into a condition and wraps it in a NamedFilter keyed by the site URL. It also parses the
 * batch's standalone conditions and every record item's condition into maps keyed by filter id,
 * skipping null results. Afterwards, lookups go only through getFilter.
 */
package app.query.filter;

import app.config.proto.AnimationParser;
import app.config.proto.SettingsProto;
import app.query.filter.expr.Filter;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FilterSet {
	private final Map<String, NamedFilter> filtersByName;
	public FilterSet(final SettingsProto.Batch batch) {
		final Map<String, NamedFilter> filtersByName = new HashMap<>();
		final int sitesCount = batch.getSitesCount();
		for (int i = 0; i < sitesCount; i++) {
			final SettingsProto.Site site = batch.getSites(i);
			// The URL is both the map key and the NamedFilter key, so a later site with the same
			// URL replaces the earlier one.
			filtersByName.put(site.getUrl(), new NamedFilter(site.getUrl(), site.getName(), AnimationParser.toCondition(site.getInfo())));
		}
		final Map<String, Filter<?>> filtersById = new HashMap<>();
		final int conditionsCount = batch.getConditionsCount();
		for (int i = 0; i < conditionsCount; i++) {
			final Filter<?> condition = AnimationParser.toCondition(batch.getConditions(i).getCondition());
			if (condition != null) {
				// When two conditions share an id, the one parsed last is kept.
				filtersById.put(condition.getId(), condition);
			}
		}
		final Map<String, Filter<?>> recordFiltersById = new HashMap<>();
		final int recordsCount = batch.getRecordsCount();
		for (int i = 0; i < recordsCount; i++) {
			final SettingsProto.Record record = batch.getRecords(i);
			final int recordItemsCount = record.getItemsCount();
			for (int j = 0; j < recordItemsCount; j++) {
				final Filter<?> condition = AnimationParser.toCondition(record.getItems(j).getCondition());
				if (condition != null) {
					// Items from all records share one map, so ids repeated across records also
					// keep only the last one parsed.
					recordFiltersById.put(condition.getId(), condition);
				}
			}
		}
		this.filtersByName = Collections.unmodifiableMap(filtersByName);
		Collections.unmodifiableMap(filtersById);
		Collections.unmodifiableMap(recordFiltersById);
	}
	/**
	 * Returns null for a name that matches no site URL.
	 */
	public NamedFilter getFilter(final String name) {
		return filtersByName.get(name);
	}

}
