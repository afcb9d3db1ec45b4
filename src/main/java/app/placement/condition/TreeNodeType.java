/*
 * Two condition-tree node kinds, each with a lowercase text label.
 */
package app.placement.condition;

public enum TreeNodeType {
	LEAF("leaf"), COMPOUND("compound");
	private final String label;
	TreeNodeType(String label) { this.label = label; }
	public String getLabel() { return label; }
}
