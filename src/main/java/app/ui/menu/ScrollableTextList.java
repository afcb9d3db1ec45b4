package app.ui.menu;

import app.game.session.GameSession2;
import app.geometry.Rect;
import app.hud.config.Entity;
import app.hud.config.HorizontalAlignment;
import app.hud.config.MenuGraphic;
import app.hud.config.VerticalAlignment;
import app.render.color.Color;
import app.state.CameraController;
import app.state.MenuManager;
import app.text.font.FontMetrics;
import app.text.font.TextRegion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * ScrollableTextList is a scrollable panel of text lines with arrow buttons
 * and a scroll bar for navigating the entries.
 */
public class ScrollableTextList implements Visibility {

	/** The visibility of this menu */
	private boolean visible;

	/** Currently loaded text entries */
	private final List<String> items = new ArrayList<>();

	/** Scrolled distance in rows */
	private int scrollOffset = 0;

	/** Menu stage that the items appear into */
	private final MenuManager stage;

	/** Font used by the menu */
	private final FontMetrics font;

	/** Scale of the text */
	private final float scale;

	/** Wrapping threshold (in normalized coordinates) */
	private final float wrapWidth;

	/** Number of visible rows */
	private final int visibleRows;

	/** Scroll bar of the menu */
	private final Scrollbar scrollBar;

	/** Scroll up button */
	private IconButton upArrow;

	/** Scroll down button */
	private IconButton downArrow;

	/** Pre-constructed menu elements that appear in the container */
	private List<Entity> widgets;

	/** Rendered labels for each row of entries */
	private final List<ConfigurableWidget> rowLabels;

