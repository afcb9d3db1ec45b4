/*
 * Lets a touch on a menu claim the whole gesture. A down over a menu entity sets a pressed flag,
 * and moves are claimed while it is set. An up re-tests the lift point and records any entity hit
 * in the shared touch event holder.
 */
package com.brararix.android.input.touch;

import app.hud.config.Entity;
import app.input.events.TouchEventHolder;
import app.input.listener.TouchListener;
import app.util.log.Log2;
import app.state.CameraController;
import app.state.MenuManager;

/**
 * Gives menus a way to handle touch events
 */
public class MenuTouchHandler implements TouchListener {
	private boolean pressed = false;
	private final MenuManager menus;
	private final TouchEventHolder touchEvents;
	private final CameraController camera;

	public MenuTouchHandler(CameraController camera, MenuManager menuManager, TouchEventHolder touchEvents) {
		this.menus = menuManager;
		this.touchEvents = touchEvents;
		this.camera = camera;
	}

	@Override
	public boolean onTouchMove(float x, float y) {
		return pressed;
	}

	@Override
	public boolean isActive() {
		return pressed;
	}

	@Override
	public boolean onTouchDown(float x, float y) {
		// Each down clears the flag first, so a press only counts when this down lands on a menu.
		pressed = false;

		// screen pixels to normalized device coordinates
		float xCor = (float) (x / (double) camera.getScreenWidth()) * 2f - 1f;
		float yCor = (1f - (float) (y / (double) camera.getScreenHeight())) * 2f - 1f;
		Entity clicked = menus.findMenuAt(xCor, yCor);
		if (clicked != null) {
			pressed = true;
			return true;
		}

		return false;
	}

	@Override
	public boolean onTouchUp(float x, float y) {
		if (!pressed)
			return false;

		final float xAdj = (float) (x / (double) camera.getScreenWidth());
		final float yAdj = 1f - (float) (y / (double) camera.getScreenHeight());

		float xScreen = xAdj * 2f - 1f;
		float yScreen = yAdj * 2f - 1f;
		Entity clicked = menus.findMenuAt(xScreen, yScreen);
		if (clicked != null) {
			Log2.infoWith("Setting clicked menu " + clicked, MenuTouchHandler.this);
			touchEvents.set(clicked, xScreen, yScreen);
			return true;
		}

		// A press that ends off any menu is still claimed, so lifting off a menu never reaches the
		// camera as a tap.
		return true;
	}
}
