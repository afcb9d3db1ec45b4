/*
 * Icon button that leaves aim mode: it is shown and enabled only while the session's effect state
 * is in AIM with no blocking events, and activating it under those same conditions sets the mode
 * to NORMAL and calls take() on the shared props.
 */
package ui.hotswap;

import app.game.session.GameSession2;
import app.geometry.Rect;
import app.hud.config.MenuGraphic;
import app.state.GamePlayMode;
import app.ui.menu.IconButton;

public class HotswapToggle extends IconButton {
	private final GameSession2<?> entity;

	public HotswapToggle(GameSession2<?> entity, Rect bounds) {
		super(bounds, MenuGraphic.HOTSWAP_RANGED_BACKGROUND, null);
		this.entity = entity;
	}

	@Override
	protected void onActivate(GameSession2<?> session, float mx, float my) {
		if (GamePlayMode.AIM == entity.getEffectState().getMode()) {
			if (!entity.getEffectState().hasBlockingEvents()) {
				entity.getEffectState().setMode(GamePlayMode.NORMAL);
				entity.getSharedState().getProps().take();
			}
		}
	}

	@Override
	public boolean isRemoved() {
		// Exact negation of isEnabled, so the button disappears whenever it could not act.
		return GamePlayMode.AIM != entity.getEffectState().getMode() || entity.getEffectState().hasBlockingEvents();
	}

	@Override
	public boolean isEnabled() {
		return GamePlayMode.AIM == entity.getEffectState().getMode() && !entity.getEffectState().hasBlockingEvents();
	}
}
