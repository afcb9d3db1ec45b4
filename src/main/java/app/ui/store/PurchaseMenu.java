/*
 * Modal popup that tracks one store purchase through RUNNING and then SUCCESS or FAILURE. show()
 * resets the state to RUNNING, registers the click-away widget, title and spinner with the menu
 * manager, and shows the border. finishPurchase sets the result text, color and spinner graphic,
 * and hide() unregisters the widgets. A click-away while RUNNING is ignored, so the popup can
 * close only after a result is set.
 */
package app.ui.store;

import app.game.session.GameSession2;
import app.geometry.Rect;
import app.hud.config.HorizontalAlignment;
import app.hud.config.MenuGraphic;
import app.hud.config.VerticalAlignment;
import app.render.color.Color;
import app.state.CameraController;
import app.state.MenuManager;
import app.text.font.TextRegion;
import app.ui.menu.BorderStyle;
import app.ui.menu.ClickAwayWidget;
import app.ui.menu.ConfigurableWidget;
import app.ui.menu.MenuBorder;
import app.ui.menu.StateWidget;
import app.util.log.Log2;

import java.util.Arrays;

// Popup showing the progress and result of a store purchase.
public class PurchaseMenu {

	/**
	 * Volatile, like state, so writes from one thread are seen by later reads on others; show()
	 * checks this flag to refuse a second show while the popup is open.
	 */
	private volatile boolean visible = false;

	private final MenuManager menuManager;

	private final ClickAwayWidget backButton;
	private final MenuBorder background;
	private final ConfigurableWidget title;
	private final StateWidget spinner;

	private volatile PurchaseState state;

	private static final Color runningStyle = Color.WHITE;
	private static final Color successStyle = Color.GREEN;
	private static final Color failureStyle = Color.RED;

	public PurchaseMenu(MenuManager menuManager, CameraController<?> cameraController) {

		this.menuManager = menuManager;

		final float aspectRatio = cameraController.getAspectRatio();

		final Rect hitbox = Rect.of(-0.9f, -0.9f, 0.9f, 0.9f);

		// centered in the middle
		final Rect spinnerHitbox = hitbox.scaleAboutCenter(0.5f, 0.5f)
				.scaleWidthToHeightOver(aspectRatio);
		// The popup fills -0.9 to 0.9 on both axes, and the spinner is that box scaled by half
		// about its center and then reshaped by the aspect ratio. The title band spans the popup's
		// full width from the spinner's top edge up to the popup's top edge, for example y 0.45 to
		// 0.9 when the spinner's top sits at 0.45.
		final Rect titleHitbox = Rect.of(hitbox.getMin().getX(), spinnerHitbox.getMax().getY(), hitbox.getMax().getX(), hitbox.getMax().getY());

		backButton = new ClickAwayWidget() {

			@Override
			protected void onActivate(GameSession2<?> game, float clickX, float clickY) {
				closeIfNotRunning();
			}
		};
		background = new MenuBorder(
				menuManager,
				cameraController,
				hitbox,
				MenuGraphic.GENERIC_POPUP_MENU_BACKGROUND,
				BorderStyle.STANDARD) {

			// Dragging does nothing and canInteract is false, so the border is decoration only.
			@Override
			protected void onDragged(GameSession2<?> game, float clickX, float clickY) {

			}

			@Override
			protected boolean canInteract() {
				return false;
			}
		};
		title = new ConfigurableWidget(
				runningStyle,
				HorizontalAlignment.CENTER,
				VerticalAlignment.CENTER,
				TextRegion.MENU,
				16f,
				titleHitbox,
				null);
		title.setText("Purchasing");
		spinner = new StateWidget(
				spinnerHitbox,
				null,
				Arrays.asList(
						MenuGraphic.STORE_PURCHASE_RUNNING_0,
						MenuGraphic.STORE_PURCHASE_RUNNING_1,
						MenuGraphic.STORE_PURCHASE_RUNNING_2),
				500L,
				MenuGraphic.STORE_PURCHASE_SUCCESS,
				MenuGraphic.STORE_PURCHASE_FAILED);
	}

	/**
	 * Click-away handler: while RUNNING the popup stays up; in any other state, including before
	 * any purchase state is set, it hides.
	 */
	protected void closeIfNotRunning() {
		if (state != PurchaseState.RUNNING) {
			hide();
		}
	}

	/**
	 * hide leaves the state unchanged; the next show() resets it through startPurchase.
	 */
	public void hide() {
		menuManager.removeMenu(backButton);
		menuManager.removeMenu(title);
		menuManager.removeMenu(spinner);
		background.setVisible(false);
		visible = false;
	}

	public void startPurchase() {
		state = PurchaseState.RUNNING;
		title.setText("Purchasing");
		title.setColor(runningStyle);
		spinner.setRunning();
	}

	public void finishPurchase(boolean success) {

		// verify this is the expected state for setting success / failure
		if (PurchaseState.RUNNING != state) {
			// A wrong state is only logged; the result below is still applied.
			Log2.warnWith("Setting purchase state success / failure with wrong state: " + state, this);
		}

		if (success) {
			state = PurchaseState.SUCCESS;
			title.setText("Success");
			title.setColor(successStyle);
			spinner.setSucceeded();
		} else {
			state = PurchaseState.FAILURE;
			title.setText("Failed");
			title.setColor(failureStyle);
			spinner.setFailed();
		}
	}

	public void show() {
		if (visible) {
			Log2.warnWith("Duplicate show() purchase menu call while already visible", this);
			return;
		}
		startPurchase();
		// The spinner and the click-away widget are marked visible before registration. The border
		// is shown through its own flag instead of being added to the manager.
		spinner.setVisible2(true);
		backButton.setVisible2(true);
		background.setVisible(true);
		menuManager.addMenuFirst(spinner);
		menuManager.addMenuFirst(title);
		menuManager.addMenuFirst(backButton);
		visible = true;
	}

	public enum PurchaseState {
		RUNNING,
		FAILURE,
		SUCCESS
	}
}
