/*
 * Builds and toggles the gear screen: a character view, a heading panel, and one clickable slot
 * for every equipment slot except NONE. Each slot is paired with a name tooltip and a slot border.
 * The constructor lays out two columns of four cells beside the title area and fills three
 * parallel lists. setVisible registers or unregisters those widgets with the menu manager.
 * refreshSlots re-reads the player's equipment to update each slot's picture and its border
 * graphic.
 */
package app.ui.menu.gear;

import app.game.session.GameSession2;
import app.geometry.Rect;
import app.hud.config.Entity;
import app.hud.config.HorizontalAlignment;
import app.hud.config.ItemMenuLib;
import app.hud.config.MenuGraphic;
import app.hud.config.VerticalAlignment;
import app.item.ItemInstance;
import app.render.color.Color;
import app.state.CameraController;
import app.state.ItemDiscovery;
import app.state.ItemState;
import app.state.MenuManager;
import app.state.PlayerSave;
import app.text.font.TextRegion;
import app.ui.character.CharacterView;
import app.ui.menu.BorderStyle;
import app.ui.menu.MenuBorder;
import app.ui.menu.TextButton;
import app.ui.menu.Visibility;
import app.util.log.Log2;
import game.item.equip.EquipSlot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Gear Slot screen for equip / swap gear slots
 */
public class GearMenu implements Visibility {

	/**
	 * Holds the last value given to setVisible, so repeated calls change nothing.
	 */
	private boolean visible;
	private final GameSession2<?> session;
	private final MenuManager host;
	private final PlayerSave playerSave;
	private final CharacterView background;
	private final TextButton title;
	private final MenuBorder border;
	/**
	 * The slot widgets, item tooltips and slot borders are added in the same loop pass, so index i
	 * of each list refers to the same equipment slot. refreshSlots relies on this alignment.
	 */
	private final List<GearSlot> slots;

	private final List<Entity> slotItems;
	private final List<MenuBorder> slotBorders;

	public GearMenu(GameSession2<?> session, MenuManager menuManager, CameraController camera, PlayerSave playerSave,
			ItemDiscovery itemDiscovery, ItemState itemState, Rect screen, Rect bg, Rect title) {
		this.session = session;
		this.host = menuManager;
		this.playerSave = playerSave;
		final List<GearSlot> slotsPrimitive = new ArrayList<>();
		final List<MenuBorder> borderSlotsPrimitive = new ArrayList<>();
		final List<Entity> itemFacePrimitive = new ArrayList<>();

		MenuBorder mem;
		final float aspect = camera.getAspectRatio();
		final Rect all = screen.scaleAboutCenter(0.9f, 0.9f);

		// Without an explicit background rect, the heading panel spans the width of the 90% inner
		// area, from the inner area's max Y to the screen's max Y.
		final Rect content = bg == null
				? Rect.of(all.getMin().getX(), all.getMax().getY(), all.getMax().getX(), screen.getMax().getY())
				: bg;
		this.background = new CharacterView(session, menuManager, camera, title, true);

		// Shrinks the title rect to 40% about its center and adjusts its width against its height
		// using the camera aspect. The first of three Y slices of that rect gives the size of one
		// column.
		final Rect contentSquished = title.scaleAboutCenter(0.4f, 0.4f).scaleWidthToHeightOver(aspect);
		final Rect squishy = contentSquished.sliceY(0, 3).scaleWidthToHeightOverAndRelease(aspect);
		final Rect armorColumn;
		final Rect offArmorColumn;
		{
			final float sliceWidth = squishy.getWidth();
			final float sliceHeight = squishy.getHeight();
			// Only the copied width and height are used below, so squishy can be released here.
			squishy.release();
			// Each column is one slice wide and sits flush against the min-X or max-X edge of
			// contentSquished. It reaches from one slice height below that rect's min Y up to its
			// max Y.
			armorColumn = Rect.of(contentSquished.getMin().getX() - sliceWidth,
					contentSquished.getMin().getY() - sliceHeight, contentSquished.getMin().getX(),
					contentSquished.getMax().getY());
			offArmorColumn = Rect.of(contentSquished.getMax().getX(), contentSquished.getMin().getY() - sliceHeight,
					contentSquished.getMax().getX() + sliceWidth, contentSquished.getMax().getY());
		}
		// The min-X column holds BAG, RANGED, LEFT_HAND and CONSUMABLE in rows 0 to 3. The max-X
		// column holds HEAD, CHEST, RIGHT_HAND and FEET the same way.
		for (EquipSlot slot : EquipSlot.values()) {
			if (slot != EquipSlot.NONE) {
				final Rect slotIndex;
				switch (slot) {
				case BAG:
					slotIndex = armorColumn.sliceY(0, 4);
					break;
				case RANGED:
					slotIndex = armorColumn.sliceY(1, 4);
					break;
				case LEFT_HAND:
					slotIndex = armorColumn.sliceY(2, 4);
					break;
				case CONSUMABLE:
					slotIndex = armorColumn.sliceY(3, 4);
					break;
				case HEAD:
					slotIndex = offArmorColumn.sliceY(0, 4);
					break;
				case CHEST:
					slotIndex = offArmorColumn.sliceY(1, 4);
					break;
				case RIGHT_HAND:
					slotIndex = offArmorColumn.sliceY(2, 4);
					break;
				case FEET:
					slotIndex = offArmorColumn.sliceY(3, 4);
					break;
				default:
					// Unknown slots still get placed, in the consumable position
					Log2.errorWith("****** Missing slot bounds for " + slot, this);
					slotIndex = armorColumn.sliceY(3, 4);
					break;
				}
				// The slot and its tooltip use the cell scaled to 75%, while the border frames the
				// full cell around them.
				final Rect slotContent = slotIndex.scaleAboutCenter(0.75f, 0.75f);
				final GearSlot k;
				slotsPrimitive.add(k = new GearSlot(menuManager, camera, playerSave, itemDiscovery, itemState, slot, slotContent));
				itemFacePrimitive.add(new GearItemSlot(slotContent, playerSave, itemDiscovery, itemState, slot));
				{
					// A drag over the border is forwarded to the framed slot as a click at the
					// same point. canInteract returns false for the border itself.
					borderSlotsPrimitive.add(mem = new MenuBorder(menuManager, camera, slotIndex,
							MenuGraphic.MENU_BORDER_CENTER, BorderStyle.SLOT) {
						@Override
						protected void onDragged(GameSession2<?> session, float x, float y) {
							k.click(session, x, y);
						}

						@Override
						protected boolean canInteract() {
							return false;
						}
					});

				}
			}
		}

		// Center heading
		this.title = new TextButton("Gear", Color.WHITE, HorizontalAlignment.CENTER, VerticalAlignment.CENTER,
				TextRegion.HEADING, 10.0f, content, null, null, null);
		this.border = new MenuBorder(menuManager, camera, content, MenuGraphic.UNKNOWN_BORDER_CENTER, BorderStyle.PANEL);
		this.slots = Collections.unmodifiableList(slotsPrimitive);
		slotItems = Collections.unmodifiableList(itemFacePrimitive);
		this.slotBorders = Collections.unmodifiableList(borderSlotsPrimitive);
	}

