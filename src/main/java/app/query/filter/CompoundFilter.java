/*
 * Joins two child filters with AND or OR into one filter node. matches evaluates the children in
 * order against the same session, tile and depth, and the operator decides whether the right child
 * is evaluated at all.
 */
package app.query.filter;

import app.game.session.GameSession2;
import app.geometry.Tile;
import app.placement.condition.TreeNodeType;
import app.query.filter.expr.AbstractFilter;
import app.query.filter.expr.Filter;
import b.b.a.t.config.ConfigKey;

public class CompoundFilter extends AbstractFilter<ConfigKey> {
	private final Filter<?>			leftOperand;
	private final CompoundOperator	operator;
	private final Filter<?>			rightOperand;

	public CompoundFilter(final String filterId, final Filter<?> leftOperand, final CompoundOperator operator,
	final Filter<?> rightOperand) {
		super(filterId, TreeNodeType.COMPOUND.getLabel());
		this.leftOperand = leftOperand;
		// A null operator falls back to AND.
		this.operator = operator != null ? operator : CompoundOperator.AND;
		this.rightOperand = rightOperand;
	}

	@Override
	public boolean matches(final GameSession2<?> session, final Tile originTile, final long depth) {
		switch (operator) {
			case AND:
				// Short-circuits: when the left child fails, the right child is never evaluated
				// and the result is false.
				if (!leftOperand.matches(session, originTile, depth) || !rightOperand.matches(session, originTile, depth)) {
					return false;
				}
				return true;
			case OR:
				// Short-circuits: when the left child holds, the right child is never evaluated
				// and the result is true.
				if (leftOperand.matches(session, originTile, depth) || rightOperand.matches(session, originTile, depth)) {
					return true;
				}
				return false;
			default:
				// Unreachable while AND and OR are the only CompoundOperator constants.
				throw new UnsupportedOperationException("Unknown type of CompoundOperator " + operator);
		}
	}
}
