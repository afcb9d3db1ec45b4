/*
 * A HUD button that fires the special attack of the item in one hand (leftHand picks the slot), or
 * the unarmed attack when that hand holds no item with an ON_SPECIAL_ATTACK_USAGE script. Icon and
 * position follow the item's animation clip for its charged or uncharged state, and otherwise
 * fixed unarmed graphics. onActivate checks mode, player state and charge, then resolves an event
 * guid. It either schedules that event at once for consumable items, or stores it and starts
 * aiming.
 */
package app.hud.action;

import app.audio.event.SoundEvent;
import app.vision.EventType;
import entity.CharacterBase;
import app.metrics.entry.CharacterStat;
import app.metrics.entry.RangedValue;
import app.tile.effect.TileEvent;
import app.geometry.Edge;
import app.geometry.Rect;
import app.geometry.XyTransform;
import app.animation.model.AnimationClip;
import app.texture.source.TextureSource;
import app.hud.config.MenuGraphic;
import app.hud.config.element.AbstractHudElement;
import app.item.ItemInstance;
import app.item.ItemLocation;
import app.item.TriggerType;
import game.item.equip.EquipSlot;
import app.state.AttackType;
import app.state.GamePlayMode;
import app.state.PlayerSave;
import app.state.TurnState;
import app.game.session.GameSession2;
import app.text.font.TextRegion;
import app.util.log.Log2;

public class SpecialAttackAction extends AbstractHudElement {
    private final PlayerSave player;
    private final boolean leftHand;

    public SpecialAttackAction(final PlayerSave player, final Rect bounds, final boolean leftHand) {
        super(bounds, null);
        this.player = player;
        this.leftHand = leftHand;
    }

    /**
     * Returns the item's clip for SPECIAL_ATTACK_AVAILABLE when charged, otherwise the one for
     * SPECIAL_ATTACK_NOT_AVAILABLE; null means no qualifying item, which getEdge and locate treat
     * as unarmed.
     */
    private AnimationClip getSpecialAttackAbility() {
        final CharacterBase player = this.player.getPlayerEntity();
        final boolean hasCharge = hasSpecialAttackPower(player);
        final ItemInstance item = getAttackItem(player);
        if (item != null) {
            final ItemLocation location = hasCharge ? ItemLocation.SPECIAL_ATTACK_AVAILABLE : ItemLocation.SPECIAL_ATTACK_NOT_AVAILABLE;
            return item.getDefinition().getStatType(location);
        }
        return null;
    }

    private ItemInstance getAttackItem(final CharacterBase player) {
        final EquipSlot localSlot = leftHand ? EquipSlot.LEFT_HAND : EquipSlot.RIGHT_HAND;
        final ItemInstance item = player.getAnimator().getEquipment().get(localSlot);
        if (item == null) {
            return null;
        }
        // An equipped item without a special attack script is ignored, so the hand counts as
        // unarmed for both display and activation.
        if (item.getDefinition().getTriggerScript(TriggerType.ON_SPECIAL_ATTACK_USAGE) == null) {
            return null;
        }
        return item;
    }

    private static boolean hasSpecialAttackPower(final CharacterBase player) {
        // Any positive summed SPECIAL_ATTACK_POWER counts as charged; a total of 0 or below does
        // not.
        return player.getStatCalculator().sumCountFor(CharacterStat.SPECIAL_ATTACK_POWER) > 0;
    }

    @Override
    public Edge getEdge(final TurnState timing, final TextureSource source) {
        final CharacterBase player = this.player.getPlayerEntity();
        final boolean hasCharge = hasSpecialAttackPower(player);
        final AnimationClip ability = getSpecialAttackAbility();
        if (ability != null) {
            // The frame is chosen from the clip's name frames by the current clock, so an item
            // icon can animate while the unarmed icons stay fixed.
            return source.findByName(ability.getNameFrames().itemAtClock(timing, 0));
        }
        if (hasCharge) {
            return source.findByHandle(MenuGraphic.UNARMED_SPECIAL_ATTACK_AVAILABLE);
        }

        return source.findByHandle(MenuGraphic.UNARMED_SPECIAL_ATTACK_NOT_AVAILABLE);
    }

    @Override
    public XyTransform locate(final TurnState timing) {
        final AnimationClip ability = getSpecialAttackAbility();
        if (ability != null) {
            return ability.getImageFrames().itemAtClock(timing, 0);
        }
        return super.locate(timing);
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
    protected void onActivate(final GameSession2<?> context, final float x, final float z) {
        final GamePlayMode mode = context.getEffectState().getMode();
        // Presses during spectate or event mode are dropped without a log or sound.
        if (GamePlayMode.SPECTATE == mode || GamePlayMode.EVENT == mode) {
            return;
        }
        // A second press while aiming cancels the aim by returning to NORMAL instead of firing.
        if (GamePlayMode.AIM == mode) {
            context.getEffectState().setMode(GamePlayMode.NORMAL);
            return;
        }
        final CharacterBase player = this.player.getPlayerEntity();
        if (player.isInitialized() || player.isDead()) {
            Log2.warnWith("Can't use special attack, player is dead", this);
            return;
        }
        final boolean hasSpecialAttackPower = hasSpecialAttackPower(player);
        if (!hasSpecialAttackPower) {
            context.getPlatformInfo().playSoundKey(SoundEvent.CANT_DO_SOMETHING);
            return;
        }
        TileEvent event;
        final ItemInstance item = getAttackItem(player);
        final String guid;
        if (item != null) {
            guid = item.getDefinition().getTriggerScript(TriggerType.ON_SPECIAL_ATTACK_USAGE);
        } else {
            // Unarmed: the guid comes from the registry character named by the player's owner
            // name, via its FOR_SPECIAL_ATTACK event script.
            guid = context.getNpcState().getCharacterRegistry().getCharacter(player.getOwnerName()).getEventScript(EventType.FOR_SPECIAL_ATTACK);
        }
        if (guid == null) {
            Log2.errorWith("*** Missing special attack event: " + (item == null ? "on player" : "on item " + item.getDefinition().getName()), this);
            return;
        }
        event = context.getEffectState().getEventRegistry().getEvent(guid);
        if (event == null) {
            Log2.errorWith("Unknown action event for guid '" + guid + "'", this);
            return;
        }
        // Consumable items skip aiming: the SPECIAL_ATTACK_POWER target drops by one (e.g. 2 to
        // 1), the event is scheduled with the player's location as both endpoints, and the HUD is
        // refreshed.
        if (item != null && item.getDefinition().isConsumable()) {
            final RangedValue stat = player.getStats().getTarget(CharacterStat.SPECIAL_ATTACK_POWER);
            player.getStats().putTarget(stat.withValue(stat.getValue() - 1));
            context.getEffectState().scheduleEvent(context, guid, player.getLocation(), player.getLocation(), player.getCreatedAt());
            context.getChatState().refresh();
            return;
        }

        // Otherwise the event, the item (null when unarmed) and the charge flag are stored on
        // effect state before startAim, leaving the event pending during aim mode.
        context.getEffectState().setPendingEvent(event);
        context.getEffectState().setSelectedItem(item);
        context.getEffectState().setSpecialAttack(hasSpecialAttackPower);
        context.getEffectState().startAim(context, null, AttackType.SPECIAL_ATTACK);
    }
}