	/**
	 * Draws the character view, then refreshes each slot and swaps the matching border's graphic.
	 * The border gets the rarity-based center graphic when something is equipped, and the plain
	 * slot border when the slot is empty.
	 */
	public void refreshSlots() {
		this.background.draw(session);
		for (int game = 0, end = slots.size(); game < end; ++game) {
			final GearSlot slot = slots.get(game);
			slot.refresh();
			final ItemInstance check = playerSave.getPlayerEntity().getAnimator().getEquipment().get(slot.getSlot());
			final MenuGraphic incorporeal = check != null
					? ItemMenuLib.getRarityBorderCenter(check.getDefinition().getRarity())
					: MenuGraphic.MENU_BORDER_CENTER;
			slotBorders.get(game).getCloseHandle().setWidget(incorporeal);
		}
	}

	@Override
	public boolean isVisible() {
		return visible;
	}

	@Override
	public void setVisible(boolean value) {
		// Returning on an unchanged value keeps repeated calls from adding the same widgets to the
		// menu manager again.
		if (value == this.visible) {
			return;
		}
		this.visible = value;
		if (value) {
			for (int game = 0, end = slots.size(); game < end; ++game) {
				this.slots.get(game).setVisible2(true);
			}
			for (int game = 0, end = slotBorders.size(); game < end; ++game) {
				this.slotBorders.get(game).setVisible(true);
			}
			// The title goes in through addMenuFirst. refreshSlots runs last, so the newly shown
			// widgets start from the current equipment.
			host.addMenus(this.slots);
			host.addMenus(this.slotItems);
			border.setVisible(true);
			host.addMenuFirst(title);
			this.background.setVisible(true);
			this.refreshSlots();
		} else {
			// Hiding undoes the show steps in reverse order, starting with the background and
			// ending with the slot borders.
			this.background.setVisible(false);
			host.removeMenu(title);
			border.setVisible(false);
			host.removeMenus(slotItems);
			host.removeMenus(slots);
			for (int game = 0, end = slotBorders.size(); game < end; ++game) {
				this.slotBorders.get(game).setVisible(false);
			}
		}

	}

}
