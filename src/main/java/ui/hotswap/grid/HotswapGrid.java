/*
 * Paged 4x4 grid of the player's bag stacks that pass an equip-slot filter. reload fills matches
 * with the bag indices of accepted stacks, and every cell widget resolves its own bag index from
 * getPage, getPageSize and getPageItems, so changing page or matches needs only refreshSlots to
 * restyle borders and the selection highlight. The arrows step the page and keep the page label in
 * sync. setVisible registers or unregisters all widget lists with the MenuManager, and the
 * selector's chosen index decides which cell is highlighted.
 */
package ui.hotswap.grid;

import app.game.session.GameSession2;
import app.geometry.Rect;
import app.hud.config.Entity;
import app.hud.config.ItemMenuLib;
import app.hud.config.MenuGraphic;
import app.item.ItemInstance;
import app.services.GameServices;
import app.state.CameraController;
import app.state.ItemDiscovery;
import app.state.ItemState;
import app.state.MenuManager;
import app.state.PlayerSave;
import app.text.font.TextRegion;
import app.ui.menu.BorderStyle;
import app.ui.menu.IconButton;
import app.ui.menu.MenuBorder;
import app.ui.menu.Visibility;
import app.ui.menu.page.PageLabel;
import game.item.equip.EquipSlot;
import game.item.stack.ItemStack;
import game.item.stack.StackContainer;
import ui.hotswap.popup.ItemSwapSelector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HotswapGrid implements Visibility {

	private static final TextRegion menuStyle = TextRegion.MENU;

	private boolean visible;

	private int page = 0;

	private final MenuManager window;
	private final PlayerSave playerSave;
	private final ItemDiscovery discovery;
	private final EquipSlot filter;
	private final ItemSwapSelector selector;
	/**
	 * Fixed at 16 in the constructor, matching the 4x4 cells built there and walked again in
	 * refreshSlots.
	 */
	private final int perPage;

	/**
	 * Bag indices of accepted stacks, in bag order; shared by reference with every cell through
	 * getPageItems.
	 */
	private final List<Integer> matches;
	private final PageLabel pageLabel;
	private final IconButton prevArrow;
	private final IconButton nextArrow;
	private final List<GridItemCell> cells;
	private final List<IconButton> cellFrames;
	private final List<MenuBorder> cellButtons;
	private final List<GridItemSlot> cellLabels;
	private final List<GridSlotButton> counters;
	private final List<Entity> controls;

	public HotswapGrid(
		ItemSwapSelector selector,
		MenuManager window,
		CameraController camera,
		PlayerSave playerSave,
		ItemState items,
		ItemDiscovery discovery,
		GameServices services,
		Rect mainBounds,
		EquipSlot filter) {

		this.window = window;
		this.playerSave = playerSave;
		this.discovery = discovery;
		this.filter = filter;
		this.selector = selector;
		this.perPage = 16;
		this.matches = new ArrayList<>();
		Rect pageMenu;
		float pageButton;
		// The first split part (0.075) holds the page bar; the other, shrunk vertically to 0.9 and
		// corrected for the camera aspect ratio, holds the cells.
		Rect top = mainBounds.splitY(0.075f, true);
		Rect middle = mainBounds.splitY(0.075f, false)
			.scaleAboutCenterAndRelease(1f, 0.9f)
			.scaleWidthToHeightOverAndRelease(camera.getAspectRatio());
		pageMenu = top.scaleAboutCenter(0.5f, 1f).translateAndRelease(0, 0.03f);
		// Arrow width comes from the page bar via scaleWidthToHeightOver; each arrow takes that
		// width at one end and the label is shifted and shrunk to sit between them.
		pageButton = top.scaleWidthToHeightOver(camera.getAspectRatio()).getWidth();
		pageLabel = new PageLabel(pageMenu.translate(pageButton, 0).shrink(pageButton * 2, 0), 10f);
		Rect pageLeft = Rect.of(
			pageMenu.getMin().getX(),
			pageMenu.getMin().getY(),
			pageMenu.getMin().getX() + pageButton,
			pageMenu.getMax().getY());
		Rect pageRight = Rect.of(
			pageMenu.getMax().getX() - pageButton,
			pageMenu.getMin().getY(),
			pageMenu.getMax().getX(),
			pageMenu.getMax().getY());

		// The arrows grey out through hasPrevPage and hasNextPage, and previousPage and nextPage
		// check them again before moving.
		prevArrow = new IconButton(pageLeft, MenuGraphic.ARROW_LEFT, MenuGraphic.INVENTORY_ARROW_BG) {
			@Override
			protected void onActivate(GameSession2<?> entity, float mx, float my) {
				previousPage();
			}

			@Override
			public boolean isEnabled() {
				return hasPrevPage();
			}
		};
		nextArrow = new IconButton(pageRight, MenuGraphic.ARROW_RIGHT, MenuGraphic.INVENTORY_ARROW_BG) {

			@Override
			protected void onActivate(GameSession2<?> entity, float mx, float my) {
				nextPage();
			}

			@Override
			public boolean isEnabled() {
				return hasNextPage();
			}
		};
		List<GridItemCell> cellsTmp = new ArrayList<>();
		List<IconButton> frameTmp = new ArrayList<>();
		List<MenuBorder> cellButtonTmp = new ArrayList<>();
		List<GridItemSlot> cellLabelsTmp = new ArrayList<>();
		List<GridSlotButton> counterTmp = new ArrayList<>();
		// Running cell number 0..15 in row-major order; it is the index each cell widget uses in
		// the page mapping, and refreshSlots walks the cells in the same order.
		int slot = 0;
		float p = 0.75f;
		for (int y = 0; y < 4; y++) {
			for (int x = 0; x < 4; x++) {
				Rect cellMenu = middle.cellAt(x, y, 4, 4);
				Rect slotMenu = cellMenu.scaleAboutCenter(p, p);

				Rect buttonMenu = cellMenu.scaleAboutCenter(p, p);
				// The count label takes one ninth of the item area: column 0, row 2 of a 3x3
				// split.
				Rect counterMenu = buttonMenu.cellAt(0, 2, 3, 3);
				GridItemCell itemFrame = new GridItemCell(
					this,
					this.selector,
					this.window,
					camera,
					playerSave,
					items,
					discovery,
					services,
					slot,
					slotMenu,
					false);
				cellsTmp.add(itemFrame);
				// This frame always reports itself click-through. refreshSlots uses it only for the
				// setActive highlight.
				IconButton btn = new IconButton(cellMenu, MenuGraphic.GEAR_SLOT_SELECTED_SLOT_FRAME, null) {

					@Override
					protected void onActivate(GameSession2<?> entity2, float mx, float my) {

					}

					@Override
					public boolean isRemoved() {
						return true;
					}
				};
				frameTmp.add(btn);
				// Dragging over the border is passed on as a click on the cell's item widget;
				// canInteract returns false for the border itself.
				MenuBorder buttons = new MenuBorder(window, camera, cellMenu, null, BorderStyle.DEFAULT) {
					@Override
					protected void onDragged(GameSession2<?> entity, float mx, float my) {
						itemFrame.click(entity, mx, my);
					}

					@Override
					protected boolean canInteract() {
						return false;
					}
				};
				cellButtonTmp.add(buttons);
				cellLabelsTmp.add(new GridItemSlot(this, playerSave, buttonMenu, items, discovery, slot));
				counterTmp.add(new GridSlotButton(this, counterMenu, playerSave, menuStyle, slot));
				slot++;
			}
		}
		List<Entity> controlsTmp = new ArrayList<>();
		controlsTmp.add(prevArrow);
		controlsTmp.add(nextArrow);
		controlsTmp.add(pageLabel);
		this.cells = Collections.unmodifiableList(cellsTmp);
		this.cellFrames = Collections.unmodifiableList(frameTmp);
		this.cellButtons = Collections.unmodifiableList(cellButtonTmp);
		this.cellLabels = Collections.unmodifiableList(cellLabelsTmp);
		this.counters = Collections.unmodifiableList(counterTmp);
		this.controls = Collections.unmodifiableList(controlsTmp);
	}

	protected void previousPage() {
		if (hasPrevPage()) {
			page--;
			updatePageLabel();
			refreshSlots();
		}
	}

	public int getPage() {
		return page;
	}

	public List<Integer> getPageItems() {
		return this.matches;
	}

	public int getPageSize() {
		return this.perPage;
	}

	protected void nextPage() {
		if (hasNextPage()) {
			page++;
			updatePageLabel();
			refreshSlots();
		}
	}

	protected boolean hasPrevPage() {
		return page > 0;
	}

	protected boolean hasNextPage() {
		// Another page exists when matches exceed what the pages up to this one hold: 33 matches
		// on page 0 gives 33 > 16, true; on page 2 gives 33 > 48, false.
		return this.matches.size() > (page + 1) * this.perPage;
	}

	/**
	 * Rebuilds the match list from scratch over every stack up to the bag's stack count, testing
	 * each stack's definition group against the filter, then updates the label and cells. The
	 * current page is kept, so callers that need the first page reset it first, as setVisible
	 * does.
	 */
	public void reload() {
		matches.clear();
		StackContainer bag = this.playerSave.getPlayerEntity().getAnimator().getStacks();
		int l = bag.getStackCount();
		for (int i = 0; i < l; i++) {
			ItemStack s = bag.getStack(i);
			if (this.filter.accepts(s.getDefinition().getGroup())) {
				matches.add(i);
			}
		}
		updatePageLabel();
		refreshSlots();
	}

	protected void updatePageLabel() {
		int itemCount = this.matches.size();
		this.pageLabel.setPage(
			page,
			itemCount / this.perPage + (itemCount % this.perPage == 0 ? 0 : 1));
	}

	@Override
	public boolean isVisible() {
		return this.visible;
	}

	/**
	 * Restyles the 16 cells of the current page. A cell whose bag index is in range and holds a
	 * stack gets an unknown or rarity border and is highlighted when its index equals the
	 * selector's; every other case, including cells past the matches or indices beyond capacity or
	 * stack count, gets the common border and no highlight.
	 */
	public void refreshSlots() {

		List<Integer> matches = getPageItems();
		int mlen = matches.size();
		int me = getPage() * getPageSize();
		StackContainer bag = this.playerSave.getPlayerEntity().getAnimator().getStacks();
		int bagCapacity = bag.getCapacity();
		int bagSize = this.playerSave.getPlayerEntity().getAnimator().getStacks().getStackCount();
		int selectedIndex = this.selector.getSelectedIndex();
		ItemStack stack;
		boolean selected;
		ItemInstance itemTop;
		MenuBorder eq;
		IconButton lft;
		int llen = this.cellButtons.size();
		int slot = 0;
		for (int y = 0; y < 4; y++) {
			for (int x = 0; x < 4; x++) {
				if (slot >= llen) {
					break;
				}
				eq = this.cellButtons.get(slot);
				lft = this.cellFrames.get(slot);
				int o = me + slot;
				slot++;
				if (o < mlen) {
					int iidx = matches.get(o).intValue();

					if (iidx >= 0 && iidx < bagCapacity && iidx < bagSize) {
						// Get the stack from the bag at this index
						stack = this.playerSave.getPlayerEntity().getAnimator().getStacks().getStack(iidx);

						// Empty slot, show the common border
						if (stack == null || stack.isEmpty()) {
							eq.setEnabled(true);
							eq.getCloseHandle().setWidget(MenuGraphic.COMMON_BORDER_CENTER);
						} else {
							eq.setEnabled(true);
							selected = iidx == selectedIndex;
							lft.setActive(selected);
							// Discovery is checked on the top item of the stack, while rarity
							// comes from the stack's definition.
							itemTop = stack.peek();
							// Load unknown image if we don't know about this
							if (!discovery.isKnownItem(itemTop)) {
								eq.getCloseHandle().setWidget(MenuGraphic.UNKNOWN_BORDER_CENTER);
							} else {
								MenuGraphic b = ItemMenuLib.getRarityBorderCenter(stack.getDefinition().getRarity());
								eq.getCloseHandle().setWidget(b);
							}
							// Skips the shared setActive(false) below so the highlight just set
							// survives.
							continue;
						}
					} else {
						// Index outside the bag, show the common border
						eq.setEnabled(true);
						eq.getCloseHandle().setWidget(MenuGraphic.COMMON_BORDER_CENTER);
					}
				} else {
					// No match for this cell, show the common border
					eq.setEnabled(true);
					eq.getCloseHandle().setWidget(MenuGraphic.COMMON_BORDER_CENTER);
				}
				lft.setActive(false);
			}
		}
	}

	@Override
	public void setVisible(boolean visible) {
		// Page reset and reload run on every call, even when visibility does not change, so each
		// show or hide starts from page 0 with a fresh match list.
		this.page = 0;
		reload();

		if (this.visible == visible) {
			return;
		}
		this.visible = visible;
		if (visible) {
			for (int i = 0, l = this.cellButtons.size(); i < l; i++) {
				this.cellButtons.get(i).setVisible(true);
			}
			// Frames are added before cells, counters and labels, and removal runs in the reverse
			// order.
			this.window.addMenus(this.cellFrames);
			this.window.addMenus(this.cells);
			this.window.addMenus(this.counters);
			this.window.addMenus(this.cellLabels);
			this.window.addMenus(this.controls);

			refreshSlots();
		} else {
			this.window.removeMenus(this.controls);
			this.window.removeMenus(this.cellLabels);
			this.window.removeMenus(this.counters);
			this.window.removeMenus(this.cells);
			this.window.removeMenus(this.cellFrames);
			for (int i = 0, l = this.cellButtons.size(); i < l; i++) {
				this.cellButtons.get(i).setVisible(false);
			}
		}
		for (int i = 0; i < cells.size(); i++) {
			this.cells.get(i).setVisible2(visible);
		}
		this.nextArrow.setVisible2(visible);
		this.prevArrow.setVisible2(visible);
	}

}