	/**
	 * Creates a new text list instance
	 *
	 * @param manager The menu stage that the list menu elements appear into
	 * @param scene Camera controller that the text appears in
	 * @param bounds The outer rectangle that contains all menu components
	 * @param textStyle Text generator graphic style
	 * @param textScale The scale of the generator text in normalized units
	 *           (relative to 1 unit = screen height)
	 * @param createBackground If true, a background is created in the menu
	 */
	public ScrollableTextList(MenuManager manager, CameraController<?> scene, Rect bounds, TextRegion textStyle, float textScale, boolean createBackground) {
		// The background uses the whole bounds, while the entries and the scroll bar column take
		// the two parts of the 0.9 split below.
		stage = manager;

		float aspectRatio = scene.getAspectRatio();

		Rect bkgBounds = bounds.copy();

		Rect scrollbarBounds = bounds.splitX(0.9f, false);
		// The entries area is shrunk to 90% in both axes about its center, leaving a margin around
		// the text rows.
		Rect entriesBounds = bounds.splitX(0.9f, true).scaleAboutCenter(0.9f, 0.9f);

		// Each arrow button takes the scroll bar column with its height multiplied by the aspect
		// ratio, then halved in both axes about its center.
		Rect upBtnArea = scrollbarBounds.scaleHeight(aspectRatio).scaleAboutCenter(0.5f, 0.5f);
		Rect upBtnTop = upBtnArea.anchorMaxAt(scrollbarBounds.getMax().getX(), scrollbarBounds.getMax().getY() - upBtnArea.getHeight());

		// The up button's top edge sits one button height below the column top, and its left edge
		// is moved to the column's left edge.
		Rect upBtnBounds = upBtnTop.anchorMinAt(scrollbarBounds.getMin().getX(), upBtnTop.getMin().getY());

		Rect downBtnBounds = scrollbarBounds.scaleHeight(aspectRatio).scaleAboutCenter(0.5f, 0.5f)
			.anchorMinAt(scrollbarBounds.getMin().getX(), scrollbarBounds.getMin().getY() + upBtnBounds.getHeight());

		// The scroll bar fills the space between the two arrow buttons
		Rect sbBounds = Rect.of(
			downBtnBounds.getMin().getX(), downBtnBounds.getMax().getY(),
			upBtnBounds.getMax().getX(), upBtnBounds.getMin().getY()
		);

		font = manager.getFont(textStyle);
		this.scale = textScale;
		this.wrapWidth = entriesBounds.getWidth();
		// One row takes the line height plus the ascent of 'A'. For example, 0.03 + 0.02 gives an
		// advance of 0.05.
		float advance = font.measureLineHeight(textScale) + font.measureAscent('A', textScale);

		// Truncated, so a partial row is dropped: a 0.42 high area with a 0.05 advance gives 8
		// rows. An area shorter than one advance gives 0 rows and no labels.
		visibleRows = (int) (entriesBounds.getHeight() / advance);
		scrollBar = new Scrollbar(manager, scene, sbBounds) {
			@Override
			public void onScrolled(GameSession2<?> core, float progress) {
				// Refresh the remaining items once moved
				ScrollableTextList.this.scrollTo(progress);
			}
		};

		MenuGraphic arrow, background;
		arrow = MenuGraphic.SCROLL_BAR_ARROW_UP;
		background = MenuGraphic.STAT_TAB_ARROW_BG;

		upArrow = new IconButton(upBtnBounds, arrow, background) {
			@Override
			protected void onActivate(GameSession2<?> core, float x, float y) {
				scrollUp();
			}
		};

		arrow = MenuGraphic.SCROLL_BAR_ARROW_DOWN;
		background = MenuGraphic.STAT_TAB_ARROW_BG;

		downArrow = new IconButton(downBtnBounds, arrow, background) {
			@Override
			protected void onActivate(GameSession2<?> core, float x, float y) {
				scrollDown();
			}
		};


		List<Entity> menuElements = new ArrayList<>();
		List<ConfigurableWidget> rowNames = new ArrayList<>();

		// One label per visible row. Row labels get the same indexes in rowLabels that refresh()
		// uses.
		for (int a = 0; a < visibleRows; a++) {
			ConfigurableWidget label = new ConfigurableWidget(
				Color.WHITE,
				HorizontalAlignment.LEFT,
				VerticalAlignment.CENTER,
				textStyle, textScale,
				entriesBounds.sliceY(a, visibleRows), null
			);

			rowNames.add(label);
			menuElements.add(label);
		}

		// Add the arrow buttons
		menuElements.add(upArrow);
		menuElements.add(downArrow);

		if (createBackground) {
			List<Entity> background_entities = MenuBorder.createBorderInStyle(scene, bkgBounds,
				MenuGraphic.GENERIC_POPUP_MENU_BACKGROUND);

			menuElements.addAll(background_entities);
		}

		// Unmodifiable so that the same lists are always passed to addMenus and removeMenus.
		widgets = Collections.unmodifiableList(menuElements);
		rowLabels = Collections.unmodifiableList(rowNames);
	}

	/**
	 * Scrolls the list one item up
	 */
	public void scrollUp() {
		// Decrement scroll offset by 1
		scrollOffset = Math.max(scrollOffset - 1, 0);
		// The offset is clamped at 0, so the first row never starts before the first item.
		refresh();
	}

	/**
	 * @return Number of listed items
	 */
	public int itemCount() {
		return items.size();
	}

	/**
	 * Scrolls the list to a new position, with the amount varying
	 * according to the provided linear interpolation factor
	 *
	 * @param value 0 to scroll to the start, 1 to scroll
	 *           as far down as possible
	 */
	protected void scrollTo(float value) {
		// Compute scroll offset using interpolation
		float max = visibleRows;
		// Maps the [0,1] value onto the scrollable range with truncation. With 20 items and 8
		// rows, 0.5 gives offset 6, and 0.99 gives 11 rather than 12.
		float delta = itemCount() - max;

		this.scrollOffset = (int) (delta * value);
		refresh();
	}

