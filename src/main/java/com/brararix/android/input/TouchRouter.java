/*
 * Receives every touch event on the game surface and offers it first to an ordered list of touch
 * listeners, then to the pinch and pan camera controller. Listeners only see the first pointer's
 * coordinates. The first listener that claims a down, move or up event stops that event there.
 * Events no listener claims, including extra-finger events with no case of their own, go to the
 * camera controller.
 */
package com.brararix.android.input;

import android.view.MotionEvent;
import android.view.View;

import app.input.events.TouchEventHolder;
import app.input.listener.TouchListener;
import app.state.CameraController;
import app.state.MenuManager;

import com.brararix.android.GameActivity;
import com.brararix.android.input.touch.MenuTouchHandler;
import com.brararix.android.input.touch.PinchPanController;
import com.brararix.android.platform.AndroidGameState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Handles delegation of touch events to all GL touch elements.
 * 
 * Business logic must implement {@link TouchListener} to receive updates from this class.
 */
public class TouchRouter implements View.OnTouchListener  {
	private final List<TouchListener> handlers;
	private final PinchPanController cameraController;

	// ************************************************************
	// * BUILDERS
	// ************************************************************
	public TouchRouter(AndroidGameState gameState, CameraController cameraController, MenuManager menuManager, TouchEventHolder touchEvents) {
        // The list holds only the menu handler. It is wrapped unmodifiable so its order, which
        // decides priority, cannot change later.
        List<TouchListener> modifiableList = new ArrayList<>();
        modifiableList.add(new MenuTouchHandler(cameraController, menuManager, touchEvents));
        this.cameraController = new PinchPanController(gameState);
        this.handlers = Collections.unmodifiableList(modifiableList);
	}

	public void attach(GameActivity activity) {
		activity.getSurfaceView().setOnTouchListener(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Coordinates always come from pointer 0, so listeners see only the first finger, even
		// during a pinch.
		int pid1 = event.getPointerId(0);
		int index1 = event.findPointerIndex(pid1);
		float x1 = event.getX(index1);
		float y1 = event.getY(index1);
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_MOVE: {
				for (int i = 0; i < handlers.size(); i++) {
					if (handlers.get(i).onTouchMove(x1, y1)) {
						return true;
					}
				}
				break;
			}
			case MotionEvent.ACTION_DOWN: {
				for (int i = 0; i < handlers.size(); i++) {
					if (handlers.get(i).onTouchDown(x1, y1)) {
						return true;
					}
				}
				break;
			}
			case MotionEvent.ACTION_UP: {
				for (int i = 0; i < handlers.size(); i++) {
					if (handlers.get(i).onTouchUp(x1, y1)) {
						return true;
					}
				}
				break;
			}
			// On cancel or outside, an active listener (one holding a press) swallows the event so
			// the camera is not told. Otherwise the camera resets its own tracking.
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE: {
				for (int i = 0; i < handlers.size(); i++) {
					if (handlers.get(i).isActive()) {
						return true;
					}
				}
				break;
			}
		}

		// events not consumed by a handler go to the camera controller
		cameraController.handleTouch(event);
		// Returning true on every event, even unclaimed ones, keeps the view sending the rest of
		// the gesture here.
		return true;
	}
}
