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
 * Modal message window, centered on the screen, with a yes button and an optional no button. A
 * button closes the window, then runs its runnable and schedules its event, if any. Clicks outside
 * the window close it like no, unless the dialog blocks them.
 */
public class PopupDialog {
    private static final TextRegion MESSAGE_STYLE = TextRegion.BODY;
    private static final TextRegion BUTTON_STYLE = TextRegion.BUTTONS;

    private boolean shown = false;

    private final MenuManager stage;
    private final Runnable onYes;
    private final Runnable onNo;
    private final String yesEventGuid;
    private final String noEventGuid;
    private final String restoreGuid;

    private final ClickAwayWidget clickAway;
    private final MenuBorder window;
    private final ConfigurableWidget messageLabel;
    private final MenuBorder yesBadge;
    private final ConfigurableWidget yesButton;
    private final MenuBorder noBadge;
    private final ConfigurableWidget noButton;

    public PopupDialog(MenuManager stage, CameraController<?> camera, float width, float height, float fontSize,
            String yesText, String noText, String message, String yesEventGuid, String noEventGuid,
            MenuGraphic background, MenuGraphic buttonBackground, boolean blockClickAway) {
        this(stage, camera, width, height, fontSize, yesText, noText, null, null, message, yesEventGuid, noEventGuid,
                background, buttonBackground, blockClickAway, null);
    }

    public PopupDialog(MenuManager stage, CameraController<?> camera, float width, float height, float fontSize,
            String yesText, String noText, Runnable onYes, Runnable onNo, String message, String yesEventGuid,
            String noEventGuid, MenuGraphic background, MenuGraphic buttonBackground, boolean blockClickAway) {
        this(stage, camera, width, height, fontSize, yesText, noText, onYes, onNo, message, yesEventGuid, noEventGuid,
                background, buttonBackground, blockClickAway, null);
    }

    /**
     * @param width Width of the window, the screen being 2 wide
     * @param height Height of the window, the screen being 2 high
     * @param noText Label of the no button; null or empty leaves only the yes button
     * @param blockClickAway If true, clicks outside the window do nothing instead of closing it
     * @param restoreGuid Guid of the effect that reopens this window when the game is re-entered;
     *            cleared from the effect state once the window is answered. May be null.
     */
    public PopupDialog(MenuManager stage, CameraController<?> camera, float width, float height, float fontSize,
            String yesText, String noText, Runnable onYes, Runnable onNo, String message, String yesEventGuid,
            String noEventGuid, MenuGraphic background, MenuGraphic buttonBackground, final boolean blockClickAway,
            String restoreGuid) {
        this.stage = stage;
        this.onYes = onYes;
        this.onNo = onNo;
        this.yesEventGuid = yesEventGuid;
        this.noEventGuid = noEventGuid;
        this.restoreGuid = restoreGuid;

        // The window is centered at the origin. The message takes the top two thirds and the
        // buttons share the bottom third, narrowed to 80%.
        Rect bounds = Rect.of(-width / 2f, -height / 2f, width / 2f, height / 2f);
        Rect messageBounds = bounds.splitY(2f / 3f, true).scaleAboutCenter(0.9f, 0.9f);
        Rect buttonRow = bounds.sliceY(2, 3).scaleAboutCenter(0.8f, 0.6f);

        boolean hasNo = noText != null && !noText.isEmpty();
        Rect yesBounds = hasNo ? buttonRow.sliceX(0, 2).scaleAboutCenter(0.9f, 1f) : buttonRow.scaleAboutCenter(0.5f, 1f);
        Rect noBounds = buttonRow.sliceX(1, 2).scaleAboutCenter(0.9f, 1f);

        this.clickAway = new ClickAwayWidget() {
            @Override
            protected void onActivate(GameSession2<?> session, float x, float y) {
                if (!blockClickAway) {
                    answer(session, false);
                }
            }
        };
        this.window = new MenuBorder(stage, camera, bounds, background, BorderStyle.POPUP) {
            // The window itself takes clicks, so they never reach the click-away widget behind it.
            @Override
            protected boolean canInteract() {
                return false;
            }
        };
        this.messageLabel = new ConfigurableWidget(Color.WHITE, HorizontalAlignment.CENTER, VerticalAlignment.CENTER,
                MESSAGE_STYLE, fontSize, messageBounds, null) {
            @Override
            public boolean isRemoved() {
                return true;
            }
        };
        this.messageLabel.setText(message);

        this.yesBadge = new MenuBorder(stage, camera, yesBounds, buttonBackground, BorderStyle.POPUP_BUTTON);
        this.yesButton = new ConfigurableWidget(Color.WHITE, HorizontalAlignment.CENTER, VerticalAlignment.CENTER,
                BUTTON_STYLE, fontSize, yesBounds, null) {
            @Override
            protected void onActivate(GameSession2<?> session, float x, float y) {
                answer(session, true);
            }
        };
        this.yesButton.setText(yesText);

        if (hasNo) {
            this.noBadge = new MenuBorder(stage, camera, noBounds, buttonBackground, BorderStyle.POPUP_BUTTON);
            this.noButton = new ConfigurableWidget(Color.WHITE, HorizontalAlignment.CENTER, VerticalAlignment.CENTER,
                    BUTTON_STYLE, fontSize, noBounds, null) {
                @Override
                protected void onActivate(GameSession2<?> session, float x, float y) {
                    answer(session, false);
                }
            };
            this.noButton.setText(noText);
        } else {
            this.noBadge = null;
            this.noButton = null;
        }
    }

    /**
     * Closes the window first, so a runnable or event may open another dialog.
     */
    private void answer(GameSession2<?> session, boolean yes) {
        setShown(session, false);

        if (restoreGuid != null) {
            session.getEffectState().clearMenuPopup(restoreGuid);
        }

        Runnable action = yes ? onYes : onNo;
        if (action != null) {
            action.run();
        }

        String eventGuid = yes ? yesEventGuid : noEventGuid;
        if (eventGuid != null && !eventGuid.isEmpty()) {
            session.getEffectState().scheduleEvent(session, eventGuid, null, null, 0L);
        }
    }

    /**
     * Adds the window to the stage in front of every other popup, or removes it. Repeating the
     * current value does nothing.
     */
    public void setShown(GameSession2<?> session, boolean shown) {
        if (this.shown == shown) {
            return;
        }

        this.shown = shown;

        if (shown) {
            clickAway.setVisible2(true);
            messageLabel.setVisible2(true);
            yesButton.setVisible2(true);

            // Each addMenuFirst goes in front of the last, so the buttons end up ahead of the
            // window and the window ahead of the click-away widget.
            stage.addMenuFirst(clickAway);
            window.setVisible(true);
            stage.addMenuFirst(messageLabel);
            yesBadge.setVisible(true);
            stage.addMenuFirst(yesButton);
            if (noButton != null) {
                noButton.setVisible2(true);
                noBadge.setVisible(true);
                stage.addMenuFirst(noButton);
            }
        } else {
            if (noButton != null) {
                stage.removeMenu(noButton);
                noBadge.setVisible(false);
            }
            stage.removeMenu(yesButton);
            yesBadge.setVisible(false);
            stage.removeMenu(messageLabel);
            window.setVisible(false);
            stage.removeMenu(clickAway);
        }
    }
}
