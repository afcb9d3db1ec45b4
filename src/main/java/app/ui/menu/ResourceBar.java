package app.ui.menu;

import app.game.session.GameSession2;
import app.geometry.Edge;
import app.geometry.Rect;
import app.hud.config.HorizontalAlignment;
import app.hud.config.VerticalAlignment;
import app.render.color.Color;
import app.state.TurnState;
import app.text.font.TextRegion;
import app.texture.source.TextureSource;
import entity.CharacterBase;

/**
 * Text showing the player's current value of one stat, such as gold. The text is rewritten when
 * the HUD is refreshed. A value longer than maxCharacters shows tooLongMessage instead. A click
 * schedules the click event, if there is one.
 */
public class ResourceBar extends TextWidget {
	private final String statKey;
	private final int maxCharacters;
	private final String tooLongMessage;
	private final String eventOnClick;

	public ResourceBar(Rect bounds, String statKey, Color color, HorizontalAlignment alignH, VerticalAlignment alignV,
					   float scale, int maxCharacters, String tooLongMessage, String eventOnClick) {
		super(color, alignH, alignV, TextRegion.HUD, scale, bounds, null);
		this.statKey = statKey;
		this.maxCharacters = maxCharacters;
		this.tooLongMessage = tooLongMessage;
		this.eventOnClick = eventOnClick;
	}

	/**
	 * Called on refresh. Example: 123456 gold with 5 characters shows the too-long message.
	 */
	@Override
	public void refresh(GameSession2<?> session) {
		CharacterBase player = session.getItemState().getPlayerEntity();
		if (player == null) {
			return;
		}
		String value = String.valueOf(player.getStatCalculator().sumCount(statKey));
		setText(value.length() > maxCharacters ? tooLongMessage : value);
	}

	/**
	 * Schedules the event with the player's tile as both tile arguments, as the menu definitions
	 * do.
	 */
	@Override
	protected void onActivate(GameSession2<?> session, float screenX, float screenY) {
		CharacterBase player = session.getItemState().getPlayerEntity();
		session.getEffectState().scheduleEvent(session, eventOnClick, player.getLocation(), player.getLocation(),
				player.getCreatedAt());
	}

	/**
	 * @return True if no click event is set
	 */
	@Override
	public boolean isRemoved() {
		return eventOnClick == null || eventOnClick.isEmpty();
	}

	@Override
	public Edge getEdge(TurnState state, TextureSource textures) {
		return null;
	}
}
