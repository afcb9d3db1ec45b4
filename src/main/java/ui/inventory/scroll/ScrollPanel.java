/*
 * Provides an abstract scrolling text list: subclasses supply the item count and the text for each
 * item index. The panel keeps a fixed set of rows that show a window of items starting at
 * scrollOffset. The arrow buttons and the scrollbar change scrollOffset through scrollUp or
 * setScrollOffset's clamp, then call refreshRows. refreshRows re-activates the controls, moves the
 * scrollbar position and pulls fresh text into every row. Visibility changes add or remove the
 * child widgets with the host.
 */
package ui.inventory.scroll;

import app.game.session.GameSession2;
import app.geometry.Rect;
import app.hud.config.Entity;
import app.hud.config.HorizontalAlignment;
import app.hud.config.MenuGraphic;
import app.hud.config.VerticalAlignment;
import app.render.color.Color;
import app.state.CameraController;
import app.state.MenuManager;
import app.text.font.TextRegion;
import app.ui.menu.IconButton;
import app.ui.menu.MenuBorder;
import app.ui.menu.Scrollbar;
import app.ui.menu.TextButton;
import app.ui.menu.Visibility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// Scrollable list of text rows with up/down arrow buttons and a scrollbar.
public abstract class ScrollPanel implements Visibility {

	// - - - E N T I T Y   V I S I B I L I T Y - - -

	private boolean visible;
	@Override public boolean isVisible() { return visible; }
	@Override public void setVisible(boolean isVisible) {
		if (visible == isVisible) {
			// Don't re-set visibility if it remains the same.
			return;
		}

		this.visible = isVisible;

		if(isVisible) {
			for (Entity thisChild : children) {
				thisChild.setVisible2(true);
			}
			host.addMenus(children);

			// The scroll controls are active only when there are more items than rows; for
			// example, 3 items in 4 rows leaves them inactive.
			boolean isIconsEnabled = getItemCount() > getVisibleRowCount();
			scrollBar.setActive(isIconsEnabled);
			scrollUpButton.setActive(isIconsEnabled);
			scrollDownButton.setActive(isIconsEnabled);
		}
		else {
			scrollBar.setActive(false);
			scrollUpButton.setActive(false);
			scrollDownButton.setActive(false);
			host.removeMenus(children);
		}
	}


	// - - - H O S T   P A N E L - - -


	private final MenuManager host;
	protected abstract int getItemCount();


	// - - - S C R O L L I N G - - -


	private int scrollOffset;
	public int getScrollOffset() { return scrollOffset; }

	private final int visibleRows;
	/**
	 * Rows ask for scrollOffset plus their row index, so with fewer items than rows this is called
	 * with indices at or past getItemCount and must handle them.
	 */
	public abstract String getRowText(int lineIndex);
	public int getVisibleRowCount() { return visibleRows; }

	public void scrollUp() {
		// Clamps only at zero; scrolling down relies on setScrollOffset for the upper bound
		// instead.
		scrollOffset = Math.max(scrollOffset - 1, 0);
		refreshRows();
	}
	public void scrollDown() {
		setScrollOffset(scrollOffset + 1);
		refreshRows();
	}
	public void refreshRows() {
		int itemCount = getItemCount();
		if (itemCount > getVisibleRowCount()) {
			// Passing visible keeps the controls inactive while the panel is hidden, even when
			// there is enough content to scroll.
			scrollBar.setActive(visible);
			scrollUpButton.setActive(visible);
			scrollDownButton.setActive(visible);
		}
		else {
			scrollBar.setActive(false);
			scrollUpButton.setActive(false);
			scrollDownButton.setActive(false);
		}
		if (itemCount <= getVisibleRowCount()) {
			scrollBar.scrollTo(null, 0, false);
		}
		else {
			// Maps the offset to a fraction of the scrollable range; for example, 10 items in 4
			// rows gives a range of 6, so offset 3 puts the scrollbar at 0.5.
			float percentage = this.scrollOffset / ((float)itemCount - getVisibleRowCount());
			this.scrollBar.scrollTo(null, percentage, false);
		}
		for(ScrollRow element : rows) {
			element.updateText();
		}
	}
	public void setScrollOffset(int scrollOffset) {
		// The upper clamp runs first, then the lower one. With 3 items and 4 rows the upper bound
		// is -1, and the second check lifts the result to 0. With 10 items and 4 rows, any value
		// above 6 becomes 6.
		if(scrollOffset > getItemCount() - getVisibleRowCount()) {
			scrollOffset = getItemCount() - getVisibleRowCount();
		}
		if(scrollOffset < 0) {
			scrollOffset = 0;
		}
		this.scrollOffset = scrollOffset;
	}

