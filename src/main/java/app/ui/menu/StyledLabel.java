package app.ui.menu;

import app.geometry.Rect;
import app.hud.config.HorizontalAlignment;
import app.hud.config.MenuGraphic;
import app.hud.config.VerticalAlignment;
import app.hud.config.element.AbstractHudElement;
import app.render.color.Color;
import app.text.font.TextRegion;

/**
 * StyledLabel is a simple graphical element that does not contain an icon
 * as opposed to an icon button. It is comprised of text with size, font,
 * color and alignment properties, along with a background that appears
 * behind the text.
 */
public abstract class StyledLabel extends AbstractHudElement {
	/** The default text color of this label */
	private static final Color defaultColor = Color.of(1f, 1f, 1f, 1f);

	/** Default alignment styles of this label */
	private static final HorizontalAlignment defaultAlignH = HorizontalAlignment.CENTER;

	/** Default alignment styles of this label */
	private static final VerticalAlignment defaultAlignV = VerticalAlignment.CENTER;

	/** The text value of this label */
	private final String text;

	/** The alignment styles of this label */
	private final HorizontalAlignment alignH;

	/** The alignment styles of this label */
	private final VerticalAlignment alignV;

	/** The font size of this label */
	private final float scale;

	/** Text color of this label */
	private final Color color;

	/** The text style data */
	private final TextRegion font;

	/**
	 * Creates a new text element that is used to display the text label.
	 * This constructor uses the default label text style.
	 *
	 * @param label The text displayed in the text element
	 * @param style props of the label text
	 * @param scale size of the label text value
	 * @param bounds bounds of the element
	 */
	public StyledLabel(String label, TextRegion style, float scale, Rect bounds, MenuGraphic background) {
		// The default style is opaque white text, centered both horizontally and vertically.
		this(label, defaultColor, defaultAlignH, defaultAlignV,
			style, scale, bounds, background);
	}

	/**
	 * Creates a new text element that is used to display the text label
	 *
	 * @param label The text displayed in the text element
	 * @param color The color of the text label
	 * @param style The horizontal alignment status of the label
	 * @param vStyle The vertical alignment status of the label
	 * @param props The style of the label text
	 * @param scale The size of the label text value
	 * @param bounds The bounds of the element
	 */
	public StyledLabel(String label, Color color, HorizontalAlignment style, VerticalAlignment vStyle,
					   TextRegion props, float scale, Rect bounds, MenuGraphic background) {
		// Bounds and background go to the base element. Text and style are kept here.
		super(bounds, background);

		// The text is final and is returned by getName() as given.
		this.text = label;
		this.color = color;

		// Copy properties
		this.alignH = style;
		this.alignV = vStyle;

		this.font = props;
		// getTextSize() reports this scale as the character height in normalized units, independent
		// of the bounds' height.
		this.scale = scale;
	}

	/**
	 * Gets the font of the text element
	 *
	 * @return Font of the text button's caption
	 */
	@Override
	public TextRegion getTextRegion() { return font; }

	/**
	 * Gets the name of the text value of the text element
	 *
	 * @return Contained text of the text element
	 */
	@Override
	public String getName() { return text; }

	/**
	 * @return Always true
	 */
	@Override
	public boolean isTextVisible() { return true; }

	/**
	 * Gets the alignment style of the element
	 *
	 * @return Horizontal alignment of the element
	 */
	@Override
	public HorizontalAlignment getHorizontalAlignment() { return alignH; }

	/**
	 * Gets the vertical alignment style of the element
	 *
	 * @return Vertical alignment of the element
	 */
	@Override
	public VerticalAlignment getVerticalAlignment() { return alignV; }

	/**
	 * Gets the text color of the element
	 *
	 * @return Text color of the generator
	 */
	@Override
	public Color getTextColor() { return color; }

	/**
	 * Gets the height of the text element
	 *
	 * @return Character height of the text in normalized units
	 */
	@Override
	public float getTextSize() { return scale; }
}
