/*
 * Small HUD panel, a text box labelled "Level Up" and "Player" plus a LevelUpButton, that leads
 * into the LevelUpMenu when level-ups are pending. The LevelUpButton made here calls setActive
 * while rendering in game play, and setActive adds or removes all four widgets together in the
 * chat state's menus. Tapping the text box runs showChoicesIfPending, which picks the attribute
 * menu or the health and mana menu from the level at which the oldest unspent level-up was earned.
 */
package app.ui.levelup;

import app.game.session.GameSession2;
import app.geometry.Rect;
import app.hud.config.Entity;
import app.hud.config.HorizontalAlignment;
import app.hud.config.ItemMenuLib;
import app.hud.config.MenuGraphic;
import app.hud.config.VerticalAlignment;
import app.hud.layout.HudElement;
import app.hud.layout.HudLayout;
import app.menu.placement.HardcodedMenuDefinition;
import app.metrics.entry.CharacterStat;
import app.render.color.Color;
import app.text.font.TextRegion;
import app.ui.menu.IconButton;
import app.ui.menu.TextButton;
import entity.CharacterBase;

public class LevelUpHud2 {

    private final static Color textFont = Color.WHITE;

    private final GameSession2<?> game;

    private final IconButton textBackground;

    private final TextButton levelUpLabel;

    private final TextButton playerLabel;

    private final LevelUpButton playerButton;

    private boolean expanded = false;

    public LevelUpHud2(GameSession2<?> game) {
        this.game = game;
        HardcodedMenuDefinition textDef = game.getChatState().getMenuRegistry().getHudMenu(HudElement.PLAYER_LEVEL_UP_TEXT_BOX);
        Rect textBounds = ItemMenuLib.chooseHudLayout(
                game, textDef,
                HudLayout.getLevelUpRect(game.getGlobalStore())
        );
        this.textBackground = new IconButton(
                textBounds, MenuGraphic.LEVEL_UP_HUD_TEXT_BG, null, true
        ) {
            protected void onActivate(GameSession2<?> session, float sx, float sy) {
                showChoicesIfPending();
            }
        };
        // Labels go in a column as wide as textHalf, moved along x to start where textFull starts;
        // textFull is used only for its min x.
        Rect textFull = textBounds.sliceX(1, 8);
        Rect textHalf = textBounds.sliceX(0, 2);
        Rect textHalfAnchor =textHalf.anchorMinAt(
                textFull.getMin().getX(), textHalf.getMin().getY()
        );
        Rect levelUpLabelBounds = textHalfAnchor.sliceY(1, 4);
        Rect playerLabelBounds = textHalfAnchor.sliceY(2, 4);
        this.levelUpLabel = new TextButton(
                "Level Up", LevelUpHud2.textFont,
                HorizontalAlignment.CENTER, VerticalAlignment.CENTER,
                TextRegion.HUD, 10f, levelUpLabelBounds, null, null, null
        );
        this.playerLabel = new TextButton(
                "Player", LevelUpHud2.textFont,
                HorizontalAlignment.CENTER, VerticalAlignment.CENTER,
                TextRegion.HUD, 10f, playerLabelBounds, null, null, null
        );
        this.playerButton = new LevelUpButton(game, this);
    }

    public Entity getTextBackground() {
        return textBackground;
    }

    public LevelUpButton getPlayerButton() {
        return playerButton;
    }

    /**
     * Does nothing while the panel is collapsed or when the player reports isInitialized or
     * isDead; with no pending levels it only refreshes the chat state.
     */
    protected void showChoicesIfPending() {
        if (!expanded) return;
        CharacterBase player = game.getItemState().getPlayerEntity();
        if (player.isInitialized() || player.isDead()) return;
        long curPlayerLevel = player.getStatCalculator().sumCountFor(CharacterStat.LEVEL);
        long pendingLevelUp = player.getStatCalculator().sumCountFor(CharacterStat.PENDING_LEVEL_UP);
        if (pendingLevelUp <= 0L) {
            game.getChatState().refresh();
            return;
        }
        int primaryLevelChoiceDelta = game.getQuestState().getAttributeEveryXLevel();
        // Level at which the oldest unspent level-up was earned: level 10 with 3 pending gives 10
        // - 2 = 8, covering levels 8, 9 and 10.
        long firstLevelUp = curPlayerLevel - (pendingLevelUp - 1L);
        LevelUpMenu levelUpMenu = game.getChatState().getLevelUpMenu();
        if (levelUpMenu == null) return;
        // Every getAttributeEveryXLevel-th level offers attributes (secondary false) and other
        // levels offer health or mana; with a step of 4, a first level-up of 8 gets attributes and
        // 9 gets resources. A step of zero makes this modulo throw ArithmeticException.
        if (((firstLevelUp % primaryLevelChoiceDelta) == 0L)) {
            levelUpMenu.show(game, pendingLevelUp, false);
        } else {
            levelUpMenu.show(game, pendingLevelUp, true);
        }
    }

    public void setActive(boolean status) {
        // Only a change of status acts; widgets are removed in the reverse of the order they were
        // added.
        if (expanded == status) return;
        this.expanded = status;
        if (status) {
            textBackground.setVisible2(true);
            game.getChatState().addMenuFirst(textBackground);
            game.getChatState().addMenuFirst(levelUpLabel);
            game.getChatState().addMenuFirst(playerLabel);
            game.getChatState().addMenuFirst(playerButton);
        } else {
            game.getChatState().removeMenu(playerButton);
            game.getChatState().removeMenu(playerLabel);
            game.getChatState().removeMenu(levelUpLabel);
            game.getChatState().removeMenu(textBackground);
        }
    }
}
