/*
 * Modal swap popup for one equip slot: a title, the filtered bag grid on one half, an
 * ItemSwapSelector tooltip panel on the other, and Swap and Close buttons in a button row. show
 * picks the first matching stack, then registers the controls and shows grid and selector; hide
 * undoes this, and the opened flag makes repeated calls no-ops. Clicking a grid cell sets the
 * selector's index, and Swap equips the selector's current item and closes the popup.
 */
package ui.hotswap.popup;

import app.game.session.GameSession2;
import app.geometry.Rect;
import app.geometry.Tile;
import app.hud.config.Entity;
import app.hud.config.HorizontalAlignment;
import app.hud.config.MenuGraphic;
import app.hud.config.VerticalAlignment;
import app.item.ItemInstance;
import app.render.color.Color;
import app.state.CameraController;
import app.state.MenuManager;
import app.text.font.FontMetrics;
import app.text.font.TextRegion;
import app.ui.menu.BorderStyle;
import app.ui.menu.ClickAwayWidget;
import app.ui.menu.MenuBorder;
import app.ui.menu.TextButton;
import app.util.log.Log2;
import entity.CharacterBase;
import game.item.equip.EquipSlot;
import game.item.stack.StackContainer;
import ui.hotswap.grid.HotswapGrid;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HotswapPopup {
	private final List<Entity> controls;
	private final GameSession2<?> session;
	private final ItemSwapSelector selector;
	private final HotswapGrid grid;
	private final EquipSlot filter;
	private boolean opened = false;
	private final MenuManager window;

	public HotswapPopup(GameSession2<?> session, MenuManager window, CameraController camera, String title, EquipSlot filter) {
		this.session = session;
		this.window = window;
		this.filter = filter;
		FontMetrics buttonFont = window.getFont(TextRegion.BUTTONS);
		FontMetrics bodyFont = window.getFont(TextRegion.BODY);
		TextRegion buttonColor = TextRegion.BUTTONS;

		float fontHeight = bodyFont.measureAscent('A', 12f);
		// The button row is two of these lines tall, taken from the minimum-Y edge of the popup
		// bounds; everything above it is mainBounds.
		float lineHeight = buttonFont.measureLineHeight(12f) + fontHeight;

		Rect popupBounds = Rect.of(-0.9f, -0.9f, 0.9f, 0.9f);
		Rect buttonBounds = Rect.of(
			popupBounds.getMin().getX(),
			popupBounds.getMin().getY(),
			popupBounds.getMax().getX(),
			popupBounds.getMin().getY() + lineHeight * 2);
		Rect mainBounds = Rect.of(buttonBounds.getMin().getX(), buttonBounds.getMax().getY(), buttonBounds.getMax().getX(), popupBounds.getMax().getY());
		// Swap takes the first half of the button row and Close the second; the grid and selector
		// split the lower part of mainBounds the same way, the selector corrected for aspect
		// ratio.
		Rect swapButtonBounds = buttonBounds.sliceX(0, 2);
		Rect closeButtonBounds = buttonBounds.sliceX(1, 2);
		Rect titleBounds = mainBounds.splitY(0.2f, true);
		Rect bottomBounds = mainBounds.splitY(0.15f, false);
		Rect gridBounds = bottomBounds.sliceX(0, 2);
		Rect swapSelectBounds = bottomBounds.sliceX(1, 2).scaleWidthToHeightOver(camera.getAspectRatio());
		BorderStyle borderStyle = BorderStyle.DEFAULT;
		TextButton titleButton;
		TextButton closeButton;
		TextButton swapButton;

		titleButton = new TextButton(
			title,
			Color.WHITE,
			HorizontalAlignment.CENTER,
			VerticalAlignment.CENTER,
			TextRegion.HEADING,
			12f,
			titleBounds.sliceY(0, 2),
			null,
			null,
			null);

		ClickAwayWidget clickAway;
		// Activating the click-away widget runs its default handling and then closes the popup.
		clickAway = new ClickAwayWidget() {
			@Override
			protected void onActivate(GameSession2<?> session, float mx, float my) {
				super.onActivate(session, mx, my);
				hide();
			}
		};
		MenuBorder popupBorder;
		popupBorder = new MenuBorder(window, camera, popupBounds, MenuGraphic.GENERIC_POPUP_MENU_BACKGROUND, borderStyle) {
			@Override
			protected boolean canInteract() {
				return false;
			}
		};
		MenuBorder closeButtomBorder = new MenuBorder(window, camera, closeButtonBounds, MenuGraphic.GENERIC_POPUP_MENU_BUTTON_BACKGROUND, borderStyle);
		closeButton = new TextButton(
			"Close",
			Color.WHITE,
			HorizontalAlignment.CENTER,
			VerticalAlignment.CENTER,
			buttonColor,
			12f,
			closeButtonBounds,
			null,
			null,
			null) {

			@Override
			protected void onActivate(GameSession2<?> session, float mx, float my) {
				super.onActivate(session, mx, my);
				hide();
			}

			@Override
			public boolean isRemoved() {
				// Both buttons drop out of the menus whenever they are disabled.
				return !isEnabled();
			}
		};
		MenuBorder swapButtonBorder = new MenuBorder(window, camera, swapButtonBounds, MenuGraphic.GENERIC_POPUP_MENU_BUTTON_BACKGROUND, borderStyle);
		swapButton = new TextButton(
			"Swap",
			Color.WHITE,
			HorizontalAlignment.CENTER,
			VerticalAlignment.CENTER,
			buttonColor,
			12f,
			swapButtonBounds,
			null,
			null,
			null) {
			@Override
			protected void onActivate(GameSession2<?> session, float mx, float my) {
				super.onActivate(session, mx, my);
				equipSelected();
			}

			@Override
			public boolean isRemoved() {
				return !isEnabled();
			}

			@Override
			public boolean isEnabled() {
				return super.isEnabled();
			}
		};

		// Any refresh of the selector is followed by updateContent, so the panel's text follows
		// the selected stack.
		selector = new ItemSwapSelector(session, swapSelectBounds, filter) {
			@Override
			public void refresh() {
				super.refresh();
				onSelectorChanged();
			}
		};
		grid = new HotswapGrid(
			selector,
			session.getChatState(),
			session.getGlobalStore(),
			session.getItemState(),
			session.getAchievementState(),
			session.getQuestState(),
			session.getGameServices(),
			gridBounds,
			filter);

		// Borders contribute their child widgets; the click-away widget goes last in the list.
		List<Entity> eqp = new ArrayList<>();
		eqp.add(closeButton);
		eqp.add(swapButton);
		eqp.add(titleButton);
		eqp.addAll(closeButtomBorder.getChildren());
		eqp.addAll(swapButtonBorder.getChildren());
		eqp.addAll(popupBorder.getChildren());
		eqp.add(clickAway);
		this.controls = Collections.unmodifiableList(eqp);
	}

	protected void onSelectorChanged() {
		selector.updateContent();
	}

	/**
	 * Equips the selector's current item into the filter slot; with no selection it only closes.
	 * Consumables are equipped straight from the item without touching the bag; any other slot
	 * first removes the item from the bag by instance id, and if that fails it logs and returns
	 * with the popup still open.
	 */
	protected void equipSelected() {

		ItemInstance inst = selector.getSelectedItem();
		if (inst == null) {
			hide();
			return;
		}
		CharacterBase owner = session.getItemState().getPlayerEntity();
		StackContainer bag = owner.getAnimator().getStacks();
		Tile destination = owner.getLocation();
		// The player's location and creation value are handed along with displaced items that do
		// not fit back into the bag.
		long thrown = owner.getCreatedAt();

		if (EquipSlot.CONSUMABLE == filter) {
			owner.getAnimator().getEquipment().equip(filter, inst);
		} else {
			// remove the new item from the bag
			ItemInstance loadingDisk = bag.removeById(inst.getInstanceId());
			if (loadingDisk == null) {
				Log2.errorWith("Failed to remove item from bag to equip in hotswap", this);
				return;
			}

			// Equip it; displaced items go back to the bag, or to the item state if they don't fit
			List<ItemInstance> outRemoved = owner.getAnimator().getEquipment().equip(filter, loadingDisk);
			// Each displaced item is offered to the bag first; bag.add returning false sends it to
			// the achievement state's addItem instead.
			for (int i = 0, l = outRemoved.size(); i < l; i++) {
				ItemInstance k = outRemoved.get(i);
				if (!bag.add(k)) {
					session.getAchievementState().addItem(session, k, destination, thrown);
				}
			}

		}
		// Close
		hide();
	}

	/**
	 * Clears the window's loaded flag, hides grid and selector, then unregisters and hides every
	 * control; hiding the grid also resets its page.
	 */
	public void hide() {
		if (!this.opened) {
			return;
		}
		this.opened = false;
		this.window.setLoaded(false);
		this.grid.setVisible(false);
		this.selector.setVisible(false);
		this.window.removeMenus(controls);
		for (int i = 0, l = controls.size(); i < l; i++) {
			controls.get(i).setVisible2(false);
		}
	}

	public void show() {
		if (this.opened) {
			return;
		}

		// Reset to -1 so selectNext starts at the first matching stack of the bag.
		selector.reset();
		selector.selectNext(true);
		selector.updateContent();

		this.opened = true;
		this.window.setLoaded(true);
		for (int i = 0, l = controls.size(); i < l; i++) {
			controls.get(i).setVisible2(true);
		}
		this.window.addMenus(controls);
		// The grid is shown after the selection is made, so its reload and refresh highlight the
		// chosen stack.
		this.grid.setVisible(true);
		this.selector.setVisible(true);
	}

}
