/*
 * Hud slot button for one of four equipment slots: left hand, right hand, ranged or consumable.
 * The non-interactive instance draws the equipped item's inventory icon, or the slot's empty icon.
 * The interactive instance draws only the slot background and reports itself removed. Both run the
 * same click handler, which routes by slot and state: hand slots open the inventory filtered to
 * that slot, an empty ranged or consumable slot opens its swap popup, an equipped consumable is
 * used and possibly replaced, and a ranged click starts or cancels aim mode.
 */
package app.ui.hud.weapon;

import app.animation.model.AnimationClip;
import app.character.action.ActionTask;
import app.game.session.GameSession2;
import app.geometry.Edge;
import app.geometry.Rect;
import app.hud.config.MenuGraphic;
import app.hud.config.element.AbstractHudElement;
import app.item.Item;
import app.item.ItemInstance;
import app.item.ItemLocation;
import app.item.ItemType;
import app.item.TriggerType;
import app.item.action.UseAction;
import app.metrics.entry.CharacterStat;
import app.state.AttackType;
import app.state.EventController;
import app.state.GamePlayMode;
import app.state.ItemDiscovery;
import app.state.ItemState;
import app.state.PlayerSave;
import app.state.TurnState;
import app.texture.source.TextureSource;
import app.text.font.TextRegion;
import app.tile.effect.TileEvent;
import ui.inventory.InventoryTab;
import app.util.log.Log2;
import entity.CharacterBase;
import game.item.equip.EquipSlot;
import game.item.equip.Inventory;
import game.item.stack.ItemStack;
import game.item.stack.StackContainer;

public class WeaponHudMenu extends AbstractHudElement {

    private final EquipSlot slot;
    private final PlayerSave player;
    private final EventController eventController;
    private final ItemState itemState;
    private final ItemDiscovery itemLookup;
    private final boolean interactive;

	public WeaponHudMenu(
            PlayerSave player,
            EventController eventController,
            ItemState itemState,
            ItemDiscovery itemLookup,
            EquipSlot slot,
            Rect hitbox,
            boolean interactive) {
        super(hitbox, backgroundFor(slot));
        this.slot = slot;
        this.player = player;
        this.eventController = eventController;
        this.itemState = itemState;
        this.itemLookup = itemLookup;
        this.interactive = interactive;
    }

    /**
     * Maps each of the four hud slots to its background graphic; RANGED maps to null, so that slot
     * has no background. Any other slot throws a NullPointerException naming the slot, which the
     * constructor surfaces at build time.
     */
    private static MenuGraphic backgroundFor(EquipSlot slot) {
        switch (slot) {
            case LEFT_HAND:
                return MenuGraphic.MELEE_LEFT_BACKGROUND;
            case RIGHT_HAND:
                return MenuGraphic.MELEE_RIGHT_BACKGROUND;
            case RANGED:
                return null;
            case CONSUMABLE:
                return MenuGraphic.CONSUMABLE_BACKGROUND;
            default:
                throw new NullPointerException("Non equipment hud slot passed to WeaponHudMenu: " + slot);
        }
    }

    /**
     * Picks the placeholder icon for an empty slot; unlike backgroundFor, every one of the four
     * slots has one, and any other slot throws the same NullPointerException.
     */
    private static MenuGraphic emptyIconFor(EquipSlot slot) {
        switch (slot) {
            case LEFT_HAND:
                return MenuGraphic.EMPTY_MELEE_LEFT;
            case RIGHT_HAND:
                return MenuGraphic.EMPTY_MELEE_RIGHT;
            case RANGED:
                return MenuGraphic.EMPTY_RANGED;
            case CONSUMABLE:
                return MenuGraphic.EMPTY_CONSUMABLE;
            default:
                throw new NullPointerException("Non equipment hud slot passed to WeaponHudMenu: " + slot);
        }
    }

