/*
 * A HUD button that shows the equipped bag and opens or closes the inventory panel. refreshBagItem
 * looks up the bag in the player's BAG equipment slot and caches its inventory animation clip.
 * getEdge draws the current frame of that clip, falling back to the empty-bag graphic. The cache
 * changes only when refreshBagItem is called, so it must run after the equipped bag changes.
 */
package ui.inventory.bag;

import app.geometry.Edge;
import app.geometry.Rect;
import app.animation.model.AnimationClip;
import app.texture.source.TextureSource;
import app.item.ItemInstance;
import app.item.ItemLocation;
import game.item.equip.EquipSlot;
import app.state.GamePlayMode;
import app.state.ItemDiscovery;
import app.state.ItemState;
import app.state.PlayerSave;
import app.state.TurnState;
import app.game.session.GameSession2;
import app.text.font.TextRegion;
import app.hud.config.MenuGraphic;
import app.hud.config.element.AbstractHudElement;
import ui.inventory.InventoryPanel;
import entity.CharacterBase;

public class BagButton extends AbstractHudElement {
    private final PlayerSave player;
    private final InventoryPanel visibilityWidget;
    private final ItemDiscovery itemCacheFactory;
    private final ItemState resourceLoader;
    /**
     * Null when no bag is equipped or refreshBagItem has not yet run; getEdge then draws
     * EMPTY_BAG.
     */
    private AnimationClip bagItemCache;

    public BagButton(PlayerSave player, InventoryPanel visibilityWidget, Rect rect,
                     ItemDiscovery rebuilder, ItemState resource) {
        super(rect, null);
        this.player = player;
        this.visibilityWidget = visibilityWidget;
        this.itemCacheFactory = rebuilder;
        this.resourceLoader = resource;
    }

    @Override
    public Edge getEdge(TurnState time, TextureSource renderer) {
        if (bagItemCache != null) {
            // Picks the clip's frame name for the current turn time. If there is no frame, the
            // code falls through to the empty-bag graphic.
            String playback = bagItemCache.getNameFrames().itemAtClock(time, 0L);
            if (playback != null) {
                return renderer.findByName(playback);
            }
        }

        return renderer.findByHandle(MenuGraphic.EMPTY_BAG);
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public TextRegion getTextRegion() {
        return null;
    }

    @Override
    protected void onActivate(GameSession2<?> game, float width, float height) {
        // click toggles visibility
        if (GamePlayMode.NORMAL != game.getEffectState().getMode()) {
            return;
        }
        boolean currentVisibility = visibilityWidget.isVisible();

        // while the character is busy the bag can only be closed
        CharacterBase selectedEntity = game.getItemState().getPlayerEntity();
        // When the player entity reports isInitialized or isDead, an open panel is closed and a
        // closed one stays closed.
        if (selectedEntity.isInitialized() || selectedEntity.isDead()) {
            if (currentVisibility) {
                visibilityWidget.setVisible(false);
            }
            return;
        }

        // Opening, but not closing, first finishes the character's current action and autosaves.
        if (!currentVisibility) {
            selectedEntity.finishAction(game, false);
            game.autoSave();
        }

        visibilityWidget.setVisible(!currentVisibility);
    }

    /**
     * Resolves the equipped bag through ItemDiscovery against the ItemState item definitions and
     * keeps the INVENTORY clip.
     */
    public void refreshBagItem() {
        ItemInstance bagItem = this.player.getPlayerEntity().getAnimator().getEquipment().get(EquipSlot.BAG);
        if (bagItem == null) {
            this.bagItemCache = null;
        } else {
            this.bagItemCache = this.itemCacheFactory
                    .getRandomizedItem(this.resourceLoader.getItemDefinitions(), bagItem.getDefinition()).getStatType(ItemLocation.INVENTORY);
        }
    }
}
