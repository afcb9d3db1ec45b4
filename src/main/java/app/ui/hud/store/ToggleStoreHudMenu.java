/*
 * Hud button that opens or closes the store menu. A click first ends the player's current action,
 * when a player entity exists, and then flips the store menu's visibility, so the same button both
 * shows and hides the store; it draws no edge graphic or text region and is always enabled.
 */
package app.ui.hud.store;

import app.game.session.GameSession2;
import app.geometry.Edge;
import app.geometry.Rect;
import app.hud.config.MenuGraphic;
import app.hud.config.element.AbstractHudElement;
import app.state.TurnState;
import app.texture.source.TextureSource;
import app.text.font.TextRegion;
import entity.CharacterBase;

public class ToggleStoreHudMenu extends AbstractHudElement {

    public ToggleStoreHudMenu(Rect hitbox) {
        super(hitbox, MenuGraphic.TOGGLE_STORE_HUD_MENU);
    }

    @Override
    public Edge getEdge(TurnState turnState, TextureSource arrayFactory) {
        return null;
    }

    @Override
    protected void onActivate(GameSession2<?> game, float clickX, float clickY) {
        final CharacterBase player = game.getItemState().getPlayerEntity();
        if (player != null) {
            player.finishAction(game, false);
        }
        game.getChatState().getStoreMenu().setVisible(!game.getChatState().getStoreMenu().isVisible());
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