    @Override
    public Edge getEdge(TurnState turnState, TextureSource arrayFactory) {

        // The interactive instance draws no edge and relies on its background graphic; the icon
        // below is drawn only by the non-interactive instance.
        if (interactive) {
            return null;
        }

        MenuGraphic background;
        // While aiming, the ranged slot shows the cancel-aim graphic whatever is equipped.
        if (EquipSlot.RANGED == slot && GamePlayMode.AIM == eventController.getMode()) {
            background = MenuGraphic.CANCEL_AIM_RANGED;
        } else {
            final ItemInstance item = player.getPlayerEntity().getAnimator().getEquipment().get(slot);

            if (item == null) {
                background = emptyIconFor(slot);
            } else {
                // The equipped definition is first resolved through the item lookup, and the
                // inventory animation is read from that resolved definition.
                final Item itemDefinition = itemLookup.getRandomizedItem(itemState.getItemDefinitions(), item.getDefinition());
                final AnimationClip clip = itemDefinition.getStatType(ItemLocation.INVENTORY);
                // The icon name is the clip's frame at the turn state's clock with offset 0. A
                // missing clip or frame falls back to the empty-slot icon, looked up by handle; a
                // found name is looked up by name and returned directly.
                final String icon = clip == null ? null : clip.getNameFrames().itemAtClock(turnState, 0L);
                if (icon == null) {
                    background = emptyIconFor(slot);
                } else {
                    return arrayFactory.findByName(icon);
                }
            }
        }

        return arrayFactory.findByHandle(background);
    }

