/*
 * A HUD button bound to one MoveMode and an AbilityManager: getEdge picks its icon from the
 * ability's state, and onActivate tries to activate it. Subclasses only choose the MoveMode.
 * Activation is refused unless the player still has turn budget and passes the initialized/dead
 * check. After a successful activate call, the chat state HUD is refreshed and the quick action
 * controls are updated.
 */
package app.hud.action;

import entity.CharacterBase;
import app.npc.mode.MoveMode;
import app.geometry.Edge;
import app.geometry.Rect;
import app.texture.source.TextureSource;
import app.hud.config.MenuGraphic;
import app.hud.config.element.AbstractHudElement;
import app.state.AbilityManager;
import app.state.TurnState;
import app.game.session.GameSession2;
import app.text.font.TextRegion;
import app.util.log.Log2;

public abstract class ActionBase extends AbstractHudElement {
    private final AbilityManager ability;
    private final MoveMode actionType;

    public ActionBase(final AbilityManager ability, final MoveMode actionType, final Rect bounds) {
        super(bounds, null);
        this.ability = ability;
        this.actionType = actionType;
    }

    @Override
    public Edge getEdge(final TurnState timing, final TextureSource source) {
        final MenuGraphic left;
        // Active is tested before canActivate, so a running ability shows its active graphic even
        // if it could also be activated again; only when both tests fail does it show the
        // unavailable graphic.
        if (ability.isActive(actionType)) {
            left = actionType.getActiveState();
        } else if (ability.canActivate(actionType)) {
            left = actionType.getAvailableState();
        } else {
            left = actionType.getNotAvailableState();
        }
        final Edge cachedTexture = source.findByHandle(left);
        return cachedTexture;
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
        final CharacterBase player = context.getItemState().getPlayerEntity();
        // Refuses while the player's spentTurns is at or past the current turn, the same gate
        // WaitAction uses.
        if (player.getSpeedModifier() >= context.getEphemeralStore().getTurn()) {
            Log2.warnWith("Can't use ability, players turn > current turn", this);
            return;
        }
        // Refuses when either isInitialized or isDead returns true; like the turn check, it only
        // logs and leaves the ability untouched.
        if (player.isInitialized() || player.isDead()) {
            Log2.warnWith("Can't use ability, player is dead", this);
            return;
        }
        ability.activate(context, actionType);

        // Runs only after activate, so the HUD is refreshed and the ability popup collapsed before
        // its toggle button is synced to it.
        context.getChatState().refresh();
        context.getChatState().getActionButtons().setExpanded(false);
        context.getChatState().getQuickActionToggle().syncState(context);
    }
}
