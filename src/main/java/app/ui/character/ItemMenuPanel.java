/*
 * Builds the character customization screen: a preview of the character, an item list beside it,
 * two arrow buttons that turn the preview and a back button. The panel owns the ItemActionMenu
 * popup, which calls close after an item is acquired; close redraws the preview and refreshes the
 * list, while dismiss only redraws. setVisible shows or hides the preview and list, adds the three
 * buttons to the MenuManager, and on hide removes them and clears the asset cache's previews.
 */
package app.ui.character;

import app.creature.AnimationKey;
import app.game.session.GameSession2;
import app.hud.config.MenuGraphic;
import app.hud.layout.HudLayout;
import app.state.AvatarAppearance;
import app.state.CameraController;
import app.state.MenuManager;
import app.ui.menu.IconButton;
import app.ui.menu.Visibility;
import app.animation.model.AnimationLibrary;
import app.geometry.Rect;

public class ItemMenuPanel implements Visibility {

	private boolean visible = false;
	private final GameSession2<?> session;
	private final MenuManager overlay;
	/**
	 * Created with this panel as owner so that consumeItem can call close.
	 */
	private final ItemActionMenu itemMenu;

	private final IconButton backButton;
	private final CharacterView preview;
	private final ItemListView detailsPanel;

	private final IconButton prevArrow;
	private final IconButton nextArrow;

	public ItemMenuPanel(GameSession2<?> game, final MenuManager overlay, CameraController camera, AvatarAppearance player, AnimationLibrary animLib,
			Rect canvasImage, Rect buttons) {
		this.session = game;
		this.overlay = overlay;

		this.itemMenu = new ItemActionMenu(this, overlay, camera);
		Rect backRect = HudLayout.getLabelRect(camera.getAspectRatio(), canvasImage, buttons);
		this.backButton = new IconButton(backRect, MenuGraphic.BACK_BUTTON, MenuGraphic.BACK_BUTTON_BG) {
			@Override
			protected void onActivate(GameSession2<?> game, float relativeX, float relativeY) {
				// The back button hides the inventory panel obtained from the MenuManager rather
				// than calling setVisible on this panel.
				overlay.getInventoryPanel().setVisible(false);
			}
		};

		Rect canvas = canvasImage.splitX(0.9f, false);
		Rect image = canvasImage.sliceX(0, 2);
		// The showcase runs from the preview's right edge to the list canvas's left edge, and
		// vertically from canvasImage's min Y to the canvas's max Y.
		Rect showcase = Rect.of(image.getMax().getX(), canvasImage.getMin().getY(), canvas.getMin().getX(), canvas.getMax().getY());

		// The arrow strip comes from the preview rect: shrunk to 40%, made square against the
		// aspect ratio, then moved down by 0.2.
		Rect arrowSpace = image.scaleAboutCenter(0.4f, 0.4f).scaleWidthToHeightOver(camera.getAspectRatio()).translate(0f, -0.2f).splitY(0.9f, false);
		Rect arrowsPlace = arrowSpace.anchorMaxAt(arrowSpace.getMax().getX(), arrowSpace.getMin().getY());
		// The arrows take the first and third of three slices, leaving the middle third empty.
		Rect prevRect = arrowsPlace.sliceX(0, 3).scaleHeight(camera.getAspectRatio());
		Rect nextRect = arrowsPlace.sliceX(2, 3).scaleHeight(camera.getAspectRatio());

		this.preview = new CharacterView(game, overlay, camera, image, false);

		this.detailsPanel = new ItemListView(this, overlay, camera, player, game.getGameServices(), animLib, showcase, canvas, 18f, 10f, 8f, 8f);

		this.prevArrow = new IconButton(prevRect, null, MenuGraphic.ARROW_LEFT) {
			@Override
			protected void onActivate(GameSession2<?> game, float relativeX, float relativeY) {
				ItemMenuPanel.this.turnLeft();
			}
		};

		this.nextArrow = new IconButton(nextRect, null, MenuGraphic.ARROW_RIGHT) {
			@Override
			protected void onActivate(GameSession2<?> game, float relativeX, float relativeY) {
				ItemMenuPanel.this.turnRight();
			}
		};
	}

	public ItemActionMenu getItemMenu() {
		return itemMenu;
	}

	public void close(GameSession2<?> game) {
		// Both calls use the session passed in, not the stored one.
		this.preview.draw(game);
		this.detailsPanel.refresh(game);
	}

	public void dismiss(GameSession2<?> game) {
		this.preview.draw(game);
	}

	// cycles the preview down -> left -> up -> right, anything else back to down
	protected void turnLeft() {
		AnimationKey prev = preview.getDirection();
		// Starting from IDLE_DOWN covers both the right-to-down step and any direction outside the
		// four idle keys.
		AnimationKey dest = AnimationKey.IDLE_DOWN;
		if (dest == prev)
			dest = AnimationKey.IDLE_LEFT;
		else if (AnimationKey.IDLE_LEFT == prev)
			dest = AnimationKey.IDLE_UP;
		else if (AnimationKey.IDLE_UP == prev)
			dest = AnimationKey.IDLE_RIGHT;
		preview.setDirection(session, dest);
	}

	// cycles the preview down -> right -> up -> left, anything else back to down
	protected void turnRight() {
		AnimationKey prev = preview.getDirection();
		// Starting from IDLE_DOWN covers both the left-to-down step and any direction outside the
		// four idle keys.
		AnimationKey dest = AnimationKey.IDLE_DOWN;
		if (dest == prev)
			dest = AnimationKey.IDLE_RIGHT;
		else if (AnimationKey.IDLE_RIGHT == prev)
			dest = AnimationKey.IDLE_UP;
		else if (AnimationKey.IDLE_UP == prev)
			dest = AnimationKey.IDLE_LEFT;

		preview.setDirection(session, dest);
	}

	@Override
	public boolean isVisible() {
		return visible;
	}

	@Override
	public void setVisible(boolean i) {
		if (this.visible == i)
			return;

		this.visible = i;
		// The child views change visibility before the redraw, so the preview and list are already
		// shown when draw and refresh run.
		this.preview.setVisible(i);
		this.detailsPanel.setVisible(i);

		if (this.visible) {
			this.preview.draw(session);
			this.detailsPanel.refresh(session);
		}

		if (i) {
			this.backButton.setVisible2(true);
			this.prevArrow.setVisible2(true);
			this.nextArrow.setVisible2(true);
			this.overlay.addMenuFirst(prevArrow);
			this.overlay.addMenuFirst(nextArrow);
			this.overlay.addMenuFirst(backButton);

		} else {
			this.overlay.removeMenu(backButton);
			this.overlay.removeMenu(nextArrow);
			this.overlay.removeMenu(prevArrow);
			// Cached previews are cleared on every hide, after the buttons are removed.
			session.getAssetCache().clearPreviews();
		}
	}

}
