/*
 * Maps the words "and" and "or" to the two ways CompoundFilter can join child filters. Lookup and
 * printing work as in ComparisonOperator: a table keyed by symbol is built once in the static
 * block.
 */
package app.query.filter;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public enum CompoundOperator {
	AND("and"),
	OR("or");
	/**
	 * Exact lowercase match: "and" gives AND, while "AND", null or any other word gives null.
	 */
	public static CompoundOperator fromSymbol(final String symbol) {
		if (symbol == null) {
			return null;
		}
		return bySymbol.get(symbol);
	}
	private static Map<String, CompoundOperator> bySymbol;
	static {
		final Map<String, CompoundOperator> working = new HashMap<>();
		for (final CompoundOperator op : CompoundOperator.values()) {
			working.put(op.getSymbol(), op);
		}
		bySymbol = Collections.unmodifiableMap(working);
	}
	private final String symbol;
	private CompoundOperator(final String symbol) {
		this.symbol = symbol;
	}
	public String getSymbol() {
		return symbol;
	}
	@Override
	public String toString() {
		return symbol;
	}
}
