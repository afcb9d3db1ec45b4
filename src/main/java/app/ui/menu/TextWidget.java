package app.ui.menu;

import app.geometry.Rect;
import app.hud.config.HorizontalAlignment;
import app.hud.config.MenuGraphic;
import app.hud.config.VerticalAlignment;
import app.hud.config.element.AbstractHudElement;
import app.render.color.Color;
import app.text.font.TextRegion;

/**
 * Base of the text widgets whose text, color, background and enabled state change after they are
 * built. Unlike StyledLabel, the text is not final; getName returns the current text.
 */
public abstract class TextWidget extends AbstractHudElement {
	/** The text value of this widget */
	private volatile String text;

	/** Text color of this widget */
	private volatile Color color;

	/** The alignment styles of this widget */
	private final HorizontalAlignment alignH;

	/** The alignment styles of this widget */
	private final VerticalAlignment alignV;

	/** The text style data */
	private final TextRegion font;

	/** The font size of this widget */
	private final float scale;

	/** Background drawn behind the text, see setWidget */
	private volatile MenuGraphic background;

	/** If false, the widget is not drawn */
	private volatile boolean enabled = true;

	/**
	 * Creates a new text widget with no text
	 *
	 * @param color The color of the text
	 * @param alignH The horizontal alignment of the text
	 * @param alignV The vertical alignment of the text
	 * @param font The style of the text
	 * @param scale The size of the text in normalized units
	 * @param bounds The bounds of the widget
	 * @param background The background to draw, or null
	 */
	public TextWidget(Color color, HorizontalAlignment alignH, VerticalAlignment alignV, TextRegion font,
					  float scale, Rect bounds, MenuGraphic background) {
		super(bounds, background);
		this.color = color;
		this.alignH = alignH;
		this.alignV = alignV;
		this.font = font;
		this.scale = scale;
		this.background = background;
	}

	/**
	 * @param text The new text; null or empty draws nothing
	 */
	public void setText(String text) {
		this.text = text;
	}

	/**
	 * @param color The new text color
	 */
	public void setColor(Color color) {
		this.color = color;
	}

	/**
	 * Same as setColor; the text style itself stays as built.
	 *
	 * @param color The new text color
	 */
	public void setFont(Color color) {
		setColor(color);
	}

	/**
	 * @param background The new background graphic, or null for none
	 */
	public void setWidget(MenuGraphic background) {
		this.background = background;
	}

	/**
	 * @param enabled If false, the widget is not drawn
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public boolean isEnabled() { return enabled; }

	@Override
	public MenuGraphic getBackgroundGraphic() { return background; }

	@Override
	public String getName() { return text; }

	/**
	 * @return Always true, the text is drawn
	 */
	@Override
	public boolean isTextVisible() { return true; }

	@Override
	public TextRegion getTextRegion() { return font; }

	@Override
	public HorizontalAlignment getHorizontalAlignment() { return alignH; }

	@Override
	public VerticalAlignment getVerticalAlignment() { return alignV; }

	@Override
	public Color getTextColor() { return color; }

	/**
	 * @return Character height of the text in normalized units
	 */
	@Override
	public float getTextSize() { return scale; }
}