    @Override
    protected void onActivate(GameSession2<?> game, float clickX, float clickY) {

        final CharacterBase playerEntity = game.getItemState().getPlayerEntity();
        // Clicks are ignored entirely once the player is dead.
        if (playerEntity.isDead()) {
            return;
        }

        final Inventory playerAnimator = playerEntity.getAnimator();

        // An empty ranged or consumable slot opens its hotswap menu instead of the inventory.
        boolean primaryAction = true;
        if (EquipSlot.RANGED == slot || EquipSlot.CONSUMABLE == slot) {
            // Either an item in the slot or aim mode sends the click to the use or aim branches
            // below. Hand slots never enter this block, so they always reach the inventory branch.
            if (playerAnimator.getEquipment().get(slot) != null || GamePlayMode.AIM == game.getEffectState().getMode()) {
                primaryAction = false;
            } else {
                if (EquipSlot.RANGED == slot) {
                    final ItemInstance equipped = playerAnimator.getStacks().findByType(ItemType.RANGED_WEAPON);
                    // The ranged popup opens only when the stacks hold at least one ranged weapon;
                    // otherwise the click is logged and dropped.
                    if (equipped == null) {
                        Log2.infoWith("No ranged wepaons. Not opening hotswap", this);
                        return;
                    }
                    game.getChatState().getRangedSwapPopup().show();
                    return;
                } else if (EquipSlot.CONSUMABLE == slot) {
                    game.getChatState().getConsumableSwapPopup().show();
                    return;
                } else {
                    primaryAction = true;
                }
            }
        }

        // Opens the inventory tab with the grid filtered to this slot, refreshes the grid's slots
        // and shows the gear panel.
        if (primaryAction) {
            game.getChatState().getInventoryPanel().selectTab(InventoryTab.INVENTORY);
            game.getChatState().getInventoryGrid().setFilter(slot);
            game.getChatState().getInventoryGrid().refreshSlots();
            game.getChatState().getInventoryGrid().getItemPanel().showGear();
        } else if (slot == EquipSlot.CONSUMABLE) {

            final ItemInstance item = playerAnimator.getEquipment().get(EquipSlot.CONSUMABLE);
            if (item != null) {
                final Item itemDefinition = item.getDefinition();
                // Nothing is used unless the inventory grid accepts selecting this definition.
                final boolean allowed = game.getChatState().getInventoryGrid().selectItem(itemDefinition);
                if (allowed) {
                    final ItemType group = itemDefinition.getGroup();
                    if (ItemType.FOOD == group || ItemType.DRINK == group) {
                        final StackContainer inventoryStack = playerAnimator.getStacks();

                        // Using the last one: equip another food or drink of the same group.
                        if (inventoryStack.countOf(item.getDefinition()) <= 1) {
                            // With a single stack there is nothing else to switch to. Otherwise
                            // the first stack in stack order with the same group but a different
                            // guid is equipped, skipping stacks without a definition. Example:
                            // with stacks [apple x1, bread, potion] and the apple equipped, the
                            // apple is skipped by guid and bread, also FOOD, takes the slot.
                            final int stackCount = inventoryStack.getStackCount();
                            if (stackCount > 1) {
                                final String guid = itemDefinition.getGuid();
                                for (int i = 0; i < stackCount; ++i) {
                                    final ItemStack stack = inventoryStack.getStack(i);
                                    final Item definition = stack.getDefinition();
                                    if (definition == null) {
                                        continue;
                                    }
                                    if (definition.getGuid().equals(guid)) {
                                        continue;
                                    }
                                    if (definition.getGroup() == group) {
                                        final ItemInstance instance = stack.peek();
                                        playerAnimator.getEquipment().equip(
                                                EquipSlot.CONSUMABLE,
                                                instance);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // Uses the instance read before the swap, so the consumed item is the old one
                    // even when a replacement now occupies the slot. The action buttons then
                    // collapse and the quick-action toggle is resynced.
                    UseAction.useItem(game, item);
                    game.getChatState().getActionButtons().setExpanded(false);
                    game.getChatState().getQuickActionToggle().syncState(game);
                }
            }
        } else if (game.getEffectState().getMode() == GamePlayMode.NORMAL || game.getEffectState().getMode() == GamePlayMode.AIM) {

            final GamePlayMode mode = game.getEffectState().getMode();
            if (GamePlayMode.AIM == mode) {
                Log2.infoWith("Mode is aim - switching to normal", this);
                game.getEffectState().setMode(GamePlayMode.NORMAL);
                return;
            } else if (GamePlayMode.NORMAL != mode) {
                Log2.infoWith("Not in normal mode to start aim mode - aborting click", this);
                return;
            }

            final ActionTask ai = game.getItemState().getActiveAction();

            // Aim does not start while an active action exists whose plan reports complete.
            if (ai != null && ai.getPlan() != null && ai.getPlan().isComplete()) {
                return;
            }

            ItemInstance item = playerAnimator.getEquipment().get(slot);
            if (item != null) {
                // The aim event is the one registered under the weapon's ON_RANGED_CAST trigger
                // script. When none is registered, a warning is logged and the mode stays NORMAL.
                final TileEvent event = game.getEffectState().getEventRegistry().getEvent(
                        item.getDefinition().getTriggerScript(TriggerType.ON_RANGED_CAST));
                if (event == null) {
                    Log2.warnWith("No aim event for " + item, this);
                } else {
                    // The pending event and the selected item are stored, and the special-attack
                    // flag is cleared, before startAim runs with the RANGED_ATTACK_DISTANCE stat
                    // and the RANGED_WEAPON_GOLD attack type.
                    game.getEffectState().setPendingEvent(event);
                    game.getEffectState().setSelectedItem(item);
                    game.getEffectState().setSpecialAttack(false);
                    game.getEffectState().startAim(game, CharacterStat.RANGED_ATTACK_DISTANCE, AttackType.RANGED_WEAPON_GOLD);
                }
            }
        }
    }

    @Override
    public boolean isRemoved() {
        return interactive;
    }

    @Override
    public MenuGraphic getBackgroundGraphic() {
        // Counterpart of getEdge and isRemoved: only the interactive instance, which isRemoved
        // reports as removed, keeps the slot background; the non-interactive one returns null here
        // and draws the item icon instead.
        return !interactive ? null : super.getBackgroundGraphic();
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public TextRegion getTextRegion() {
        return null;
    }
}
