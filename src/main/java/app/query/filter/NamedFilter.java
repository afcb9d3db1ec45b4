/*
 * Pairs a filter with a display label and an identity key. Equality and hashing use only the key,
 * so two NamedFilters with the same key but different labels or filters are equal and collide in
 * sets and maps.
 */
package app.query.filter;

import app.query.filter.expr.Filter;

public class NamedFilter {
	private final Filter<?> filter;
	private final String label, key;
	
	public NamedFilter(final String key, final String name, final Filter<?> filter) {
		this.label = name;
		this.key = key;
		this.filter = filter;
	}
	
	public String getLabel() {
		return label;
	}
	
	public Filter<?> getFilter() {
		return filter;
	}
	
	@Override
	public boolean equals(final Object obj) {
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof NamedFilter)) {
			return false;
		}
		return ((NamedFilter) obj).key.equals(key);
	}
	
	@Override
	public int hashCode() {
		return key.hashCode();
	}

	/**
	 * Shows the label, which plays no part in equality.
	 */
	@Override
	public String toString() {
		return label;
	}
}
