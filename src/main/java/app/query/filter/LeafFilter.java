/*
 * Compares two expressions with one ComparisonOperator to decide whether a tile matches. matches
 * picks the branch first by operator, then by the left operand's type. Integer types compare both
 * sides through asLong, floating types through asDouble, and every other type compares through
 * asString with explicit null rules. Each inner switch returns on every path, so no case falls
 * through into the next operator.
 */
package app.query.filter;

import app.game.session.GameSession2;
import app.geometry.Tile;
import app.placement.condition.TreeNodeType;
import app.query.filter.expr.AbstractFilter;
import app.query.filter.expr.Expression;
import b.b.a.t.config.ConfigKey;

public class LeafFilter extends AbstractFilter<ConfigKey> {
	private final Expression<?>		leftOperand;
	private final ComparisonOperator	operator;
	private final Expression<?>		rightOperand;

	public LeafFilter(final String filterId, final Expression<?> leftOperand, final ComparisonOperator operator,
	final Expression<?> rightOperand) {
		super(filterId, TreeNodeType.LEAF.getLabel());
		this.leftOperand = leftOperand;
		// A null operator falls back to EQUALS.
		this.operator = operator != null ? operator : ComparisonOperator.EQUALS;
		this.rightOperand = rightOperand;
	}

	@Override
	public boolean matches(final GameSession2<?> session, final Tile originTile, final long depth) {
		// Only the left operand's type chooses the comparison, and the right operand is read
		// through the same accessor whatever its own type. For example, a LONG left operand giving
		// 3 and a right operand giving 3 from asLong satisfy EQUALS.
		switch (operator) {
			case EQUALS:
				switch (leftOperand.getType()) {
					case LONG:
					case INTEGER:
						if (leftOperand.asLong(session, originTile, depth) == rightOperand.asLong(session, originTile, depth)) {
							return true;
						}
						return false;
					case DOUBLE:
					case FLOAT:
						if (leftOperand.asDouble(session, originTile, depth) == rightOperand.asDouble(session, originTile, depth)) {
							return true;
						}
						return false;
					// Two null strings are equal. A single null never equals a string. Otherwise
					// String.equals decides.
					default:
						final String lstr = leftOperand.asString(session, originTile, depth);
						final String rstr = rightOperand.asString(session, originTile, depth);
						if (lstr == null && rstr == null) {
							return true;
						}
						if (lstr != null && lstr.equals(rstr)) {
							return true;
						}
						return false;
				}
			case NOT_EQUALS:
				switch (leftOperand.getType()) {
					case LONG:
					case INTEGER:
						if (leftOperand.asLong(session, originTile, depth) != rightOperand.asLong(session, originTile, depth)) {
							return true;
						}
						return false;
					case DOUBLE:
					case FLOAT:
						if (leftOperand.asDouble(session, originTile, depth) != rightOperand.asDouble(session, originTile, depth)) {
							return true;
						}
						return false;
					// Exact inverse of the EQUALS string branch: the result is true when just one
					// side is null, or when both sides are non-null and differ.
					default:
						final String lstr = leftOperand.asString(session, originTile, depth);
						final String rstr = rightOperand.asString(session, originTile, depth);
						if (lstr == null && rstr != null) {
							return true;
						}
						if (lstr != null && rstr == null) {
							return true;
						}
						if (lstr != null && !lstr.equals(rstr)) {
							return true;
						}
						return false;
				}
			case LESS_THAN:
				switch (leftOperand.getType()) {
					case LONG:
					case INTEGER:
						if (leftOperand.asLong(session, originTile, depth) < rightOperand.asLong(session, originTile, depth)) {
							return true;
						}
						return false;
					case DOUBLE:
					case FLOAT:
						if (leftOperand.asDouble(session, originTile, depth) < rightOperand.asDouble(session, originTile, depth)) {
							return true;
						}
						return false;
					// Strings are ordered by String.compareTo, which compares char by char:
					// "apple" < "banana" and "Z" < "a". A null left operand with a non-null right
					// operand is true.
					default:
						final String lstr = leftOperand.asString(session, originTile, depth);
						final String rstr = rightOperand.asString(session, originTile, depth);
						if (lstr == null && rstr != null) {
							return true;
						}
						// null sorts before any non-null string
						if (lstr != null && rstr != null && lstr.compareTo(rstr) < 0) {
							return true;
						}
						return false;
				}
			case GREATER_THAN:
				switch (leftOperand.getType()) {
					case LONG:
					case INTEGER:
						if (leftOperand.asLong(session, originTile, depth) > rightOperand.asLong(session, originTile, depth)) {
							return true;
						}
						return false;
					case DOUBLE:
					case FLOAT:
						if (leftOperand.asDouble(session, originTile, depth) > rightOperand.asDouble(session, originTile, depth)) {
							return true;
						}
						return false;
					// Mirror of LESS_THAN: a non-null left operand over a null right operand is
					// true, because null sorts first. A null left operand returns false before
					// compareTo is reached.
					default:
						final String lstr = leftOperand.asString(session, originTile, depth);
						final String rstr = rightOperand.asString(session, originTile, depth);
						if (lstr != null && rstr == null) {
							return true;
						}
						// rstr is non-null here, because the null-right case has already returned,
						// so compareTo always receives a real string.
						if (lstr != null && lstr.compareTo(rstr) > 0) {
							return true;
						}
						return false;
				}
			case LESS_THAN_OR_EQUAL:
				switch (leftOperand.getType()) {
					case LONG:
					case INTEGER:
						if (leftOperand.asLong(session, originTile, depth) <= rightOperand.asLong(session, originTile, depth)) {
							return true;
						}
						return false;
					case DOUBLE:
					case FLOAT:
						if (leftOperand.asDouble(session, originTile, depth) <= rightOperand.asDouble(session, originTile, depth)) {
							return true;
						}
						return false;
					// A null left operand counts as below any non-null right operand, as in
					// LESS_THAN. "abc" <= "abd" is true because 'c' < 'd'.
					default:
						final String lstr = leftOperand.asString(session, originTile, depth);
						final String rstr = rightOperand.asString(session, originTile, depth);
						if (lstr == null && rstr != null) {
							return true;
						}
						if (lstr != null && rstr != null && lstr.compareTo(rstr) <= 0) {
							return true;
						}
						return false;
				}
			case GREATER_THAN_OR_EQUAL:
				switch (leftOperand.getType()) {
					case LONG:
					case INTEGER:
						if (leftOperand.asLong(session, originTile, depth) >= rightOperand.asLong(session, originTile, depth)) {
							return true;
						}
						return false;
					case DOUBLE:
					case FLOAT:
						if (leftOperand.asDouble(session, originTile, depth) >= rightOperand.asDouble(session, originTile, depth)) {
							return true;
						}
						return false;
					// A non-null left operand over a null right operand is true. With both sides
					// non-null, "b" >= "b" holds because compareTo returns 0.
					default:
						final String lstr = leftOperand.asString(session, originTile, depth);
						final String rstr = rightOperand.asString(session, originTile, depth);
						if (lstr != null && rstr == null) {
							return true;
						}
						if (lstr != null && lstr.compareTo(rstr) >= 0) {
							return true;
						}
						return false;
				}
			default:
				// Unreachable while every ComparisonOperator constant has a case above.
				throw new UnsupportedOperationException("Unknown leaf operator: " + operator);
		}
	}

	@Override
	public String toString() {
		// Renders as left, symbol and right separated by three spaces, e.g. "hp   >=   10" for
		// operands that print as "hp" and "10".
		return leftOperand + "   " + operator.getSymbol() + "   " + rightOperand;
	}

}
