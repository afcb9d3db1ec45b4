/*
 * A clickable equipment-slot cell on the gear screen. refresh reads the player's equipment for
 * this slot and stores either an animation for the equipped item or an empty-slot frame. getEdge,
 * locate and getBackgroundGraphic then draw from that stored state, and mark the cell as selected
 * when it matches the inventory grid's filter. Activating the cell points the inventory grid at
 * this slot and picks the item panel view.
 */
package app.ui.menu.gear;

import app.animation.model.AnimationClip;
import app.game.session.GameSession2;
import app.geometry.Edge;
import app.geometry.Rect;
import app.geometry.XyTransform;
import app.hud.config.MenuGraphic;
import app.hud.config.element.AbstractHudElement;
import app.item.ItemInstance;
import app.item.ItemLocation;
import app.state.CameraController;
import app.state.ItemDiscovery;
import app.state.ItemState;
import app.state.MenuManager;
import app.state.PlayerSave;
import app.state.TurnState;
import app.text.font.TextRegion;
import app.texture.source.TextureSource;
import app.util.log.Log2;
import game.item.equip.EquipSlot;

public class GearSlot extends AbstractHudElement {

	private final MenuManager menuManager;

	private final ItemDiscovery itemDiscovery;
	private final ItemState itemState;
	private final EquipSlot slot;

	/**
	 * After refresh, exactly one of animation and fallbackFrame is non-null. Before the first
	 * refresh, both are null.
	 */
	private AnimationClip animation = null;
	private final PlayerSave playerSave;
	private MenuGraphic fallbackFrame = null;

	public GearSlot(MenuManager menu, CameraController camera, PlayerSave state2, ItemDiscovery iss, ItemState ism,
			EquipSlot slot, Rect key) {
		super(key, null);
		menuManager = menu;
		this.slot = slot;
		playerSave = state2;
		itemDiscovery = iss;
		itemState = ism;
	}

	/**
	 * Maps each slot to its empty-slot picture. An unknown slot is logged and shown with the bag
	 * picture.
	 */
	private MenuGraphic getEmptyFrame() {
		switch (slot) {
		case BAG:
			return MenuGraphic.GEAR_SLOT_SELECTION_BAG;
		case CHEST:
			return MenuGraphic.GEAR_SLOT_SELECTION_CHEST;
		case FEET:
			return MenuGraphic.GEAR_SLOT_SELECTION_FEET;
		case HEAD:
			return MenuGraphic.GEAR_SLOT_SELECTION_HEAD;
		case LEFT_HAND:
			return MenuGraphic.GEAR_SLOT_SELECTION_MELEE_LEFT;
		case RIGHT_HAND:
			return MenuGraphic.GEAR_SLOT_SELECTION_MELEE_RIGHT;
		case RANGED:
			return MenuGraphic.GEAR_SLOT_SELECTION_RANGED;
		case CONSUMABLE:
			return MenuGraphic.GEAR_SLOT_SELECTION_CONSUMABLE;
		default:
			Log2.error("Unknown gear slot: " + slot + " in GearSlotMenu.getEmptySlotFg()");
			return MenuGraphic.GEAR_SLOT_SELECTION_BAG;
		}
	}

	@Override
	public Edge getEdge(TurnState state, TextureSource lib) {
		// Without an animation, the cell draws an edge only when it is the filtered slot. With an
		// animation, the frame name at the current clock picks the texture.
		if (animation == null) {
			return slot == menuManager.getInventoryGrid().getFilter()
					? lib.findByHandle(MenuGraphic.GEAR_SLOT_SELECTED_SLOT_FRAME)
					: null;
		} else {
			String name = animation.getNameFrames().itemAtClock(state, 0);
			return lib.findByName(name);
		}
	}

	@Override
	protected void onActivate(GameSession2<?> stage, float x, float y) {
		// fits is true when nothing is held or when the slot accepts the held item's group. The
		// grid filter is set to this slot and the grid refreshed before the panel view is chosen.
		final ItemInstance held = stage.getChatState().getInventoryGrid().getSelectedItem();
		final ItemInstance current = playerSave.getPlayerEntity().getAnimator().getEquipment().get(slot);
		final boolean evMenu = stage.getChatState().getInventoryGrid().getItemPanel().isBagShowing();
		final boolean fits = held == null || slot.accepts(held.getDefinition().getGroup());
		stage.getChatState().getInventoryGrid().setFilter(slot);
		stage.getChatState().getInventoryGrid().refreshSlots();
		// For example, with the bag not showing and the slot empty, no branch acts and only the
		// refresh below runs.
		if (evMenu && fits) {
			// Held item fits this slot: nothing more to do with the cursor.
		} else if (evMenu) {
			// I have an item on cursor to move to slot, but its not compatible
			stage.getChatState().getInventoryGrid().getItemPanel().showBag();
		} else if (current != null) {
			// I am taking this item from slot, I can drop it
			stage.getChatState().getInventoryGrid().getItemPanel().showGear();
		}
		// The popup contents are refreshed on every path, including after showBag() or showGear().
		stage.getChatState().getInventoryGrid().getItemPanel().refresh();
	}

	public EquipSlot getSlot() {
		return slot;
	}

	public void refresh() {
		final ItemInstance stack = playerSave.getPlayerEntity().getAnimator().getEquipment().get(slot);
		if (stack == null) {
			animation = null;
			fallbackFrame = getEmptyFrame();
		} else {
			// The equipped definition goes through itemDiscovery's randomized mapping before its
			// inventory animation is taken.
			animation = itemDiscovery.getRandomizedItem(itemState.getItemDefinitions(), stack.getDefinition())
					.getStatType(ItemLocation.INVENTORY);
			fallbackFrame = null;
		}
	}

	@Override
	public XyTransform locate(TurnState frame) {
		// Falls back to the base placement when there is no animation, or when the animation's
		// transform for this clock is null.
		if (animation == null)
			return super.locate(frame);
		else {
			XyTransform transform = animation.getImageFrames().itemAtClock(frame, 0);
			return transform == null ? super.locate(frame) : transform;
		}
	}

	@Override
	public MenuGraphic getBackgroundGraphic() {
		// An empty slot shows its slot picture. A filled slot shows the selected frame only when
		// it is the grid's filter, and nothing otherwise.
		if (fallbackFrame != null)
			return fallbackFrame;
		else {
			return slot == menuManager.getInventoryGrid().getFilter() ? MenuGraphic.GEAR_SLOT_SELECTED_SLOT_FRAME : null;
		}
	}

	@Override
	public TextRegion getTextRegion() {
		return null;
	}

	@Override
	public boolean isEnabled() {
		return true;
	}
}
