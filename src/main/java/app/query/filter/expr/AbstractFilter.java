/*
 * Base for filters that supplies a stable id: a given id is kept, and a null id is replaced by a
 * random UUID, so each filter built without an id gets its own.
 */
package app.query.filter.expr;

import b.b.a.t.config.ConfigKey;

import java.util.UUID;

public abstract class AbstractFilter<T extends ConfigKey> implements Filter<T> {
	private final String filterId;

	public AbstractFilter(final String filterId, final String name) {
		this.filterId = filterId != null ? filterId : UUID.randomUUID().toString();
	}

	@Override
	public String getId() {
		return filterId;
	}
}
