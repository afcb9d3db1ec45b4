/*
 * Text overlay that prints the size of the stack at a bag cell's index, worked out from the
 * panel's page, the page size and the cell offset. getCount returns -1 when there is nothing to
 * count, and getName turns that value, or a single item, into no text.
 */
package app.item.slot;

import app.game.session.GameSession2;
import app.geometry.Edge;
import app.geometry.Rect;
import app.hud.config.element.AbstractHudElement;
import app.state.PlayerSave;
import app.state.TurnState;
import app.text.font.TextRegion;
import app.texture.source.TextureSource;
import app.ui.bag.InventoryPanel;
import game.item.stack.ItemStack;

public class SlotCountOverlay extends AbstractHudElement {
	private final PlayerSave inventory;
	private final InventoryPanel slot;
	private final TextRegion tooltip;
	private final int offset;
	
	public SlotCountOverlay(PlayerSave inventory, Rect rect, InventoryPanel slot, TextRegion region, int offset) {
		super(rect, null);
		this.inventory = inventory;
		this.slot = slot;
		this.tooltip = region;
		this.offset = offset;
	}
	
	@Override
	public boolean isTextVisible() {
		return true;
	}
	
	@Override
	public Edge getEdge(TurnState turnState, TextureSource textureMap) {
		return null;
	}
	
	@Override
	protected void onActivate(GameSession2<?> session, float mouseX, float mouseY) {
	}
	
	protected int getSlotIndex() {
		// Without a panel the page term is 0, so the index is just the offset.
		final int mult = this.slot == null ? 0 : this.slot.getPage() * this.slot.getPageSize();
		return mult + this.offset;
	}
	
	protected int getCount() {
		final int size = getSlotIndex();
		if(size >= this.inventory.getPlayerEntity().getAnimator().getStacks().getStackCount()) {
			return -1;
		}
		final ItemStack stack = this.inventory.getPlayerEntity().getAnimator().getStacks().getStack(size);
		if(stack == null || stack.isEmpty()) {
			return -1;
		}
		final int stackSize = stack.size();
		return stackSize < 1 ? -1 : stackSize;
	}
	
	@Override
	public boolean isRemoved() {
		return true;
	}
	
	@Override
	public float getTextSize() {
		return 12;
	}
	
	@Override
	public Rect getHitbox() {
		return super.getHitbox();
	}
	
	@Override
	public String getName() {
		int count = this.getCount();
		// A count of one and the -1 marker both hide the label; a stack of 5 shows "5".
		if(count <= 1) {
			return null;
		}
		return String.valueOf(count);
	}
	
	@Override
	public TextRegion getTextRegion() {
		return this.tooltip;
	}
	
	@Override
	public boolean isEnabled() {
		// Enabled for any index below capacity, including cells with no stack, which then show no
		// text through getName.
		return this.inventory.getPlayerEntity().getAnimator().getStacks().getCapacity() > this.getSlotIndex();
	}
}
