/*
 * Immutable entry holding a numeric id, a name, a tag list and an optional filter condition.
 * toString renders it as "(id) name".
 */
package app.content;

import app.query.filter.expr.Filter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NamedEntry {

	private final int id;
	private final String name;
	private final List<String> tags;
	private final Filter<?> condition;
	public Filter<?> getCondition() { return condition; }
	public String getName() { return name; }
	public List<String> getTags() { return tags; }
	public NamedEntry(int id, String name, List<String> tags, Filter<?> condition) {
		this.id = id;
		this.name = name;
		// The tags are copied before being wrapped, so later changes to the caller's list do not
		// show through.
		this.tags = Collections.unmodifiableList(new ArrayList<>(tags));
		this.condition = condition;
	}
	@Override public String toString() {
		return "(" + id + ") " + name;
	}
}
