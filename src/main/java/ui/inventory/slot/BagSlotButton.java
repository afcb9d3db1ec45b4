/*
 * Draws the item held in one backpack slot of the player entity, chosen by slotIndex, over the
 * empty-slot background. On each draw, getEdge reads the player's stacks and resolves the item's
 * INVENTORY animation clip through ItemDiscovery and the ItemState item definitions. It then draws
 * the clip's frame for the current turn time. Every case with nothing to draw returns null.
 */
package ui.inventory.slot;

import app.geometry.Edge;
import app.geometry.Rect;
import app.animation.model.AnimationClip;
import app.texture.source.TextureSource;
import app.item.ItemLocation;
import game.item.stack.ItemStack;
import app.state.ItemDiscovery;
import app.state.ItemState;
import app.state.PlayerSave;
import app.state.TurnState;
import app.game.session.GameSession2;
import app.text.font.TextRegion;
import app.hud.config.MenuGraphic;
import app.hud.config.element.AbstractHudElement;

public class BagSlotButton extends AbstractHudElement {
    private final PlayerSave player;
    /**
     * A zero-based index into the player's stacks, compared against their capacity on each call.
     */
    private final int slotIndex;
    private final ItemDiscovery itemCacheFactory;
    private final ItemState resourceLoader;

    public BagSlotButton(Rect rect, PlayerSave player,
                         ItemDiscovery factory, ItemState resourceLoader,
                         int slotIndex) {
        super(rect, MenuGraphic.BAG_SLOT_BACKGROUND_EMPTY);

        this.slotIndex = slotIndex;
        this.player = player;
        this.itemCacheFactory = factory;
        this.resourceLoader = resourceLoader;
    }

    @Override
    public TextRegion getTextRegion() {
        return null;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public Edge getEdge(TurnState time, TextureSource renderer) {
        // The index must be below the capacity. For example, with a capacity of 8, slot 8 and
        // above draw nothing.
        if (player.getPlayerEntity().getAnimator().getStacks().getCapacity() <= slotIndex) {
            // slot index is past the end of the backpack
            return null;
        }

        // Returns null for an empty slot or a stack with no definition.
        ItemStack item = player.getPlayerEntity().getAnimator().getStacks().getStack(slotIndex);
        if (item == null) {
            return null;
        }

        if (item.getDefinition() == null) {
            return null;
        } else {
            // The clip is looked up again on every draw, since nothing is cached per slot. If
            // there is no clip, or no frame at the current time, the result is null.
            AnimationClip gearCache = this.itemCacheFactory
                    .getRandomizedItem(this.resourceLoader.getItemDefinitions(), item.getDefinition()).getStatType(ItemLocation.INVENTORY);
            if (gearCache != null) {
                // animated item
                String playback = gearCache.getNameFrames().itemAtClock(time, 0L);
                if (playback == null) {
                    return null;
                }

                return renderer.findByName(playback);
            }
        }

        return null;
    }

    @Override
    public MenuGraphic getBackgroundGraphic() {
        if (player.getPlayerEntity().getAnimator().getStacks().getCapacity() <= slotIndex) {
            // slot index is past the end of the backpack
            return super.getBackgroundGraphic();
        }

        ItemStack item = player.getPlayerEntity().getAnimator().getStacks().getStack(slotIndex);
        if (item == null) {
            return super.getBackgroundGraphic();
        }

        if (item.getDefinition() == null) {
            return super.getBackgroundGraphic();
        }

        return super.getBackgroundGraphic();
    }

    @Override
    protected void onActivate(GameSession2<?> game, float width, float height) {
        throw new AbstractMethodError();
    }
}