	/**
	 * Scrolls the list one item down
	 */
	public void scrollDown() {
		// Increment scroll offset by 1, limited to (total number of items - number of visible items)
		scrollOffset = Math.min(scrollOffset + 1, itemCount() - visibleRows);
		// The upper bound keeps the last page full: with 20 items and 8 rows the offset stops at
		// 12, which shows items 12 to 19.
		refresh();
	}

	/**
	 * Updates the state of the scroll bar thumb and the text values rendered
	 * by the row text generators in the scrollable list.
	 */
	public void refresh() {
		int cnt = itemCount();
		// Arrows and scroll bar are enabled only when the items exceed the rows and the list is
		// visible.
		boolean more = cnt > visibleRows;

		if (more) {
			// Activate the interactivity controls according to the visibility
			scrollBar.setActive(visible);
			upArrow.setActive(visible);
			downArrow.setActive(visible);
		} else {
			// Deactivate all interactivity controls
			scrollBar.setActive(false);
			upArrow.setActive(false);
			downArrow.setActive(false);
		}

		// A list that fits its rows puts the thumb at the start.
		if (cnt <= visibleRows) {
			// Set no scroll value
			scrollBar.scrollTo(null, 0.0f, false);
		} else {
			// Scroll bar needs to be scrolled to a new position,
			// since the number of entries changed
			float max = cnt - visibleRows;
			// Inverse of scrollTo: offset 6 of a range of 12 gives 0.5. The call passes invoke
			// false, so onScrolled does not run and does not call back into scrollTo.
			float value = scrollOffset / max;

			scrollBar.scrollTo(null, value, false);
		}

		// Set the values in the row generators
		for (int a = 0; a < visibleRows; a++) {
			TextWidget widget = rowLabels.get(a);
			int index = scrollOffset + a;

			// Rows past the last item are shown blank.
			widget.setText(index < cnt ? items.get(index) : "");
		}
	}

	/**
	 * Resets the scroll value of the entry list
	 */
	public void resetScroll() {
		// Does not refresh. The new offset shows on the next refresh.
		scrollOffset = 0;
	}

	/**
	 * Sets the text entries displayed by the list. If any entry needs wrapping,
	 * further entries may be added to fit the text length.
	 *
	 * @param names New entry string values
	 */
	public void setItems(List<String> names) {
		// Clear all options
		items.clear();

		// Add all new items
		int count = names.size();
		// An item wider than wrapWidth becomes several rows, so itemCount() can exceed
		// names.size(). Nothing is redrawn here; refresh() or showing the list fills the rows.
		for (int a = 0; a < count; a++) {
			String item = names.get(a);
			float bounds = font.measureText(item, scale);
			if (bounds > wrapWidth) {
				// Wrapping is needed
				items.addAll(font.wrapText(item,
					scale, wrapWidth));
			} else {
				// No wrapping is needed
				items.add(item);
			}
		}
	}

	/**
	 * Checks if the elements of the list are visible
	 *
	 * @return True if the list is visible
	 */
	@Override
	public boolean isVisible() { return visible; }

	/**
	 * Sets the new visibility state of the menu elements
	 *
	 * @param Visible False to hide
	 */
	@Override
	public void setVisible(boolean Visible) {
		// Returning early on an unchanged state keeps the widgets from being added to or removed
		// from the stage twice.
		if (visible == Visible)
			return;

		visible = Visible;

		if (Visible) {
			// Set visible field for all elements
			int count = widgets.size();

			// Make all widgets visible
			for (int a = 0; a < count; a++) {
				widgets.get(a).setVisible2(true);
			}

			stage.addMenus(widgets);
			// The scroll bar is shown first. refresh() then hides it again if all items fit in the
			// visible rows.
			scrollBar.setActive(true);
			// Refresh to fill the entry values
			refresh();
		} else {
			// Make all widgets invisible
			scrollBar.setActive(false);
			stage.removeMenus(widgets);
		}
	}
}
