package app.ui.menu;

import app.game.session.GameSession2;
import app.geometry.Edge;
import app.geometry.Rect;
import app.geometry.Tile;
import app.hud.config.HorizontalAlignment;
import app.hud.config.MenuGraphic;
import app.hud.config.VerticalAlignment;
import app.render.color.Color;
import app.state.TurnState;
import app.text.font.TextRegion;
import app.texture.source.TextureSource;

/**
 * A TextButton is a text label that executes a command when
 * clicked. Without a command, the button reports itself as click-through.
 */
public class TextButton extends StyledLabel {

	/** Graphic used by this menu entity */
	private final MenuGraphic icon;

	/** Command executed on activation */
	private final String label;

	/**
	 * Creates a new text button that is used to display the text label
	 *
	 * @param label The text displayed in the text element
	 * @param color The color of the element
	 * @param style The horizontal alignment status of the label
	 * @param vStyle The vertical alignment status of the label
	 * @param props The style of the label text
	 * @param scale The size of the label text value
	 * @param bounds The bounds of the element
	 * @param background The background to draw
	 * @param icon The overlay image to draw
	 * @param command The command to execute on activation
	 */
	public TextButton(String label, Color color, HorizontalAlignment style,
					  VerticalAlignment vStyle, TextRegion props,
					  float scale, Rect bounds,
					  MenuGraphic background, MenuGraphic icon, String command) {
		// The background goes to the label. The icon overlay is resolved separately in
		// getEdge.
		super(label, color, style, vStyle, props, scale, bounds, background);

		this.icon = icon;
		// The field named label holds the command, not the displayed text.
		this.label = command;
	}

	/**
	 * Resolves the icon edge object to use for displaying this element
	 *
	 * @param state Queried game state
	 * @param textures The texture atlas source of the game
	 */
	@Override
	public Edge getEdge(TurnState state, TextureSource textures) {
		return icon == null ? null : textures.findByHandle(icon);
	}

	/**
	 * Represents the object being activated by the player
	 * @param core The core that contains the object
	 * @param screenX X coordinate of the in-screen clicking hitbox
	 * @param screenY Y coordinate of the in-screen clicking hitbox
	 */
	@Override
	protected void onActivate(GameSession2<?> core, float screenX, float screenY) {
		// Without a command, activation does nothing, and isRemoved() reports true.
		if (this.label == null) return;

		// The command runs with the selection's tile as both of its tile arguments, and with the
		// selection's owner.
		Tile loc = core.getItemState().getPlayerEntity().getLocation();
		core.getEffectState().scheduleEvent(core, label, loc, loc, core.getItemState().getPlayerEntity().getCreatedAt());
	}

	/**
	 * Gets if taps pass through this element
	 *
	 * @return True if no command is specified
	 */
	@Override
	public boolean isRemoved() { return label == null; }

	/**
	 * @return Always true
	 */
	@Override
	public boolean isEnabled() { return true; }
}
