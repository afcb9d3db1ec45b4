package app.ui.menu;

import app.game.session.GameSession2;
import app.geometry.Rect;
import app.hud.config.MenuGraphic;
import app.state.CameraController;
import app.state.MenuManager;

/**
 * Scrollbar is a vertical scroll bar for lists: a track with a draggable thumb. Value 0 puts the
 * thumb at the top of the track (the start of the list) and 1 at the bottom. ScrollBar is the
 * horizontal labelled slider.
 */
public abstract class Scrollbar {
	/** Menu stage that the scroll bar appears in */
	private final MenuManager context;

	/** Area which the thumb is confined into */
	private final Rect trackArea;

	/** Area that the user can drag the scroll bar in */
	private final IconButton dragArea;

	/** The line of the scroll bar */
	private final IconButton background;

	/** The draggable thumb of the scroll bar */
	private final SliderThumb thumb;

	/** If true, the scroll bar is visible and interactable */
	private volatile boolean active;

	/**
	 * Creates a new scroll bar instance
	 *
	 * @param menu The menu stage that this scroll bar appears in
	 * @param scene The camera controller that contains the scroll bar
	 * @param bounds The bounds of the scroll bar
	 */
	public Scrollbar(MenuManager menu, CameraController<?> scene, Rect bounds) {
		this.context = menu;

		// The track is the full height, narrowed to a third of the width about its centre.
		Rect trackBounds = bounds.scaleAboutCenter(0.33f, 1f);
		// The thumb is one tenth of the height, with its width divided by the aspect ratio so it
		// stays square on screen.
		Rect thumbBounds = bounds.sliceY(0, 10);
		float thumbWidth = thumbBounds.getHeight() / scene.getAspectRatio();
		thumbBounds = Rect.of(bounds.getCenterX() - thumbWidth / 2f, thumbBounds.getMin().getY(),
				bounds.getCenterX() + thumbWidth / 2f, thumbBounds.getMax().getY());

		this.trackArea = trackBounds;

		this.dragArea = new IconButton(bounds, null, MenuGraphic.GENERIC_SCROLLBAR_BG) {
			@Override
			protected void onActivate(GameSession2<?> core, float x, float y) {
				onDragged(core, x, y);
			}
		};

		this.background = new IconButton(trackArea, MenuGraphic.GENERIC_SCROLLBAR_LINE, null) {
			@Override
			protected void onActivate(GameSession2<?> core, float x, float y) { }

			@Override
			public boolean isRemoved() { return true; }
		};

		this.thumb = new SliderThumb(thumbBounds, MenuGraphic.GENERIC_SCROLLBAR_KNOB, null) {
			@Override
			public void onActivate(GameSession2<?> core, float x, float y) { }

			@Override
			public boolean isRemoved() { return true; }
		};
	}

	/**
	 * Invoked when the drag area is activated; converts the position into a normalized value
	 * along the track, counted down from its top
	 *
	 * @param core The core that contains the scroll bar
	 * @param x X position of the last drag event in screen coordinates
	 * @param y Y position of the last drag event in screen coordinates
	 */
	protected void onDragged(GameSession2<?> core, float x, float y) {
		scrollTo(core, (trackArea.getMax().getY() - y) / trackArea.getHeight(), true);
	}

	/**
	 * Callback that is fired when the value is set with invocation enabled
	 *
	 * @param core Core that has the scroll bar
	 * @param value New normalized value that the scroll bar has been set to
	 */
	public abstract void onScrolled(GameSession2<?> core, float value);

	/**
	 * Sets the value of the scroll bar to the desired normalized value in range [0,1], 0 being
	 * the top and 1 the bottom of the track
	 *
	 * @param core The core that contains the scroll bar
	 * @param value The new scroll value among 0 and 1
	 * @param invoke If true, the callback is called for this event
	 */
	public void scrollTo(GameSession2<?> core, float value, boolean invoke) {
		// Clamps to [0,1], so drags beyond the track ends pin the thumb.
		value = value < 0f ? 0f : (value > 1f ? 1f : value);

		float origin = trackArea.getMax().getY() - trackArea.getHeight() * value;

		// Centers the thumb on the value position and keeps its current x.
		Rect thumb = this.thumb.getHitbox();
		Rect newBounds = thumb.anchorMinAt(
			thumb.getMin().getX(),
			origin - thumb.getHeight() / 2f
		);

		this.thumb.setBounds(newBounds);

		if (invoke) {
			onScrolled(core, value);
		}
	}

	/**
	 * Sets whether this scroll bar is shown and interactable to user
	 *
	 * @param isActive If true, the scroll bar is shown
	 */
	public void setActive(boolean isActive) {
		// The guard keeps the elements from being added or removed twice.
		if (isActive == active)
			return;

		this.active = isActive;

		if (isActive) {
			this.dragArea.setVisible2(true);
			context.addMenuFirst(dragArea);
			context.addMenuFirst(background);
			context.addMenuFirst(thumb);
		} else {
			context.removeMenu(thumb);
			context.removeMenu(background);
			context.removeMenu(dragArea);
		}
	}
}
