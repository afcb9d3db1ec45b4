/*
 * Shows one Appearance in a popup with its subtitle, tag list and preview animation, and offers
 * buttons to acquire it. ItemMenuPanel creates the popup. showItem fills the labels and chooses
 * which buttons are enabled, and setVisible then adds or removes the whole widget list with the
 * MenuManager. A button press runs a gold purchase or the buy path. consumeItem then records the
 * item as owned and active in the session's asset cache, hides the popup and calls the owning
 * panel's close.
 */
package app.ui.character;

import app.animation.model.AnimationClip;
import app.animation.model.AnimationLibrary;
import app.avatar.Appearance;
import app.avatar.LayeredItem;
import app.avatar.SlotItem;
import app.game.session.GameSession2;
import app.geometry.Direction;
import app.geometry.Rect;
import app.hud.config.Entity;
import app.hud.config.HorizontalAlignment;
import app.hud.config.MenuGraphic;
import app.hud.config.VerticalAlignment;
import app.render.color.Color;
import app.state.CameraController;
import app.state.MenuManager;
import app.store2.GoldPurchase;
import app.text.font.TextRegion;
import app.ui.menu.BorderStyle;
import app.ui.menu.ClickAwayWidget;
import app.ui.menu.ConfigurableWidget;
import app.ui.menu.MenuBorder;
import app.ui.menu.ScrollableTextList;
import app.ui.menu.SwitchableWidget;
import app.ui.menu.Visibility;
import app.util.log.Log2;
import app.util2.ListCodec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ItemActionMenu implements Visibility {

	private boolean visible;
	/**
	 * Null until showItem runs; useItem, buyItem and consumeItem all dereference it.
	 */
	private Appearance item;

	private final ItemMenuPanel owner;
	private final MenuManager overlay;

	private final ClickAwayWidget closeArea;
	private final MenuBorder background;

	private final SwitchableWidget infoPanel;

	private final MenuBorder primaryBg;
	private final MenuBorder secondaryBg;

	private final ConfigurableWidget useButton;
	private final ConfigurableWidget equipButton;

	private final MenuBorder tertiaryBg;

	private final ConfigurableWidget buyButton; // purchase using money

	private final ConfigurableWidget lockedLabel;

	private final ConfigurableWidget nameLabel;
	private final ScrollableTextList statsPanel;

	/**
	 * Built once in the constructor and unmodifiable; setVisible adds and removes exactly these
	 * entities as one group.
	 */
	private final List<Entity> menuElements;

	public ItemActionMenu(ItemMenuPanel owner, final MenuManager menuManager, CameraController camera) {
		this.owner = owner;
		this.overlay = menuManager;

		float aspect = camera.getAspectRatio();
		// Every layout rect below is derived from this popup square, which spans -0.6 to 0.6 on
		// both axes.
		Rect screen = Rect.of(-0.6f, -0.6f, 0.6f, 0.6f);

		// The left half of the popup is made square against the camera aspect ratio, then shrunk
		// to 60% about its center; it holds the item animation.
		Rect image = screen.sliceX(0, 2).scaleWidthToHeightOver(aspect).scaleAboutCenter(0.6f,  0.6f);

		Rect actions = screen.splitY(0.8f, false);
		Rect information = screen.splitY(0.1f,  true).scaleAboutCenter(0.8f, 1f);
		information = information.translate(0, information.getHeight());
		Rect statsRect = screen.sliceX(1, 2);

		Rect selectAction = actions.sliceX(0,2);
		// The rect keeps its own max X but moves so its max Y lands on the action strip's min Y;
		// the same is done for the buy slot below.
		selectAction = selectAction.anchorMaxAt(selectAction.getMax().getX(), actions.getMin().getY());
		Rect hyperAction = actions.sliceX(1,2);
		hyperAction = hyperAction.anchorMaxAt(hyperAction.getMax().getX(), actions.getMin().getY());
		// The equip slot has the select slot's size and height but is centered horizontally on the
		// action strip.
		Rect forgeAction = selectAction.anchorMaxAt(actions.getCenterX()+selectAction.getWidth()/2, selectAction.getMax().getY());

		// Activating the area outside the popup only hides it; nothing is bought or granted.
		this.closeArea = new ClickAwayWidget() {
			@Override
			protected void onActivate(GameSession2<?> game, float relativeX, float relativeY) {
				ItemActionMenu.this.setVisible( false);
			}
		};

		// The background is drawn but refuses interaction, so clicks on it do nothing.
		this.background = new MenuBorder(menuManager, camera, screen, MenuGraphic.GENERIC_POPUP_MENU_BACKGROUND, BorderStyle.PANEL) {
			@Override
			protected boolean canInteract() {
				return false;
			}
		};

		this.infoPanel = new SwitchableWidget(image, MenuGraphic.ITEM_INFO_BACKGROUND) {
			@Override
			public boolean isRemoved() {
				return true;
			}
		};


		this.primaryBg = new MenuBorder(menuManager, camera, selectAction, MenuGraphic.GENERIC_POPUP_MENU_BUTTON_BACKGROUND, BorderStyle.BUTTON);
		this.secondaryBg = new MenuBorder(menuManager, camera, forgeAction, MenuGraphic.GENERIC_POPUP_MENU_BUTTON_BACKGROUND, BorderStyle.BUTTON);

		// All three action buttons report active only while enabled and removed while disabled, so
		// the setEnabled calls in showItem decide which buttons appear and respond.
		this.useButton = new ConfigurableWidget(Color.WHITE, HorizontalAlignment.CENTER, VerticalAlignment.CENTER, TextRegion.MENU, 12f, selectAction, null) {
			@Override
			public boolean isActive() {
				return super.isActive() && super.isEnabled();
			}

			@Override
			protected void onActivate(GameSession2<?> game, float relativeX, float relativeY) {
				useItem(game);
			}

			@Override
			public boolean isRemoved() {
				return !super.isEnabled();
			}
		};

		this.equipButton = new ConfigurableWidget(Color.WHITE, HorizontalAlignment.CENTER, VerticalAlignment.CENTER, TextRegion.MENU, 12f, forgeAction, null) {
			@Override
			public boolean isActive() {
				return super.isActive() && super.isEnabled();
			}

			@Override
			protected void onActivate(GameSession2<?> game, float relativeX, float relativeY) {
				useItem(game);
			}

			@Override
			public boolean isRemoved() {
				return !super.isEnabled();
			}
		};



		this.tertiaryBg = new MenuBorder(menuManager, camera, hyperAction, MenuGraphic.GENERIC_POPUP_MENU_BUTTON_BACKGROUND, BorderStyle.BUTTON);
		this.buyButton = new ConfigurableWidget(Color.WHITE, HorizontalAlignment.CENTER, VerticalAlignment.CENTER, TextRegion.MENU, 12f, hyperAction, null) {
			@Override
			public boolean isActive() {
				return super.isActive() && super.isEnabled();
			}

			@Override
			protected void onActivate(GameSession2<?> game, float relativeX, float relativeY) {
				buyItem(game);
			}

			@Override
			public boolean isRemoved() {
				return !super.isEnabled();
			}
		};

		this.lockedLabel = new ConfigurableWidget(Color.WHITE, HorizontalAlignment.CENTER, VerticalAlignment.CENTER, TextRegion.MENU, 12.0f, actions, MenuGraphic.GENERIC_POPUP_MENU_BUTTON_BACKGROUND) {
			@Override
			public boolean isRemoved() {
				return true;
			}
		};



		this.nameLabel = new ConfigurableWidget(Color.WHITE, HorizontalAlignment.CENTER, VerticalAlignment.CENTER, TextRegion.MENU, 14.0f, information, null) {
			@Override
			public boolean isRemoved() {
				return true;
			}
		};

		this.statsPanel = new ScrollableTextList(menuManager, camera, statsRect, TextRegion.MENU, 12.0f, false);

		// Entities are collected with labels and buttons first, then their borders, then the info
		// panel and popup background, with the click-away area last.
		List<Entity> parts = new ArrayList<>();
		parts.add(nameLabel);
		// The name label's border is created here and kept in no field, so showItem never toggles
		// it.
		parts.addAll(MenuBorder.createBorderInStyle(camera, nameLabel.getHitbox(), MenuGraphic.GENERIC_POPUP_MENU_BUTTON_BACKGROUND));

		parts.add(lockedLabel);

		parts.add(buyButton);
		parts.addAll(tertiaryBg.getChildren());

		parts.add(useButton);
		parts.add(equipButton);

		parts.addAll(primaryBg.getChildren());
		parts.addAll(secondaryBg.getChildren());
		parts.add(infoPanel);
		parts.addAll(background.getChildren());

		parts.add(closeArea);
		this.menuElements = Collections.unmodifiableList(parts);
	}

	protected void useItem(GameSession2<?> ctx) {
		// The item's level is charged as the gold price; if the purchase fails, the popup stays
		// open and nothing is granted.
		if (!GoldPurchase.purchase(ctx, item.getLevel(), false)) {
			// could not purchase
			return;
		}

		consumeItem(ctx);
	}

	protected void buyItem(GameSession2<?> ctx) {
		Log2.error("TODO hook up money purchase");
		consumeItem(ctx);
	}

	protected void consumeItem(GameSession2<?> game) {
		// The popup is hidden before the grant, whichever item type it is.
		setVisible(false);

		// Any Appearance that is not a LayeredItem is cast to SlotItem, so another kind of item
		// would throw ClassCastException here.
		if (item instanceof LayeredItem) {
			final LayeredItem cosmetic2 = (LayeredItem) item;
			game.getAssetCache().addOwnedCosmetic(cosmetic2);
			game.getAssetCache().activateCosmetic(cosmetic2);
		} else {


			final SlotItem custom = (SlotItem) item;
			game.getAssetCache().addOwnedCustomization(custom);
			game.getAssetCache().setActiveCustomization(custom);
		}

		// close redraws the character preview and refreshes the item list, so the newly owned item
		// shows.
		owner.close(game);
	}



	public void showItem(GameSession2<?> game, Appearance item) {
		this.item = item;

		AnimationLibrary animLib = game.getGameServices().getAnimationLibrary();
		AnimationClip animation = null;
		// The clip is looked up by path first. A null path or a missing clip falls back to the
		// side image facing BELOW_Y, and if both miss, the icon is set to null.
		String path = item.getPath();
		if (path != null) {
			animation = animLib.getClip(path);
		}
		// fall back to the side image when the path has no clip
		if (animation == null) {
			String pic = item.getSideImage(Direction.BELOW_Y);
			if (pic !=null)
				animation = animLib.getClip(pic);
		}

		nameLabel.setText(item.getSubtitle());
		statsPanel.setItems(item.getTags());
		infoPanel.setIcon(animation);


		// There are three layouts. An unflipped item shows only the achievement label. A flipped
		// item whose texture and color indexes are both at most 0 shows only the equip button,
		// priced by formatGold(level). Any other flipped item shows the use button with its gold
		// label and the buy button priced from the color and texture indexes; for example,
		// colorIndex 0 with textureIndex 3 takes this last branch.
		if (item.isFlipped()) {
			if (item.getTextureIndex() <= 0 && item.getColorIndex() <= 0) {
				primaryBg.setEnabled(false);
				useButton.setEnabled(false);
				tertiaryBg.setEnabled(false);
				buyButton.setEnabled(false);

				secondaryBg.setEnabled(true);
				equipButton.setEnabled(true);
				equipButton.setText(ListCodec.formatGold(item.getLevel()));
			} else {
				primaryBg.setEnabled(true);
				useButton.setEnabled(true);
				useButton.setText(item.getGoldLabel());

				tertiaryBg.setEnabled(true);
				buyButton.setEnabled(true);
				buyButton.setText(ListCodec.formatMoney(item.getColorIndex(), item.getTextureIndex()));

				secondaryBg.setEnabled(false);
				equipButton.setEnabled(false);
			}
			lockedLabel.setEnabled(false);
		} else {
			primaryBg.setEnabled(false);
			tertiaryBg.setEnabled(false);
			secondaryBg.setEnabled(false);
			useButton.setEnabled(false);
			buyButton.setEnabled(false);
			equipButton.setEnabled(false);

			lockedLabel.setEnabled(true);
			lockedLabel.setText("Unlocked From Achievement");

		}
	}

	@Override
	public boolean isVisible() {
		return visible;
	}

	@Override
	public void setVisible(boolean i) {
		// A repeated call with the same value returns early, so the elements are never added to
		// the MenuManager twice.
		if (this.visible == i)
			return;

		this.visible = i;

		if (i) {
			final int size = menuElements.size();
			// Every element is flagged visible before the batch is added; hiding only removes the
			// elements and leaves this flag alone.
			for (int x = 0;x < size; x++) { // set all the elements to be active
				menuElements.get(x).setVisible2(true);
			}
			overlay.addMenus(menuElements);
			// statsPanel is not in menuElements, so it is shown and hidden separately.
			statsPanel.setVisible(true);
		} else {
			statsPanel.setVisible(false);
			overlay.removeMenus(menuElements);
		}
	}


}