	// - - - I N T E R N A L   E N T I T Y   W I D G E T S - - -


	private final IconButton scrollUpButton;
	private final IconButton scrollDownButton;
	private final Scrollbar scrollBar;

	private final List<ScrollRow> rows;
	private final List<Entity> children;

	public ScrollPanel(
			MenuManager host,
			CameraController<?> camera,
			Rect log,
			int visibleRowCount,
			float fontSize,
			boolean showTitle
	) {
		this.host = host;
		this.visibleRows = visibleRowCount;

		List<Entity> children = new ArrayList<Entity>();

		float aspectRatio = camera.getAspectRatio();
		Rect logScrollbarBounds = log.splitX(0.9f, false);
		Rect rawUp = logScrollbarBounds.scaleHeight(aspectRatio).scaleAboutCenter(0.5f, 0.5f);
		// Places the up arrow's top-right corner one arrow height below the top of the scrollbar
		// strip, then moves its left edge to the strip's left edge.
		Rect up = rawUp.anchorMaxAt(
			logScrollbarBounds.getMax().getX(),
			logScrollbarBounds.getMax().getY() - rawUp.getHeight()
		);
		up = up.anchorMinAt(logScrollbarBounds.getMin().getX(), up.getMin().getY());
		Rect rawDown = logScrollbarBounds.scaleHeight(aspectRatio).scaleAboutCenter(0.5f, 0.5f);
		// The down arrow is raised one arrow height above the strip's bottom. The scrollbar then
		// fills the gap between the top of the down arrow and the bottom of the up arrow.
		Rect down = rawDown.anchorMinAt(
			logScrollbarBounds.getMin().getX(),
			logScrollbarBounds.getMin().getY() + up.getHeight()
		);
		Rect scrollBarBounds = Rect.of(
			down.getMin().getX(), down.getMax().getY(),
			up.getMax().getX(), up.getMin().getY()
		);
		this.scrollBar = new Scrollbar(host, camera, scrollBarBounds) {
			@Override
			public void onScrolled(GameSession2<?> session, float percentage) {
				int invisibleRows = ScrollPanel.this.getItemCount() - ScrollPanel.this.getVisibleRowCount();
		        // The cast truncates toward zero, so with 6 hidden rows a percentage of 0.99 gives
		        // offset 5 and only 1.0 reaches offset 6. A zero or negative hidden count is
		        // clamped to offset 0 by setScrollOffset.
		        int rowIncrease = (int)(invisibleRows * percentage);
		        ScrollPanel.this.setScrollOffset(rowIncrease);
		        ScrollPanel.this.refreshRows();
			}
		};

		this.scrollUpButton = new IconButton(up, app.hud.config.MenuGraphic.SCROLL_BAR_ARROW_UP, MenuGraphic.STAT_TAB_ARROW_BG) {
			@Override protected void onActivate(
					GameSession2<?> session,
					float activateX,
					float activateY
			) {
				ScrollPanel.this.scrollUp();
			}
		};
		this.scrollDownButton = new IconButton(down, app.hud.config.MenuGraphic.SCROLL_BAR_ARROW_DOWN, MenuGraphic.STAT_TAB_ARROW_BG) {
			@Override protected void onActivate(
					GameSession2<?> session,
					float activateX,
					float activateY
			) {
				ScrollPanel.this.scrollDown();
			}
		};
		children.add(scrollUpButton);
		children.add(scrollDownButton);

		Rect scrollContentBounds = log.splitX(0.05f, false).scaleAboutCenter(0.9f, 0.8f);
		scrollContentBounds.retain();
		this.rows = new ArrayList<ScrollRow>();
		// Row i gets the i-th of visibleRowCount slices of the content area along y, and it shows
		// item scrollOffset + i.
		for(int rowIndex = 0; rowIndex < visibleRowCount; rowIndex += 1) {
			ScrollRow thisRow = new ScrollRow(camera, host, this, scrollContentBounds.sliceY(rowIndex, visibleRowCount), rowIndex, fontSize);
			rows.add(thisRow);
			children.add(thisRow);
		}
		scrollContentBounds.release();
		// The optional title and its action border go into children, so they show and hide
		// together with the rows and arrows.
		if(showTitle) {
			Rect title = log.splitY(0.1f, true).scaleAboutCenter(0.5f, 0.8f);
			children.add(new TextButton("Log", Color.WHITE, HorizontalAlignment.CENTER, VerticalAlignment.CENTER, TextRegion.HEADING, 10, title, null, null, null));
			children.addAll(MenuBorder.createActionBorder(camera, title, MenuGraphic.UNKNOWN_BORDER_CENTER));
		}
		this.children = Collections.unmodifiableList(children);
	}
}
