package app.ui.menu;

import app.geometry.Rect;
import app.hud.config.MenuGraphic;

/**
 * SliderThumb is a type of IconButton, which represents a thumb that
 * can be moved along a slider by changing its bounds.
 */
public abstract class SliderThumb extends IconButton {
	/** The thumb's current bounds in-screen */
	private Rect bounds3;

	/**
	 * Creates a new slider thumb
	 *
	 * @param bounds The bounds of the button
	 * @param icon The button's foreground icon
	 * @param background The button's background icon
	 */
	public SliderThumb(Rect bounds, MenuGraphic icon, MenuGraphic background) {
		super(bounds, icon, background);
		this.bounds3 = bounds;
	}

	/**
	 * Moves the thumb to its new bounds
	 *
	 * @param bounds The new bounds of the thumb
	 */
	public void setBounds(Rect bounds) {
		// The hitbox follows the latest bounds. ScrollBar.setValue reads it back to keep the
		// thumb's size and y position.
		this.bounds3 = bounds;
	}

	/**
	 * @return The current bounds of the thumb
	 */
	@Override
	public Rect getHitbox() {
		return bounds3;
	}
}
