/*
 * Hud text element that shows how many copies of the item equipped in one slot the player carries.
 * getName looks up the equipped instance and counts its definition in the player's stacks on every
 * call. The other overrides fix it as active and enabled, with 14-point MENU text, no edge graphic
 * and no click action.
 */
package app.ui.hud.weapon;

import app.geometry.Edge;
import app.geometry.Rect;
import app.hud.config.element.AbstractHudElement;
import app.item.ItemInstance;
import app.state.PlayerSave;
import app.state.TurnState;
import app.texture.source.TextureSource;
import app.text.font.TextRegion;
import game.item.equip.EquipSlot;
import app.game.session.GameSession2;

public class StackCountHudMenu extends AbstractHudElement {

	private final PlayerSave player;
	private final EquipSlot slot;

	private static final TextRegion style = TextRegion.MENU;

	public StackCountHudMenu(
			PlayerSave player,
			EquipSlot slot,
			Rect hitbox) {
		super(hitbox, null, false);
		this.player = player;
		this.slot = slot;
	}

	@Override
	public boolean isActive() {
		return true;
	}

	@Override
	public Edge getEdge(TurnState turnState, TextureSource arrayFactory) {
		return null;
	}

	@Override
	protected void onActivate(GameSession2<?> game, float clickX, float clickY) {

	}

	@Override
	public boolean isRemoved() {
		return true;
	}

	@Override
	public float getTextSize() {
		return 14f;
	}

	// Shows the stack count of the equipped item, or nothing for a single item.
	@Override
	public String getName() {
		final ItemInstance item = player.getPlayerEntity().getAnimator().getEquipment().get(slot);
		if (item == null) {
			return null;
		}
		// Counts by definition, not by instance, so a slot holding one of three identical potions
		// yields the text "3"; a count of 0 or 1 gives null, so nothing is shown.
		final int stacks = player.getPlayerEntity().getAnimator().getStacks().countOf(item.getDefinition());
		if (stacks <= 1) {
			return null;
		}
		return String.valueOf(stacks);
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	public TextRegion getTextRegion() {
		return style;
	}
}
