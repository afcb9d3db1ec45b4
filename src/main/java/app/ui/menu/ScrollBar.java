package app.ui.menu;

import app.game.session.GameSession2;
import app.geometry.Rect;
import app.hud.config.HorizontalAlignment;
import app.hud.config.MenuGraphic;
import app.hud.config.VerticalAlignment;
import app.render.color.Color;
import app.state.CameraController;
import app.state.MenuManager;
import app.text.font.TextRegion;

/**
 * ScrollBar is a horizontal slider widget with a title label, a track
 * and a draggable thumb.
 */
public abstract class ScrollBar {
	/** Menu stage that the scroll bar appear into */
	private final MenuManager context;

	/** Area which the thumb draggable portion is confined into */
	private final Rect trackArea;

	/** Area that the user can drag the scroll bar in */
	private final IconButton dragArea;

	/** The label at the top of the scrollbar */
	private final TextButton titleLabel;

	/** The background of the slider */
	private final IconButton background;

	/** The draggable thumb of the slider */
	private final SliderThumb thumb;

	/** If true, the scroll bar is visible and interactable */
	private volatile boolean shown;

	/**
	 * Creates a new scroll bar instance
	 *
	 * @param menu The menu stage that this scroll bar appears in
	 * @param scene The camera controller that contains the scrollbar
	 * @param bounds The bounds of the scroll bar
	 * @param title Title of the scroll bar
	 * @param size The scale of the scrollbar text in normalized units, relative to 1 unit
	 *           equal to screen's height
	 * @param trackIcon Icon of the scroll bar's draggable track
	 * @param background Icon of the scroll bar's slider background bar
	 * @param draggable Icon of the scroll bar's slider draggable button
	 */
	public ScrollBar(MenuManager menu, CameraController<?> scene, Rect bounds, String title, float size, MenuGraphic trackIcon, MenuGraphic background,
					 MenuGraphic draggable) {
		this.context = menu;

		// Slices 0 and 1 of 2 give the title and the content each half of the height.
		Rect titleBounds = bounds.sliceY(0, 2);
		Rect contentBounds = bounds.sliceY(1, 2);

		// The track is the middle third of the content, narrowed to 80% of its width.
		Rect trackBounds = contentBounds.sliceY(1, 3)
				.scaleAboutCenter(0.8f, 1f);
		// The thumb is one tenth of the content width, with its height multiplied by the aspect
		// ratio.
		Rect thumbBounds = contentBounds.sliceX(0, 10)
				.scaleHeight(scene.getAspectRatio());

		this.trackArea = trackBounds;

		this.dragArea = new IconButton(bounds, trackIcon, null) {
			@Override
			protected void onActivate(GameSession2<?> core, float x, float y) {
				onDragged(core, x, y);
			}
		};

		this.titleLabel = new TextButton(title, Color.WHITE,
			HorizontalAlignment.CENTER, VerticalAlignment.CENTER,
			TextRegion.MENU, size,
			titleBounds, null, null, null
		);

		this.background = new IconButton(trackArea, background, null) {
			@Override
			protected void onActivate(GameSession2<?> core, float x, float y) { }

			@Override
			public boolean isRemoved() { return true; }
		};

		this.thumb = new SliderThumb(thumbBounds, draggable, null) {
			@Override
			public void onActivate(GameSession2<?> core, float x, float y) { }

			@Override
			public boolean isRemoved() { return true; }
		};
	}

	/**
	 * Invoked when the drag area is activated; converts the position
	 * into a normalized value along the track
	 *
	 * @param core The core that contains the scrollbar
	 * @param x X position of the last drag event in screen coordinates
	 * @param y Y position of the last drag event in screen coordinates
	 */
	protected void onDragged(GameSession2<?> core, float x, float y) {
		// Converts x to a fraction of the track. A track spanning 0.2 to 0.8 maps x = 0.5 to 0.5.
		// Positions outside the track are clamped by setValue.
		setValue(core, (x - trackArea.getMin().getX()) / trackArea.getWidth(), true);
	}

	/**
	 * Callback that is fired when the value is set with invocation enabled
	 *
	 * @param core Core that has the scroller
	 * @param value New normalized value that the scroller has been set to
	 */
	public abstract void onValueChanged(GameSession2<?> core, float value);

	/**
	 * Sets the value of the scroller to the desired normalized value
	 * in range [0,1] with 0 representing the leftmost value and the 1
	 * representing the rightmost possible value of the scroller
	 *
	 * @param core The core that contains the scrollbar
	 * @param value The new scroll value among 0 and 1
	 * @param invoke If true, the callback is called for this event
	 */
	public void setValue(GameSession2<?> core, float value, boolean invoke) {
		// Clamps to [0,1], so drags beyond the track ends pin the thumb.
		value = value < 0f ? 0f : (value > 1f ? 1f : value);

		float t = trackArea.getWidth() * value;

		float origin = trackArea.getMin().getX() + t;

		// Update the bounds of the thumb
		Rect thumb = this.thumb.getHitbox();
		// Centers the thumb on the value position and keeps its current y.
		Rect newBounds = thumb.anchorMinAt(
			origin - thumb.getWidth() / 2f,
			thumb.getMin().getY()
		);

		this.thumb.setBounds(newBounds);

		if (invoke) {
			// Only invoked calls fire the callback. Programmatic updates pass false, so they do
			// not trigger it.
			onValueChanged(core, value);
		}
	}

	/**
	 * Sets the state whether this scroller is shown and interactable to user
	 * @param isShown If true, the scroller is shown
	 */
	public void setShown(boolean isShown) {
		// The guard keeps the elements from being added or removed twice.
		if (isShown == shown)
			return;

		this.shown = isShown;

		if (isShown) {
			this.dragArea.setVisible2(true);
			context.addMenuFirst(dragArea);
			context.addMenuFirst(background);
			context.addMenuFirst(thumb);
			// Elements are added in the reverse of the order they are removed.
			context.addMenuFirst(titleLabel);
		} else {
			context.removeMenu(titleLabel);
			context.removeMenu(thumb);
			context.removeMenu(background);
			context.removeMenu(dragArea);
		}
	}
}
