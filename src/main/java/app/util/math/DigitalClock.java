package app.util.math;

import app.config.GameSetting;
import app.config.GameSettings;
import app.geometry.WorldPoint;
import app.input.events.ModeProfile;
import app.state.GamePlayMode;
import app.state.TurnState;
import app.util2.ParseUtil;

/**
 * Per-frame camera driver: update drains pending input from ModeProfile, turns it into pan and
 * zoom deltas, and applies them in one moveBy call. User input cancels a running pan or zoom
 * animation; without input the animation's offsets are used. In EVENT and SPECTATE modes input is
 * consumed but ignored, so only animations and the expiry jitter move the camera.
 */
public class DigitalClock {
	private final app.state.CameraController<?> view;
	private final ModeProfile input;
	private final float panSpeed;
	private final float zoomStep;

	/**
	 * -1 means no flip yet; bobOffset alternates between 0.7 and -0.7.
	 */
	private long lastFlipTime = -1L;
	private float bobOffset = 0.7F;

	public DigitalClock(
		app.state.CameraController<?> view,
		ModeProfile input,
		GameSettings settings) {
		this.view = view;
		this.input = input;
		this.panSpeed = settings.getPanSpeedPercent();
		GameSetting setting = GameSetting.ZOOM_SPEED;
		this.zoomStep = ParseUtil.parseFloatWithFallback(settings.getString(setting), setting.getDefault());
	}

	public void update(GamePlayMode gamePlayMode, TurnState turnState) {
		boolean isFixedMode = GamePlayMode.EVENT == gamePlayMode
			|| GamePlayMode.SPECTATE == gamePlayMode;

		double viewDeltaX = 0.0;
		double viewDeltaY = 0.0;
		// Taken before the mode check so queued input is cleared every frame, even when ignored.
		WorldPoint target = input.takeTarget();
		double moveX = input.takeAccumulatedX();
		double moveY = input.takeAccumulatedY();
		if(!isFixedMode) {
			if(target != null) {
				viewDeltaX = target.getX() - view.getCameraX();
				viewDeltaY = target.getY() - view.getCameraY();
			} else {
				double visibleWidth = view.getViewWidth();
				double visibleHeight = view.getViewHeight();
				double xScale = panSpeed;
				// Step per held key is panSpeed times the smaller visible side, e.g. 800 by 600 at
				// 0.02 moves 12; opposite keys cancel.
				double finalPan = Math.min(visibleWidth * xScale, visibleHeight * xScale);

				double xOffset = 0.0;
				if(input.isPanLeft()) xOffset -= finalPan;
				if(input.isPanRight()) xOffset += finalPan;

				double yOffset = 0.0;
				if(input.isPanUp()) yOffset += finalPan;
				if(input.isPanDown()) yOffset -= finalPan;

				viewDeltaX = moveX + xOffset;
				viewDeltaY = moveY + yOffset;
			}
		}

		if(target != null) target.release();

		long timeMs = turnState.getTimeMs();

		if(viewDeltaX != 0.0 || viewDeltaY != 0.0) view.stopPanning();

		else if(view.isPanning()) {
			viewDeltaX = view.getPanX(timeMs);
			viewDeltaY = view.getPanY(timeMs);
		}

		// Jitter left-right, flipping the offset at most every 80 ms
		if(view.isExpiring(timeMs)) {
			if(lastFlipTime == -1L || timeMs > lastFlipTime + 80L) {
				lastFlipTime = timeMs;
				float currentBob = bobOffset;
				viewDeltaX += currentBob;
				bobOffset = (currentBob * -1.0F);
			}
		}

		int scrollAmount = input.takeCount();
		double analogZoom = input.takeHeight();
		if(!isFixedMode) {
			double dz = 0.0;
			if(scrollAmount != 0) {
				float cameraZ = view.getCameraZ();
				// Scaled by current height, e.g. cameraZ 100, zoomStep 0.1 and one notch give 10,
				// so each notch is the same fraction of height.
				dz += scrollAmount * zoomStep * (float)(cameraZ);
			}
			// Analog zoom wins; scroll applies only when the analog value is exactly zero.
			if(analogZoom == 0.0) analogZoom = dz;
		} else analogZoom = 0.0;

		if(analogZoom != 0.0) view.stopZoom();
		else if(view.isZooming()) analogZoom = view.getZoomOffset(timeMs);

		if(viewDeltaX != 0.0 || viewDeltaY != 0.0 || analogZoom != 0.0)
			view.moveBy(viewDeltaX, viewDeltaY, analogZoom);
	}

}
