/*
 * Maps the six comparison symbols used in filter text to operators and back. fromSymbol looks
 * symbols up in a table built once from all constants, and toString prints the symbol, so an
 * operator's string form parses back to the same operator.
 */
package app.query.filter;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public enum ComparisonOperator {
	EQUALS("=="),
	NOT_EQUALS("!="),
	LESS_THAN("<"),
	GREATER_THAN(">"),
	LESS_THAN_OR_EQUAL("<="),
	GREATER_THAN_OR_EQUAL(">=");
	/**
	 * Exact, case-sensitive lookup: "<=" gives LESS_THAN_OR_EQUAL, while "=", any unknown symbol,
	 * or null gives null.
	 */
	public static ComparisonOperator fromSymbol(final String symbol) {
		if (symbol == null) {
			return null;
		}
		return bySymbol.get(symbol);
	}

	private static Map<String, ComparisonOperator> bySymbol;
	static {
		final Map<String, ComparisonOperator> working = new HashMap<>();
		for (final ComparisonOperator op : ComparisonOperator.values()) {
			working.put(op.getSymbol(), op);
		}
		bySymbol = Collections.unmodifiableMap(working);
	}
	private final String symbol;
	private ComparisonOperator(final String symbol) {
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
