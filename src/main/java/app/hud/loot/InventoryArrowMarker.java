/*
 * Inventory slot tied to one item instance. setItem resolves the item's displayed form and its
 * rarity border, and getEdge and locate play that form's inventory clip timed from the slot's last
 * activation. onActivate asks the player updater to pick the item up; if it accepts, a
 * LootArrowMarker tween runs from the slot to a loot or default destination. The slot counts as
 * removed whenever isEnabled is false, which requires an item and both the HUD and the highlight
 * to be showing.
 */
package app.hud.loot;

import app.animation.model.AnimationClip;
import app.game.session.GameSession2;
import app.geometry.Edge;
import app.geometry.Rect;
import app.geometry.XyTransform;
import app.hud.config.ItemMenuLib;
import app.hud.config.MenuGraphic;
import app.item.Item;
import app.item.ItemInstance;
import app.item.ItemLocation;
import app.item.ItemType;
import app.render.color.Color;
import app.state.ItemDiscovery;
import app.state.ItemState;
import app.state.MenuManager;
import app.state.TurnState;
import app.texture.source.TextureSource;
import app.util.log.Log2;
import app.hud.config.element.AbstractHudElement;
import app.text.font.TextRegion;

/**
 * Inventory slot showing an item's inventory animation. Background instances draw no texture and
 * instead expose the rarity border through getBackgroundGraphic.
 */
public class InventoryArrowMarker extends AbstractHudElement {
  private final Rect lootIcon;
  private final Rect defaultIcon;
  private final MenuManager player;
  /**
   * Background slots only supply the rarity border, while foreground slots draw the item clip.
   */
  private final boolean background;
  private ItemInstance item;
  /**
   * Displayed item resolved through ItemDiscovery from the instance's definition; it is null when
   * no instance is set.
   */
  private Item animations;
  /**
   * Rarity border for the last item set. setItem leaves it unchanged when given null, which also
   * disables the slot.
   */
  private MenuGraphic iconKind = null;

  public InventoryArrowMarker(MenuManager hud, Rect hitbox, Rect defaultIcon, Rect lootIcon, boolean background) {
    super(hitbox, null, false);
    this.player = hud;
    this.background = background;
    this.defaultIcon = defaultIcon;
    this.lootIcon = lootIcon;
  }

  @Override
  public Edge getEdge(TurnState time, TextureSource textures) {
    if (!background && animations != null) {
      AnimationClip clip = animations.getStatType(ItemLocation.INVENTORY);
      if (clip == null) {
        Log2.errorWith("Missing animation for " + animations + " " + ItemLocation.INVENTORY, this);
        return null;
      }
      // The clock offset is the last activation time, so the clip is sampled relative to that
      // moment.
      return textures.findByName(clip.getNameFrames().itemAtClock(time, getLastActivatedTime()));
    }
    return null;
  }

  @Override
  protected void onActivate(GameSession2<?> state, float x, float y) {
    if (!isEnabled()) return;
    // The item is captured before the pickup call so it can feed the tween that follows.
    Item current = animations;
    // The pickup can be refused even when the slot is enabled, for example after the player has
    // already acted this turn.
    if (!state.getUpdateCycle().getPlayerUpdater().pickUpItem(state, item)) {
      return;
    }
    // Items in the LOOT group fly to lootIcon, and all others fly to defaultIcon.
    Rect dest = current.getGroup() == ItemType.LOOT ? lootIcon : defaultIcon;
    // The tween starts now at this slot's hitbox and lasts ItemMenuLib.getSlopTimeForSensitivity()
    // beyond the store's millisecond clock, drawn with the rarity border.
    MenuGraphic center = iconKind;
    // Animates the item icon from this slot to its destination
    LootArrowMarker elm = new LootArrowMarker(state, center, current, getHitbox(), dest, state.getEphemeralStore().getTimeMs(),
        state.getEphemeralStore().getTimeMs() + ItemMenuLib.getSlopTimeForSensitivity()
    );
    // The tween is placed at the front of the chat state's menu list.
    state.getChatState().addMenuFirst(elm);
  }

  public void setItem(ItemState itemState, ItemDiscovery itemDiscovery, ItemInstance instance) {
    this.item = instance;
    if (instance != null) {
      this.animations = itemDiscovery.getRandomizedItem(itemState.getItemDefinitions(), instance.getDefinition());
      iconKind = ItemMenuLib.getRarityBorderCenter(instance.getDefinition().getRarity());
    } else {
      this.animations = null;
    }
  }

  @Override
  public XyTransform locate(TurnState time) {
    if (!background && animations != null) {
      AnimationClip clip = animations.getStatType(ItemLocation.INVENTORY);
      if (clip == null) {
        Log2.errorWith("Missing animation for " + animations + " " + ItemLocation.INVENTORY, this);
        return null;
      }
      return clip.getImageFrames().itemAtClock(time, getLastActivatedTime());
    }
    // Background slots and empty slots use the base element's transform.
    return super.locate(time);
  }

  @Override
  public boolean isRemoved() {
    // The slot is click-through whenever there is no item or the HUD or highlight is hidden.
    return !isEnabled();
  }

  @Override
  public MenuGraphic getBackgroundGraphic() {
    // Foreground slots return null here.
    return background ? iconKind : null;
  }

  @Override
  public Color getTint() {
    return Color.WHITE;
  }

  @Override
  public TextRegion getTextRegion() {
    return null;
  }

  @Override
  public boolean isEnabled() {
    return item != null && !player.isHideHud() && !player.isHideHighlight();
  }

  @Override
  public String toString() {
    return super.toString() + " is bg: " + background;
  }
}
