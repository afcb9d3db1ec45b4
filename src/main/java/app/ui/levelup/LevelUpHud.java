/*
 * Builds the HUD prompt that says an item levelled up. The prompt is a clickable text-box
 * background, "Level Up" and "Item" labels, and a pulsing icon, all laid out from the
 * item-level-up HUD entry or the item pickup rect. setVisible adds these four widgets to the chat
 * state's menu list or removes them as a group. Clicking the box opens the level-up dialog manager
 * and hides the prompt again.
 */
package app.ui.levelup;

import app.geometry.Rect;
import app.render.color.Color;
import app.game.session.GameSession2;
import app.text.font.TextRegion;
import app.hud.config.Entity;
import app.hud.config.HorizontalAlignment;
import app.hud.config.ItemMenuLib;
import app.hud.config.MenuGraphic;
import app.hud.config.VerticalAlignment;
import app.hud.layout.HudElement;
import app.hud.layout.HudLayout;
import app.ui.menu.IconButton;
import app.ui.menu.TextButton;
import entity.CharacterBase;

public class LevelUpHud {
    private final GameSession2<?> game;

    /**
     * The background box; it is also the only widget here that reacts to clicks.
     */
    private final IconButton textBox;
    private final TextButton levelUpLabel;
    private final TextButton itemLabel;
    private final LevelUpHudNotification itemNotification;

    private static final Color levelUpFont = Color.WHITE;

    private boolean visible = false;

    public LevelUpHud(GameSession2<?> game) {
        this.game = game;

        Rect layoutRect = ItemMenuLib.chooseHudLayout(game, game.getChatState().getMenuRegistry()
                .getHudMenu(HudElement.ITEM_LEVEL_UP_TEXT_BOX), HudLayout.getItemPickupRect(game.getGlobalStore()));

        this.textBox = new IconButton(layoutRect, MenuGraphic.LEVEL_UP_HUD_TEXT_BG, null, true) {
            @Override
            protected void onActivate(GameSession2<?> game, float width, float height) {
                LevelUpHud.this.onTextBoxClick();
            }
        };

        // The labels use the left half of the box, moved so it starts at the second of eight
        // horizontal slices. "Level Up" sits in the second quarter of that height and "Item" in
        // the third.
        Rect selectSecond = layoutRect.sliceX(1, 8);
        Rect nameSquare = layoutRect.sliceX(0, 2);
        Rect nameSquareNamed = nameSquare.anchorMinAtAndRelease(selectSecond.getMin().getX(), nameSquare.getMin().getY());
        Rect levelUpSquare = nameSquareNamed.sliceY(1, 4);
        Rect itemSquare = nameSquareNamed.sliceY(2, 4);

        this.levelUpLabel = new TextButton("Level Up", levelUpFont, HorizontalAlignment.CENTER, VerticalAlignment.CENTER,
                TextRegion.HUD, 10.0f, levelUpSquare, null, null, null);
        this.itemLabel = new TextButton("Item", levelUpFont, HorizontalAlignment.CENTER, VerticalAlignment.CENTER,
                TextRegion.HUD, 10.0f, itemSquare, null, null, null);
        this.itemNotification = new LevelUpHudNotification(game);
        this.itemNotification.initTextBox(game, game.getChatState().getMenuRegistry(), game.getGlobalStore());
    }

    public Entity getNotification() {
        return this.textBox;
    }

    /**
     * Ignored while the prompt is hidden, while the player entity reports isInitialized or isDead,
     * or when the session has no dialog manager. Otherwise it opens the dialog and hides the
     * prompt; the next enqueue turns the prompt back on.
     */
    protected void onTextBoxClick() {
        if (!visible) {
            return;
        }

        CharacterBase entity = game.getItemState().getPlayerEntity();
        if (entity.isInitialized() || entity.isDead()) {
            return;
        }

        LevelUpDialogManager manager = this.game.getChatState().getLevelUpDialogManager();
        if (manager == null) {
            return;
        }

        manager.show();
        this.setVisible(false);
    }

    /**
     * Returns early when the state does not change, so the widgets are never added twice. They are
     * added with addMenuFirst in the order box, labels, icon, and removed in the reverse order.
     */
    public void setVisible(boolean visible) {
        if (this.visible == visible) {
            return;
        }
        this.visible = visible;

        if (this.visible) {
            this.textBox.setVisible2(true);
            this.game.getChatState().addMenuFirst(this.textBox);
            this.game.getChatState().addMenuFirst(this.levelUpLabel);
            this.game.getChatState().addMenuFirst(this.itemLabel);
            this.game.getChatState().addMenuFirst(this.itemNotification);
        } else {
            this.game.getChatState().removeMenu(this.itemNotification);
            this.game.getChatState().removeMenu(this.itemLabel);
            this.game.getChatState().removeMenu(this.levelUpLabel);
            this.game.getChatState().removeMenu(this.textBox);
        }
    }
}
