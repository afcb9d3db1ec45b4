/*
 * Draws one bag cell: either the inventory animation of the item in the stack at the cell's index
 * or, for cells built as unavailable, a locked background past the container's capacity. The index
 * is the page times the page size plus the cell's offset, read fresh on each call. getEdge and
 * locate take the texture and the transform from the same frame of the same clip. A click selects
 * the index and shows the item panel's bag view.
 */
package app.item.slot;

import app.animation.model.AnimationClip;
import app.geometry.Edge;
import app.geometry.Rect;
import app.geometry.XyTransform;
import app.game.session.GameSession2;
import app.hud.config.HudTexture;
import app.hud.config.MenuGraphic;
import app.hud.config.element.AbstractHudElement;
import app.item.ItemLocation;
import app.services.GameServices;
import app.state.CameraController;
import app.state.ItemDiscovery;
import app.state.ItemState;
import app.state.MenuManager;
import app.state.PlayerSave;
import app.state.TurnState;
import app.text.font.TextRegion;
import app.texture.source.TextureSource;
import app.ui.bag.InventoryPanel;
import game.item.stack.ItemStack;
import game.item.stack.StackContainer;

public class InventorySlotWidget extends AbstractHudElement {
	private final GameServices assets;
	private final PlayerSave inventory;
	private final ItemState player;
	private final ItemDiscovery renderer;
	private final MenuManager game;
	private final InventoryPanel slot;
	private final int offset;
	/**
	 * Fixed at construction. An unavailable cell never draws an item, draws the locked background
	 * only when its index falls outside capacity, and is always enabled.
	 */
	private final boolean unavailable;
	
	public InventorySlotWidget(MenuManager game, CameraController<?> cameraController, PlayerSave inventory, ItemState player, ItemDiscovery renderer, GameServices assets, InventoryPanel slot, int offset, Rect rect, boolean unavailable) {
		// The rect is scaled to 98 percent about its centre, which insets the cell slightly within
		// its layout rect.
		super(rect.scaleAboutCenter(0.98f, 0.98f), MenuGraphic.BAG_SLOT_BACKGROUND_EMPTY);
		this.game = game;
		this.inventory = inventory;
		this.player = player;
		this.renderer = renderer;
		this.assets = assets;
		this.slot = slot;
		this.offset = offset;
		this.unavailable = unavailable;
	}
	
	@Override
	public Edge getEdge(TurnState turnState, TextureSource textureMap) {
		final int index = this.getSlotIndex();
		if(unavailable) {
			// Indices inside capacity skip to the null return, so an unavailable cell with room
			// left draws nothing.
			if(index < 0 || index >= this.inventory.getPlayerEntity().getAnimator().getStacks().getCapacity()) {
				String action = game.getMenuRegistry().getTexturePath(HudTexture.BAG_SLOT_UNAVAILABLE_BG);
				AnimationClip clip = this.assets.getAnimationLibrary().getClip(action);
				if(clip != null) {
					// Frame 0 of the clip's name frames at the current turn clock gives the
					// texture name; a missing clip or frame falls through to null.
					String clipState = clip.getNameFrames().itemAtClock(turnState, 0);
					if(clipState != null) {
						return textureMap.findByName(clipState);
					}
				}
			}
			
			return null;
		}
		
		if(index < 0 || index >= this.inventory.getPlayerEntity().getAnimator().getStacks().getStackCount()) {
			return null;
		}
		final ItemStack stack = this.inventory.getPlayerEntity().getAnimator().getStacks().getStack(index);
		if(stack == null || stack.isEmpty()) {
			return null;
		}
		
		// The inventory clip is taken from the randomized appearance of the stack's definition, so
		// the icon follows the renderer's mapping rather than the definition itself.
		final AnimationClip clip = this.renderer.getRandomizedItem(this.player.getItemDefinitions(), stack.getDefinition()).getStatType(ItemLocation.INVENTORY);
		if(clip != null) {
			String clipState = clip.getNameFrames().itemAtClock(turnState, 0);
			if(clipState != null) {
				return textureMap.findByName(clipState);
			}
		}
		
		return null;
	}
	
	@Override
	protected void onActivate(GameSession2<?> session, float mouseX, float mouseY) {
		// An open bag view is hidden first, even when the click lands on an empty cell and nothing
		// is reopened.
		if(this.slot.getItemPanel().isBagShowing()) {
			this.slot.getItemPanel().hide();
		}
		
		final int index = this.getSlotIndex();
		final StackContainer stacks = this.inventory.getPlayerEntity().getAnimator().getStacks();
		// Only a non-empty stack within the stack count gets selected; out-of-range or empty
		// clicks leave the previous selection in place.
		if(index < 0 || index >= stacks.getStackCount()) {
			return;
		}
		final ItemStack stack = stacks.getStack(index);
		if(stack.isEmpty()) {
			return;
		}
		
		slot.setSelectedIndex(index);
		this.slot.getItemPanel().showBag();
	}
	
	protected int getSlotIndex() {
		return (this.slot.getPage() * this.slot.getPageSize()) + this.offset;
	}
	
	@Override
	public XyTransform locate(TurnState turnState) {
		final int index = this.getSlotIndex();
		// Mirrors getEdge branch for branch. It falls back to the base transform wherever no
		// icon or locked background applies.
		if(unavailable) {
			if(index < 0 || index >= this.inventory.getPlayerEntity().getAnimator().getStacks().getCapacity()) {
				String action = game.getMenuRegistry().getTexturePath(HudTexture.BAG_SLOT_UNAVAILABLE_BG);
				AnimationClip clip = this.assets.getAnimationLibrary().getClip(action);
				if(clip != null) {
					XyTransform xform = clip.getImageFrames().itemAtClock(turnState, 0);
					if(xform != null) {
						return xform;
					}
				}
			}
			
			return super.locate(turnState);
		}
		if(index < 0 || index >= this.inventory.getPlayerEntity().getAnimator().getStacks().getStackCount()) {
			return super.locate(turnState);
		}
		final ItemStack stack = this.inventory.getPlayerEntity().getAnimator().getStacks().getStack(index);
		if(stack == null || stack.isEmpty()) {
			return super.locate(turnState);
		}
		
		XyTransform res = null;
		final AnimationClip clip = this.renderer.getRandomizedItem(this.player.getItemDefinitions(), stack.getDefinition()).getStatType(ItemLocation.INVENTORY);
		if(clip != null) {
			res = clip.getImageFrames().itemAtClock(turnState, 0);
		}
		
		return res == null ? super.locate(turnState) : res;
	}
	
	@Override
	public boolean isRemoved() {
		return !this.isEnabled();
	}
	
	@Override
	public MenuGraphic getBackgroundGraphic() {
		return null;
	}
	
	@Override
	public TextRegion getTextRegion() {
		return null;
	}
	
	@Override
	public boolean isEnabled() {
		if(this.unavailable) {
			return true;
		}
		final int index = this.getSlotIndex();
		// Normal cells are enabled below capacity, so with capacity 20, index 19 is enabled and
		// index 20 is not. isRemoved is the inverse.
		return !(this.inventory.getPlayerEntity().getAnimator().getStacks().getCapacity() <= index);
	}
}
