/*
 * Turns touches the menus did not claim into camera moves. Two-finger pinches zoom around the
 * pinch focus, one-finger drags pan, and a one-finger tap with no drag or pinch stores the tapped
 * world point. Every event goes first to a ScaleGestureDetector, whose callbacks call applyZoom
 * and set scaleEnded. The moved and scaleEnded flags are reset on each down and decide whether a
 * drag pans and whether a lift counts as a tap.
 */
package com.brararix.android.input.touch;

import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import app.geometry.WorldPoint;
import app.util.math.CoordinateUtil;
import app.render.layer.LayerOffsets;
import app.game.session.GameSession2;

import com.brararix.android.platform.AndroidGameState;

public class PinchPanController {
	private final GameSession2<?> game;
	private final ScaleGestureDetector scaleDetector;
	private int activePointer = -1;
	private boolean moved = false;
	private boolean scaleEnded = false;
	private float lastX, lastY;

	private void applyZoom(float scale, float focusPixX, float focusPixY) {
		// no zooming while the chat is loaded
		if (game.getChatState().isLoaded()) {
			return;
		}

		double zFactor;
		final double currCamZ = game.getGlobalStore().getCameraZ();

		// newCamZ holds a change in height, not a height: with height 10 and scale 1.3 it is -3,
		// zFactor is -0.3 and the target height is 7.
		double newCamZ = currCamZ - scale * currCamZ;
		zFactor = newCamZ / currCamZ;
		double targetCamZ = currCamZ + newCamZ;

		// When the target leaves the range between lineWidth and maxDistance, the change is cut so
		// the target lands on that bound, and zFactor is recomputed from it.
		if (targetCamZ < LayerOffsets.lineWidth()) {
			newCamZ = LayerOffsets.lineWidth() - currCamZ;
			zFactor = newCamZ / currCamZ;
		} else if (targetCamZ > LayerOffsets.maxDistance()) {
			newCamZ = LayerOffsets.maxDistance() - currCamZ;
			zFactor = newCamZ / currCamZ;
		}

		// calculate the distance between the camera position and the focus
		// position on the world map
		double posX = game.getGlobalStore().getCameraX();
		double posY = game.getGlobalStore().getCameraY();

		final WorldPoint mousePosWorld = CoordinateUtil
                .unprojectPoint(game.getGlobalStore(), focusPixX, focusPixY);
		// dx, dy point from the focus to the camera, and adding them times zFactor moves the
		// camera toward the focus on zoom in: camera 0, focus 10 and zFactor -0.3 give goal 3.
		double dx = posX - mousePosWorld.getX();
		double dy = posY - mousePosWorld.getY();
		mousePosWorld.release();

		// new camera position, scaled around the focus point
		final double goalX = posX + dx * zFactor;
		final double goalY = posY + dy * zFactor;

		game.getSharedState().getModeProfile().setTarget(WorldPoint.of(goalX, goalY));
		game.getSharedState().getModeProfile().setHeight(newCamZ);
	}

	// ************************************************************
	// * BUILDERS
	// ************************************************************
	public PinchPanController(AndroidGameState gameState) {
		this.game = gameState;
		this.scaleDetector = new ScaleGestureDetector(gameState.getActivity(), new ScaleGestureDetector.OnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
				float scale = scaleGestureDetector.getCurrentSpan() / scaleGestureDetector.getPreviousSpan();

				// The span ratio is tripled around 1 before use, so a ratio of 1.1 passes 1.3.
				if (scale > 0) {
					PinchPanController.this.applyZoom(1 + (scale - 1) * 3, scaleGestureDetector.getFocusX(), scaleGestureDetector.getFocusY());
					return true;
				}

				return false;
			}

			@Override
			public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
				return scaleGestureDetector.getScaleFactor() > 0.0f;
			}

			@Override
			public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
				// Marks the gesture as a pinch, so later moves do not pan and the lift does not
				// count as a tap until the next down clears it.
				PinchPanController.this.scaleEnded = true;
			}
		});
	}

	// ************************************************************
	// * LOGIC
	// ************************************************************
	public void handleTouch(MotionEvent en) {
		// While a pinch runs, the detector owns the event and the pan code below is skipped.
		if (scaleDetector.onTouchEvent(en)) {
			if (scaleDetector.isInProgress()) {
				return;
			}
		}

		int pid = en.getActionIndex();

		if (activePointer != -1 && activePointer != pid)
			return;

		if (en.getPointerCount() > 1)
			return; // second finger used for scaling...

		final float x = en.getX(pid);
		final float y = en.getY(pid);

		switch (en.getActionMasked()) {
			case MotionEvent.ACTION_DOWN: {
				lastX = x;
				lastY = y;
				activePointer = en.getPointerId(0);

				moved = false;
				scaleEnded = false;
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				if (scaleEnded)
					break;

				// calculate the distance in terms of world coordinates the
				// touch has travelled
				final WorldPoint now = CoordinateUtil.unprojectPoint(game.getGlobalStore(), x, y);
				final WorldPoint then = CoordinateUtil.unprojectPoint(game.getGlobalStore(), lastX, lastY);

				final double distX = now.getX() - then.getX();
				final double distY = now.getY() - then.getY();
				now.release(); then.release();

				// ignore movements below a small threshold
				if (Math.abs(distX) < 1.0f/6.0f && Math.abs(distY) < 1.0f/6.0f)
					break;

				moved = true;
				// The camera moves opposite to the finger's world motion so the map follows the
				// finger.
				game.getSharedState().getModeProfile().addX(-distX);
				game.getSharedState().getModeProfile().addY(-distY);

				lastX = x;
				lastY = y;
				break;
			}
			case MotionEvent.ACTION_UP: {
				// A lift with no pan and no pinch is a tap, and its world point is stored in the
				// shared props.
				if (!moved && !scaleEnded)
					game.getSharedState().getProps().set(CoordinateUtil.screenToWorld(game.getGlobalStore(), x, y));

				activePointer = -1;
				lastX = -1;
				lastY = -1;
				break;
			}
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
				activePointer = -1;
				lastX = -1;
				lastY = -1;
				break;
		}
	}
}
