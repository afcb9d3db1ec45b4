/*
 * Defines the four inventory tabs, each with a label, a sort order and two colours. It also keeps
 * a read-only list of the tabs sorted by order, which the inventory panel uses to lay out its tab
 * buttons left to right.
 */
package ui.inventory;

import app.render.color.Color;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public enum InventoryTab {
	INVENTORY("Gear", 1, Color.WHITE, Color.RED),
	STATS("Stats", 2, Color.WHITE, Color.RED),
	LOG("Log", 3, Color.WHITE, Color.RED),
	COSMETICS("Skins", 4, Color.WHITE, Color.RED);	
	
	private final String label;
	private final int order;
	private final Color iconColor;
	private final Color backgroundColor;
	private static final List<InventoryTab> sortedTabs;
	static {
		// Static initializers in an enum run after all constants are built, so values() is
		// complete here. Collections.sort is stable, so tabs with equal order would keep
		// declaration order.
		List<InventoryTab> collection = new ArrayList<InventoryTab>(Arrays.asList(values()));
		Collections.sort(collection, new Comparator<InventoryTab>() {
			@Override public int compare(InventoryTab o1, InventoryTab o2) {
				return Integer.compare(o1.getOrder(), o2.getOrder());
			}
		});
		sortedTabs = Collections.unmodifiableList(collection);
	}
	
	private InventoryTab(String label, int order, Color iconColor, Color backgroundColor) {
		this.label = label;
		this.order = order;
		this.iconColor = iconColor;
		this.backgroundColor = backgroundColor;
	}
	public Color getIconColor() {
		return iconColor;
	}
	public String getLabel() {
		return label;
	}
	public Color getBackgroundColor() {
		return backgroundColor;
	}
	public int getOrder() {
		return order;
	}
	public static List<InventoryTab> getSortedTabs() {
		return sortedTabs;
	}
}
