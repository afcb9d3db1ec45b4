/*
 * Builds and drives the bag screen. It shows a 6x6 grid of item slots paged over the player's
 * stack container, a paging row with usage and page labels and arrow buttons, level, life and mana
 * readouts, a back button, a GearMenu on the left half and an ItemPopupManager for the selected
 * item. The constructor computes every rectangle once and creates five per-slot pieces that share
 * a slot number from 0 to 35, then freezes the lists. setVisible registers or removes these with
 * the MenuManager and resets page, selection and filter. prevPage and nextPage move the page, then
 * call updatePaging and refreshSlots, which restyle each slot border from the stack at page*36
 * plus its slot number.
 */
package app.ui.bag;

import app.game.session.GameSession2;
import app.hud.config.Entity;
import app.hud.config.HorizontalAlignment;
import app.hud.config.ItemMenuLib;
import app.hud.config.MenuGraphic;
import app.hud.config.VerticalAlignment;
import app.hud.layout.HudLayout;
import app.item.Item;
import app.item.ItemInstance;
import app.item.slot.InventorySlotItem;
import app.item.slot.InventorySlotSelector;
import app.item.slot.InventorySlotWidget;
import app.item.slot.SlotCountOverlay;
import app.geometry.Rect;
import app.metrics.entry.CharacterStat;
import app.render.color.Color;
import app.state.CameraController;
import app.state.ItemDiscovery;
import app.state.ItemState;
import app.state.MenuManager;
import app.state.NpcCache;
import app.state.PlayerSave;
import app.text.font.TextRegion;
import app.ui.inventory.popup.ItemPopupManager;
import app.ui.menu.BorderStyle;
import app.ui.menu.ConfigurableWidget;
import app.ui.menu.IconButton;
import app.ui.menu.MenuBorder;
import app.ui.menu.Visibility;
import app.ui.menu.gear.GearMenu;
import app.ui.menu.page.PageLabel;
import app.ui.menu.page.UsageLabel;
import game.item.equip.EquipSlot;
import game.item.stack.ItemStack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class InventoryPanel  implements Visibility {
	/**
	 * GearMenu laid out on the left half; setVisible shows and hides it, and resetGrid forwards to
	 * its refreshSlots.
	 */
	private final GearMenu slotGrid;
	/**
	 * Equip slot the item popup works with; every setVisible call sets it to null, and
	 * setSelectedIndex sets it to NONE for non-equippable items.
	 */
	private EquipSlot filter;
	private final ItemPopupManager itemPanel;

	private final UsageLabel usageLabel;
	private final MenuBorder filterButtons;
	private final MenuBorder infoBar;
	private final PageLabel pageIndicator;
	private final IconButton leftArrow;
	private final IconButton rightArrow;
	private final ConfigurableWidget levelLabel;
	private final ConfigurableWidget lifeLabel;
	private final ConfigurableWidget manaLabel;
	private final IconButton healthIcon;
	private final IconButton manaIcon;
	/**
	 * One border per grid cell in row-major order; refreshSlots swaps its center graphic to show
	 * rarity, an empty slot or an unavailable slot.
	 */
	private final List<MenuBorder> slotBorders;

	/**
	 * The five per-slot lists are parallel: entry n of each was built for the same cell and
	 * received slot number n.
	 */
	private final List<InventorySlotItem> slotAreas;
	private final List<SlotCountOverlay> slotCounter;
	private final List<InventorySlotWidget> slotGridUi;
	/**
	 * Non-slot entities (back button, arrows, bar children, labels, icons), registered and removed
	 * as one group.
	 */
	private final List<Entity> widgets;
	private final List<InventorySlotSelector> slotSelectors;
	private final NpcCache npcCache;
	private final MenuManager menuManager;
	private final PlayerSave player;
	private final ItemState itemState;
	private final ItemDiscovery itemDiscovery;
	/**
	 * Fixed at 36 to match the 6x6 grid built in the constructor.
	 */
	private final int pageSize;
	private int page = 0;
	private boolean visible;
	/**
	 * Index into the player's stack container, with -1 meaning no selection; getSelectedItem
	 * returns null for any out-of-range value.
	 */
	private int selectedIndex;

	public InventoryPanel(final GameSession2<?> session,
						  final MenuManager menuManager,
						  final CameraController camera,
						  final NpcCache npcCache,
						  final PlayerSave playerLook,
						  final ItemState itemState,
						  final ItemDiscovery itemDiscovery,
						  final Rect region,
						  final Rect worldSection) {
		this.npcCache = npcCache;
		this.menuManager = menuManager;
		this.player = playerLook;
		this.itemState = itemState;
		this.itemDiscovery = itemDiscovery;
		this.pageSize = 36;

		final var slotBorders = new ArrayList<MenuBorder>();
		final var slotGridUi = new ArrayList<InventorySlotWidget>();
		final var slotAreasMut = new ArrayList<InventorySlotItem>();
		final var slotCounterMut = new ArrayList<SlotCountOverlay>();
		final var slotSelectorsMut = new ArrayList<InventorySlotSelector>();

		// leftSide and titleArea both take the first half of region, and rightSide takes the
		// second.
		final var leftSide = region.sliceX(0, 2);
		final var titleArea = region.sliceX(0, 2);

		final var rightSide = region.sliceX(1, 2);
		final Rect labelArea = HudLayout.getLabelRect(camera.getAspectRatio(), region, worldSection);

		final var titleRect = titleArea.scaleHeight(camera.getAspectRatio());

		// The header split is at 0.075; headerBarold is kept only for its height, while headerBar
		// takes the other part, shrunk to 90% height about its center.
		final var headerBarold = rightSide.splitY(0.075f, true);
		final var headerBar = rightSide.splitY(0.075f, false).scaleAboutCenterAndRelease(1, 0.9f);

		final var infoBox = headerBar.scaleWidthToHeightOver(camera.getAspectRatio());
		// Uses the aspect-corrected infoBox unless its right edge passes x = 1, in which case
		// headerBar scaled by height becomes the grid section.
		final var inventorySection = infoBox.getMax().getX() > 1 ? headerBar.scaleHeight(camera.getAspectRatio()) : infoBox;

		// Strip as wide as the grid section, starting at its top edge and as tall as headerBarold;
		// the paging row is cut from it.
		final var infoBoxLocal = Rect.of(inventorySection.getMin().getX(), inventorySection.getMax().getY(),
				inventorySection.getMax().getX(), inventorySection.getMax().getY() + headerBarold.getHeight());
		final float widthFactor = session.getGlobalStore().getAspectRatio();
		final var infoBoxLocalScale = infoBoxLocal.scaleWidthToHeightOver(widthFactor);

		// Takes the title's x span and the info strip's y span raised by 0.03; the next line
		// halves its width about the center.
		final var topRowArea = Rect.of(
				titleRect.getMin().getX(),
				infoBoxLocal.getMin().getY() + 0.03f,
				titleRect.getMax().getX(),
				infoBoxLocal.getMax().getY() + 0.03f);
		final var topRow = topRowArea.scaleAboutCenter(0.5f, 1f);

		// Area twice topRow's height directly beneath it, split into 3 columns by 4 rows: level in
		// the middle column, health and mana in the outer columns one row further on.
		final var levelRegionDummy = Rect.of(topRow.getMin().getX(), topRow.getMin().getY() - topRow.getHeight() * 2, topRow.getMax().getX(), topRow.getMin().getY());

		final var centerItemLabelTopLevel = levelRegionDummy.cellAt(1, 1, 3, 4);
		final var healthCell = levelRegionDummy.cellAt(0, 2, 3, 4);
		final var manaCell = levelRegionDummy.cellAt(2, 2, 3, 4);

		// The health icon is the health cell resized by widthFactor and pinned at the cell's min
		// corner; the mana icon reuses that size at the mana cell's corner.
		final var healthIconRect = healthCell.scaleWidthToHeightOver(widthFactor).anchorMinAt(healthCell.getMin().getX(), healthCell.getMin().getY());
		final var manaIconRect = healthIconRect.anchorMinAt(manaCell.getMin().getX(), manaCell.getMin().getY());

		// Each label starts half an icon width past its icon's right edge, e.g. an icon spanning x
		// 0.10 to 0.14 puts the label's min x at 0.16.
		final var healthLabelRect = healthCell.anchorMinAt(healthIconRect.getMax().getX() + healthIconRect.getWidth() / 2f, healthIconRect.getMin().getY());
		final var manaLabelRect = manaCell.anchorMinAt(manaIconRect.getMax().getX() + manaIconRect.getWidth() / 2f, manaIconRect.getMin().getY());

		levelLabel = new ConfigurableWidget(Color.WHITE,
				HorizontalAlignment.CENTER,
				VerticalAlignment.CENTER,
				TextRegion.HEADING,
				10.0f, centerItemLabelTopLevel, null);

		this.lifeLabel = new ConfigurableWidget(Color.WHITE,
				HorizontalAlignment.LEFT,
				VerticalAlignment.CENTER,
				TextRegion.HEADING,
				10.0f, healthLabelRect, null);

		this.manaLabel = new ConfigurableWidget(Color.WHITE,
				HorizontalAlignment.LEFT,
				VerticalAlignment.CENTER,
				TextRegion.HEADING,
				10.0f, manaLabelRect, null);

		// Both bar icons are display-only, so their onActivate does nothing.
		this.healthIcon = new IconButton(healthIconRect, MenuGraphic.HEALTH_BAR_ICON, null, false) {
			@Override
			protected void onActivate(GameSession2<?> session, float worldX, float worldY) {

			}
		};
		this.manaIcon = new IconButton(manaIconRect, MenuGraphic.MANA_BAR_ICON, null, false) {
			@Override
			protected void onActivate(GameSession2<?> session, float worldX, float worldY) {

			}
		};

		this.slotGrid = new GearMenu(session,
				menuManager,
				camera,
				playerLook,
				itemDiscovery,
				itemState,
				titleRect,
				topRow,
				leftSide);

		// Mirrors the grid's right edge to the negative side, so the popup spans x from -max to
		// max and y from the grid's min to topRow's max.
		final var extendRegion = Rect.of(-inventorySection.getMax().getX(), inventorySection.getMin().getY(), inventorySection.getMax().getX(), topRow.getMax().getY());

		this.itemPanel = new ItemPopupManager(session,
				this,
				menuManager,
				camera,
				playerLook,
				itemDiscovery,
				itemState,
				extendRegion);

		final var serviceHolder = session.getGameServices();
		// Slot number handed to every per-slot piece; it is incremented only in the selector call,
		// so all five share it, and cell (x, y) gets 6*y + x.
		int screenCount = 0;

		// 6x6 grid of bag slots
		for(int y=0; y<6; y++) {
			for(int x=0; x<6; x++) {
				final var menuBorder = inventorySection.cellAt(x, y, 6, 6);

				// Both rects are the cell shrunk to 75% about its center, so the click widget and
				// the item icon cover the same area.
				final var topRight = menuBorder.scaleAboutCenter(0.75f, 0.75f);
				final var itemIconSize = menuBorder.scaleAboutCenter(0.75f, 0.75f);

				// The count overlay sits in the last cell (5, 5) of a 6x6 subdivision of the icon
				// area, and the selector uses cell (0, 0) of a 3x3 subdivision of the slot.
				final var next = itemIconSize.cellAt(5, 5, 6, 6);

				final var bottomLeft = menuBorder.cellAt(0, 0, 3, 3);

				final var newSlotClickArea = new InventorySlotWidget(menuManager,
						camera,
						playerLook,
						itemState,
						itemDiscovery,
						serviceHolder,
						this,
						screenCount,
						topRight,
						false);

				slotGridUi.add(newSlotClickArea);
				// Dragging over a border forwards to the paired widget's click with the same world
				// coordinates; interaction is gated on that widget's isRemoved result.
				slotBorders.add(new MenuBorder(menuManager, camera, menuBorder, null, BorderStyle.SLOT) {
					@Override
					protected void onDragged(final GameSession2<?> session,
											 final float worldX,
											 final float worldY) {
						newSlotClickArea.click(session, worldX, worldY);
					}

					@Override
					protected boolean canInteract() {
						return newSlotClickArea.isRemoved();
					}
				});

				slotAreasMut.add(new InventorySlotItem(playerLook, itemIconSize, itemState, itemDiscovery, this, screenCount));
				slotCounterMut.add(new SlotCountOverlay(playerLook, next, this, TextRegion.MENU, screenCount));
				slotSelectorsMut.add(new InventorySlotSelector(playerLook, bottomLeft, this, screenCount++));
			}
		}

		// The left half of the info strip, raised 0.03, holds the usage label and its bar border;
		// the right half, raised the same, holds the arrows and the page label.
		final var paging0 = infoBoxLocal.splitX(0.5f, true);

		final var paging1 = infoBoxLocal.splitX(0.5f, false).translateAndRelease(0, 0.03f);
		final var paging0Y = paging0.translateAndRelease(0, 0.03f);

		this.usageLabel = new UsageLabel(paging0Y, 10);
		this.filterButtons = new MenuBorder(menuManager, camera, paging0Y, null, BorderStyle.BAR);

		// Arrow width comes from the aspect-scaled info strip, so arrows keep their proportions
		// across screen shapes.
		final float arrowSize = infoBoxLocalScale.getWidth();

		// page area between the two arrow buttons
		final var localPage = paging1.translate(arrowSize, 0f).shrink(arrowSize * 2, 0f);

		// The left arrow covers the first arrowSize of paging1 and the right arrow the last
		// arrowSize.
		final Rect localPageLeft = Rect.of(paging1.getMin().getX(), paging1.getMin().getY(), paging1.getMin().getX() + arrowSize, paging1.getMax().getY());
		final Rect localPageRight = Rect.of(paging1.getMax().getX() - arrowSize, paging1.getMin().getY(), paging1.getMax().getX(), paging1.getMax().getY());

		this.pageIndicator = new PageLabel(localPage, 10);

		this.infoBar = new MenuBorder(menuManager, camera, localPage, null, BorderStyle.BAR);


		// Arrows always report enabled; prevPage and nextPage check the page bounds themselves.
		this.leftArrow = new IconButton(localPageLeft, MenuGraphic.ARROW_LEFT, MenuGraphic.INVENTORY_ARROW_BG) {
			@Override
			protected void onActivate(final GameSession2<?> session, final float worldX, final float worldY) {
				InventoryPanel.this.prevPage();
			}

			@Override
			public boolean isEnabled() {
				return true;
			}
		};
		this.rightArrow = new IconButton(localPageRight, MenuGraphic.ARROW_RIGHT, MenuGraphic.INVENTORY_ARROW_BG) {
			@Override
			protected void onActivate(final GameSession2<?> session, final float worldX, final float worldY) {
				InventoryPanel.this.nextPage();
			}

			@Override
			public boolean isEnabled() {
				return true;
			}
		};

		final Rect backButtonRect = labelArea;
		final var background = new IconButton(backButtonRect,
				MenuGraphic.BACK_BUTTON,
				MenuGraphic.BACK_BUTTON_BG) {
			@Override
			protected void onActivate(final GameSession2<?> session, final float worldX, final float worldY) {
				// Hides whichever panel the menu manager returns, which runs this class's
				// setVisible(false) path when that is this panel.
				menuManager.getInventoryPanel().setVisible(false);
			}
		};
		background.setActive(true);

		final var allMenus = new ArrayList<Entity>();
		allMenus.add(background);
		allMenus.add(leftArrow);
		allMenus.add(rightArrow);

		allMenus.addAll(infoBar.getChildren());
		allMenus.add(pageIndicator);

		allMenus.addAll(filterButtons.getChildren());
		allMenus.add(usageLabel);

		allMenus.add(levelLabel);
		allMenus.add(lifeLabel);
		allMenus.add(manaLabel);
		allMenus.add(healthIcon);


		allMenus.add(manaIcon);

		// Frozen views: the set of slots and widgets never changes after construction, only their
		// state.
		this.slotGridUi = Collections.unmodifiableList(slotGridUi);
		this.slotBorders = Collections.unmodifiableList(slotBorders);
		this.slotAreas = Collections.unmodifiableList(slotAreasMut);
		this.slotCounter = Collections.unmodifiableList(slotCounterMut);
		this.widgets = Collections.unmodifiableList(allMenus);
		this.slotSelectors = Collections.unmodifiableList(slotSelectorsMut);

	}

	/**
	 * Does nothing on page 0, so repeated taps cannot drive the page negative.
	 */
	public void prevPage() {
		if (hasPrevPage()) {
			this.page--;
			this.updatePaging();
			this.refreshSlots();
		}
	}

	public int getPage() {
		return page;
	}

	public ItemPopupManager getItemPanel() {
		return itemPanel;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	/**
	 * Returns the top item of the selected stack via peek; null when there are no stacks or the
	 * index is negative or at least the stack count.
	 */
	public ItemInstance getSelectedItem() {
		final var items = player.getPlayerEntity().getAnimator().getStacks();
		final int itemCount = items.getStackCount();
		if (itemCount == 0) return null;
		if (selectedIndex >= itemCount || selectedIndex < 0) return null;
		return items.getStack(selectedIndex).peek();
	}

	public EquipSlot getFilter() {
		return filter;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void nextPage() {
		if (hasNextPage()) {
			this.page++;
			this.updatePaging();
			this.refreshSlots();
		}
	}

	protected boolean hasPrevPage() {
		return page > 0;
	}

	@Override
	public boolean isVisible() {
		return visible;
	}

	protected boolean hasNextPage() {
		// Capacity 80 gives true on page 0 (80 > 36) and page 1 (80 > 72), but false on page 2 (80
		// > 108 fails).
		return player.getPlayerEntity().getAnimator().getStacks().getCapacity() > (page + 1) * pageSize;
	}
	
	public void updatePaging() {
		int groupIndex = player.getPlayerEntity().getAnimator().getStacks().getStackCount();
		final int screenCount = player.getPlayerEntity().getAnimator().getStacks().getCapacity();
		usageLabel.setUsage(groupIndex, screenCount);

		// The page count is the ceiling of capacity over 36: 80 gives 2 + 1 = 3 pages, 72 gives
		// exactly 2, and 0 gives 0.
		this.pageIndicator.setPage(this.page, screenCount / this.pageSize + (screenCount % this.pageSize == 0 ?  0 : 1));
		this.updateLabels();
		this.updateSlotCounters();
	}

	public void refreshSlots() {
		final var totalSlots = player.getPlayerEntity().getAnimator().getStacks().getCapacity();
		final var totalItems = player.getPlayerEntity().getAnimator().getStacks().getStackCount();
		final int startIndex = this.getPage() * this.getPageSize();
		// Per border, slotIndex is the page start plus its position: within capacity it is
		// clickable, below the stack count it shows that stack, between count and capacity it is
		// empty, and beyond capacity it is unavailable and unclickable.
		final int slotCount = slotBorders.size();

		int i = 0;
		for(int y=0; y<6; y++) {
			for(int x=0; x<6; x++) {
				if (i >= slotCount) {
					continue;
				}
				var slot = slotBorders.get(i);
				i++;
				slot.setEnabled(true);
				// i was already incremented, hence i - 1; on page 1 the fourth border maps to 36 +
				// 3 = 39.
				final var slotIndex = startIndex + (i - 1);
				if (slotIndex >= 0 && slotIndex < totalSlots) {
					slot.setClickable(true);
					if (slotIndex < totalItems) {
						var item = player.getPlayerEntity().getAnimator().getStacks().getStack(slotIndex);

						final ItemStack stack = item;

						if (stack != null && !stack.isEmpty()) {
							final var itemInstance = item.peek();

							// Undiscovered items get the unknown border, so their rarity is not
							// revealed through the slot frame.
							if (!itemDiscovery.isKnownItem(itemInstance)) {
								slot.getCloseHandle().setWidget(MenuGraphic.UNKNOWN_BORDER_CENTER);
							} else {
								final var itemLevel = stack.getDefinition().getRarity();
								final var rarityBorder = ItemMenuLib.getRarityBorderCenter(itemLevel);
								slot.getCloseHandle().setWidget(rarityBorder);
							}

						} else {
							slot.getCloseHandle().setWidget(MenuGraphic.BAG_SLOT_BACKGROUND_EMPTY);
						}
					} else {
						slot.getCloseHandle().setWidget(MenuGraphic.BAG_SLOT_BACKGROUND_EMPTY);
					}
				} else {
					slot.setClickable(false);
					slot.getCloseHandle().setWidget(MenuGraphic.BAG_SLOT_BACKGROUND_NOT_AVAILABLE);
				}
			}
		}
	}
	
	public void resetGrid() {
		slotGrid.refreshSlots();
	}

	public void updateSlotCounters() {
		final int size = slotSelectors.size();
		// Each selector refreshes itself from the NPC cache, item state and discovery tracker.
		for(int i=0; i<size; i++) {
			slotSelectors.get(i).refreshSlot(npcCache, itemState, itemDiscovery);
		}
	}

	public void updateLabels() {
		final var aggregate = player.getPlayerEntity().getStatCalculator();

		// Current values come from sumCountFor and maxima from sumLong on the stat key, giving
		// text such as "Level 7" and "40/55".
		final long level = aggregate.sumCountFor(CharacterStat.LEVEL);
		final long life = aggregate.sumCountFor(CharacterStat.LIFE);
		final long mana = aggregate.sumCountFor(CharacterStat.MANA);
		final long lifeMax = aggregate.sumLong(CharacterStat.LIFE.getKey());
		final long manaMax = aggregate.sumLong(CharacterStat.MANA.getKey());


		levelLabel.setText("Level " + level);
		lifeLabel.setText(life + "/" + lifeMax);
		manaLabel.setText(mana  + "/" + manaMax);
	}

	/**
	 * Keeps the filter if it already accepts the selected item's group; otherwise takes the first
	 * EquipSlot, in declaration order, that accepts it. The popup refreshes even when nothing is
	 * selected.
	 */
	public void setSelectedIndex(final int index) {
		this.selectedIndex = index;
		final var selected = getSelectedItem();
		if (selected != null) {
			final var group = selected.getDefinition().getGroup();
			if (!group.isEquippable()) {
				this.filter = EquipSlot.NONE;
			} else {
				if (this.filter == null || this.filter == EquipSlot.NONE || !this.filter.accepts(group)) {
					for (final EquipSlot slot : EquipSlot.values()) {
						if (slot.accepts(group)) {
							this.filter = slot;
							break;
						}
					}
				}
			}
		}
		this.itemPanel.refresh();
	}

	/**
	 * Picks the first stack whose definition GUID equals the item's; null or no match leaves -1.
	 * Unlike setSelectedIndex, it does not refresh the popup or the filter.
	 */
	public boolean selectItem(final Item item) {
		if (item == null) {
			this.selectedIndex = -1;
			return false;
		}
		final var items = player.getPlayerEntity().getAnimator().getStacks();
		final int size = items.getStackCount();
		for (int i = 0; i < size; i++) {
			final var stack = items.getStack(i);
			if (stack.getDefinition() != null && stack.getDefinition().getGuid().equals(item.getGuid())) {
				this.selectedIndex = i;
				return true;
			}
		}
		this.selectedIndex = -1;
		return false;
	}

	public void setFilter(final EquipSlot slot) {
		this.filter = slot;
		this.itemPanel.refresh();
	}

	@Override
	public void setVisible(boolean visible) {
		// Every call clears the filter; showing also clears the selection, and hiding also hides
		// the popup.
		if (visible) {
			this.selectedIndex = -1;
			this.filter = null;
			slotGrid.setVisible(true);
			if (this.filter != null) {
				this.itemPanel.showGear();
			}
		} else {
			this.filter = null;
			slotGrid.setVisible(false);
			this.itemPanel.hide();
		}
		// Runs on every call, even when visibility is unchanged, so labels and counters are always
		// refreshed.
		this.updatePaging();
		// The early return keeps menus from being registered or removed twice with the manager.
		if (this.visible ==  visible) {
			return;
		}
		this.visible = visible;
		if (visible) {
			// On show, paging restarts at page 0 and is redrawn before the pieces are registered;
			// on hide, they are removed in the reverse order.
			this.page = 0;
			this.updatePaging();
			final var size = slotBorders.size();
			for (int i = 0; i < size; i++) {
				// Borders are not passed to addMenus; their visibility is toggled directly here.
				slotBorders.get(i).setVisible(true);
			}
			menuManager.addMenus(slotGridUi);
			menuManager.addMenus(slotAreas);
			menuManager.addMenus(slotCounter);
			menuManager.addMenus(slotSelectors);
			menuManager.addMenus(widgets);
			this.refreshSlots();
		} else {
			menuManager.removeMenus(widgets);
			menuManager.removeMenus(slotSelectors);
			menuManager.removeMenus(slotCounter);
			menuManager.removeMenus(slotAreas);
			menuManager.removeMenus(slotGridUi);
			final var size = slotBorders.size();
			for (int i = 0; i < size; i++) {
				slotBorders.get(i).setVisible(false);
			}
		}

		// The setVisible2 passes run only after a real change of visibility, since unchanged calls
		// returned earlier.
		for(int ni=0; ni<slotGridUi.size(); ni++) {
			slotGridUi.get(ni).setVisible2(visible);
		}
		// The back button and the page arrows take taps only while shown.
		for(int ni=0; ni<widgets.size(); ni++) {
			widgets.get(ni).setVisible2(visible);
		}


		rightArrow.setActive(visible);
		leftArrow.setActive(visible);
	}
}
