package app.ui.menu;

import app.geometry.Edge;
import app.geometry.Rect;
import app.hud.config.MenuGraphic;
import app.hud.config.element.AbstractHudElement;
import app.state.TurnState;
import app.text.font.TextRegion;
import app.texture.source.TextureSource;

/**
 * IconButton is a simple graphical button that does not have an associated text label. It is comprised of its icon and
 * background.
 */
public abstract class IconButton extends AbstractHudElement {
	/** Graphic used by the icon button */
	private final MenuGraphic icon;

	/** Is the menu button active? */
	private boolean active3;

	/**
	 * Creates a new icon button
	 *
	 * @param bounds The bounds of the button
	 * @param icon The button's foreground icon
	 * @param background The button's background icon
	 */
	public IconButton(Rect bounds, MenuGraphic icon, MenuGraphic background) {
		// Defaults the flag passed to the base element to true.
		this(bounds, icon, background, true);
	}

	/**
	 * Creates a new icon button
	 *
	 * @param bounds The bounds of the button
	 * @param icon The button's foreground icon
	 * @param background The button's background icon
	 * @param playClick Flag passed on to the base element
	 */
	public IconButton(Rect bounds, MenuGraphic icon, MenuGraphic background, boolean playClick) {
		// The background goes to the base element. Only the icon is resolved by this class.
		super(bounds, background, playClick);
		this.icon = icon;
		// Buttons start active until setActive(false) is called.
		this.active3 = true;
	}

	/**
	 * Resolves the icon edge object to use for displaying this element
	 *
	 * @param state Queried game state
	 * @param textures The texture atlas source of the game
	 */
	@Override
	public Edge getEdge(TurnState state, TextureSource textures) {
		// A null icon gives no edge, so only the background remains.
		return icon == null ? null : textures.findByHandle(icon);
	}

	/**
	 * Sets whether this button is active
	 *
	 * @param active True if the button is active
	 */
	public void setActive(boolean active) {
		// This is the state isEnabled() reports. ScrollableTextList toggles it for its arrow
		// buttons.
		this.active3 = active;
	}

	/**
	 * Gets the font of the button element
	 *
	 * @return Always null, the icon button has no caption
	 */
	@Override
	public TextRegion getTextRegion() { return null; }

	/**
	 * @return True if the button is active
	 */
	@Override
	public boolean isEnabled() { return active3; }
}
