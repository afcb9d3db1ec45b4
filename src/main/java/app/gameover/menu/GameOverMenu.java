/*
 * Builds and toggles the game-over screen. A framed backdrop is split into a left column (Store,
 * extra-life count, Live Again, Exit to Menu) and a right area. The top strip of the right area
 * holds Stats and Log tabs, and below them either a StatsPanel or a LogList fills the same
 * rectangle. The constructor only lays out and creates widgets; nothing is registered with the
 * MenuManager until setVisible(true), which refreshes the life count, loads statistics, pushes
 * each widget to the front and opens the stats tab. setVisible(false) undoes this, and
 * showLog/showStats swap which view fills the right area.
 */
package app.gameover.menu;

import app.game.session.GameSession2;
import app.geometry.Rect;
import app.hud.config.HorizontalAlignment;
import app.hud.config.MenuGraphic;
import app.hud.config.VerticalAlignment;
import app.metrics.entry.CharacterStat;
import app.metrics.entry.RangedValue;
import app.render.color.Color;
import app.state.CameraController;
import app.state.LogState;
import app.state.MenuManager;
import app.state.PlayerSave;
import app.state.StatTracker;
import app.text.font.TextRegion;
import app.ui.log.LogList;
import app.ui.menu.BorderStyle;
import app.ui.menu.ClickAwayWidget;
import app.ui.menu.ConfigurableWidget;
import app.ui.menu.IconButton;
import app.ui.menu.MenuBorder;
import app.ui.menu.TextButton;
import app.ui.menu.Visibility;

public class GameOverMenu implements Visibility {

    private final PlayerSave player;
    private final MenuManager uiManager;

    /**
     * Holds the current state so that setVisible with an unchanged value is ignored and widgets
     * are not added or removed twice.
     */
    private boolean visible;

    /**
     * Click-away layer that setVisible(true) adds before any other widget and setVisible(false)
     * removes after all the others.
     */
    private final ClickAwayWidget background;
    private final MenuBorder totalBackground;

    private final MenuBorder leftButton;
    private final MenuBorder rightButton;

    private final LiveAgainButton liveAgainButton;
    private final ExitToMenuButton exitButton;

    private final MenuBorder infoBackground;
    private final IconButton extraLifeLabel;
    private final ConfigurableWidget extraLifeCount;

    private final MenuBorder storeBackground;
    private final TextButton storeButton;

    private final MenuBorder logBackground;
    private final ConfigurableWidget logButton;

    private final MenuBorder statsBackground;
    private final ConfigurableWidget statsButton;

    private final StatsPanel statsPanel;
    private final LogList logView;

    public GameOverMenu(GameSession2<?> game, MenuManager uiManager, CameraController<?> camera,
                        PlayerSave player, StatTracker statTracker, LogState logState) {
        this.uiManager = uiManager;
        this.player = player;

        background = new ClickAwayWidget();

        // The whole menu spans -0.9 to 0.9 on both axes, a 1.8 by 1.8 frame that every other
        // rectangle below is cut from.
        Rect full = Rect.of(-0.9f, -0.9f, 0.9f, 0.9f);

        // The two sides of a single split at 0.3 give the left column and the right area. The left
        // column is cut into four equal rows by sliceY(i, 4): Store, extra-life info, then the
        // rectangles for Live Again and Exit. The locals leftButton and rightButton are these
        // rectangles; the fields of the same names are the MenuBorder frames built over them
        // below.
        Rect left = full.splitX(0.3f, true);
        Rect right = full.splitX(0.3f, false);
        Rect leftStore = left.sliceY(0, 4);
        Rect info = left.sliceY(1, 4);
        Rect leftButton = left.sliceY(2, 4);
        Rect rightButton = left.sliceY(3, 4);

        Rect lifeLabelSlice = info.sliceX(0, 2);
        // The life icon takes the left half of the info row, shrunk to half size about its center
        // and then scaled in height by the camera aspect ratio to offset a non-square screen. The
        // count text gets the right half.
        Rect lifeLabel = lifeLabelSlice.scaleAboutCenter(0.5f, 0.5f).scaleHeight(camera.getAspectRatio());
        Rect lifeCount = info.sliceX(1, 2);

        // A 0.1 split of the right area gives the tab strip, narrowed to half its width about its
        // center and halved again: left half for Stats, right half for Log.
        Rect rightTop = right.splitY(0.1f, true).scaleAboutCenter(0.5f, 1f);
        Rect rightTopLeft = rightTop.sliceX(0, 2);
        Rect rightTopRight = rightTop.sliceX(1, 2);

        // The outer frame overrides canInteract to false, so it is drawn but does not handle input
        // meant for the widgets over it.
        totalBackground = new MenuBorder(uiManager, camera, full, MenuGraphic.GAME_OVER_TOTAL_BG,
                BorderStyle.DEFAULT) {
            @Override
            protected boolean canInteract() {
                return false;
            }
        };

        this.leftButton = new MenuBorder(uiManager, camera,
                leftButton, MenuGraphic.GAME_OVER_BUTTON_BG, BorderStyle.DEFAULT);
        this.rightButton = new MenuBorder(uiManager, camera,
                rightButton, MenuGraphic.GAME_OVER_BUTTON_BG, BorderStyle.DEFAULT);
        // Both action buttons use a 10-point font inside the rectangles framed by the two
        // MenuBorder fields above.
        liveAgainButton = new LiveAgainButton(leftButton, 10f);
        exitButton = new ExitToMenuButton(rightButton, 10f);

        infoBackground = new MenuBorder(uiManager, camera, info,
                                                           MenuGraphic.GAME_OVER_BUTTON_BG, BorderStyle.DEFAULT);
        // The extra-life icon is display only; its activation does nothing.
        extraLifeLabel = new IconButton(lifeLabel, null, MenuGraphic.EXTRA_LIFE_MENU) {
            @Override
            protected void onActivate(GameSession2<?> game, float x, float y) {
            }
        };
        extraLifeCount = new ConfigurableWidget(Color.WHITE, HorizontalAlignment.LEFT,
                VerticalAlignment.CENTER, TextRegion.BUTTONS, 10f, lifeCount, null);

        storeBackground = new MenuBorder(uiManager, camera, leftStore,
                MenuGraphic.GAME_OVER_BUTTON_BG, BorderStyle.DEFAULT);
        storeButton = new TextButton("Store", Color.WHITE, HorizontalAlignment.CENTER,
                VerticalAlignment.CENTER, TextRegion.BUTTONS, 10f, leftStore, null, null, null) {
            @Override
            protected void onActivate(GameSession2<?> game, float x, float y) {
                // reopen the store so it comes to the front
                if (game.getChatState()
                        .getStoreMenu().isVisible()) {
                    game.getChatState()
                            .getStoreMenu().setVisible(false);
                }
                game.getChatState()
                        .getStoreMenu().setVisible(true);
            }

            @Override
            public boolean isRemoved() {
                return false;
            }
        };

        // The tab frames get no graphic of their own; the tab buttons built next carry
        // GAME_OVER_BUTTON_BG.
        logBackground = new MenuBorder(uiManager, camera, rightTopRight, null, BorderStyle.DEFAULT);
        logButton = new ConfigurableWidget(Color.WHITE, HorizontalAlignment.CENTER,
                VerticalAlignment.CENTER, TextRegion.BUTTONS, 10f, rightTopRight,
                MenuGraphic.GAME_OVER_BUTTON_BG) {
            @Override
            protected void onActivate(GameSession2<?> game, float x, float y) {
                showLog();
            }

            @Override
            public boolean isRemoved() {
                return false;
            }
        };
        logButton.setText("Log");

        statsBackground = new MenuBorder(uiManager, camera, rightTopLeft, null, BorderStyle.DEFAULT);
        // Stats is built red and Log white, matching setVisible(true), which opens the stats tab
        // first.
        statsButton = new ConfigurableWidget(Color.RED, HorizontalAlignment.CENTER,
                VerticalAlignment.CENTER, TextRegion.BUTTONS, 10f, rightTopLeft,
                MenuGraphic.GAME_OVER_BUTTON_BG) {
            @Override
            protected void onActivate(GameSession2<?> game, float x, float y) {
                showStats();
            }

            @Override
            public boolean isRemoved() {
                return false;
            }
        };
        statsButton.setText("Stats");

        // A row is one ascent of 'A' plus one line height at 10pt in the log font. The LogList
        // gets the whole rows that fit in the right area, e.g. a height of 1.8 and a row of 0.07
        // give 25 rows after truncation.
        float rowHeight = uiManager.getFont(TextRegion.LOG).measureAscent('A', 10f)
                + uiManager.getFont(TextRegion.LOG).measureLineHeight(10f);
        int rows = (int) (right.getHeight() / rowHeight);

        // Both views take the full right rectangle; showStats and showLog keep only one of them
        // shown.
        statsPanel = new StatsPanel(game, camera, uiManager, statTracker, right, 10f);
        logView = new LogList(uiManager, camera, logState, rows, right, 10f, false);
    }

    /**
     * Reads the player's EXTRA_GAME_LIFE stat and writes it as "x N". If the stat is missing the
     * text is "x 0".
     */
    public void updateExtraLives() {
        RangedValue extraLives = player.getPlayerEntity().getStats().getTarget(CharacterStat.EXTRA_GAME_LIFE);

        long value = 0;
        if (extraLives != null) {
            value = extraLives.getValue();
        }
        extraLifeCount.setText("x "+value);
    }

    protected void showLog() {
        // Returns early when the log is already shown. Otherwise Log turns red and Stats white,
        // the log is shown and the stats panel closes, which removes its widgets from the menu
        // manager.
        if(logView.isVisible()) return;

        logButton.setWidget(MenuGraphic.GAME_OVER_BUTTON_BG);
        logButton.setColor(Color.RED);
        statsButton.setWidget(MenuGraphic.GAME_OVER_BUTTON_BG);
        statsButton.setColor(Color.WHITE);
        logView.setVisible(true);
        statsPanel.setOpen(false);
    }

    protected void showStats() {
        // Mirror of showLog: returns early when stats are already open, then highlights Stats,
        // hides the log and opens the panel.
        if(statsPanel.isOpen()) return;

        logButton.setWidget(MenuGraphic.GAME_OVER_BUTTON_BG);
        logButton.setColor(Color.WHITE);
        statsButton.setWidget(MenuGraphic.GAME_OVER_BUTTON_BG);
        statsButton.setColor(Color.RED);
        logView.setVisible(false);
        statsPanel.setOpen(true);
    }


    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public void setVisible(boolean visible) {
        // An unchanged value returns at once, so addMenuFirst never registers the same widgets a
        // second time and removeMenu never runs on widgets that were not added.
        if (visible == this.visible) {
            return;
        }
        this.visible = visible;

        uiManager.setLoaded(visible);

        exitButton.setVisible2(visible);
        liveAgainButton.setVisible2(visible);

        if (this.visible) {
            updateExtraLives();
            // Statistics are loaded before the panel opens. load ends with refresh, so the stat
            // labels already hold current values when setOpen(true) adds them to the menu manager.
            statsPanel.load();

            liveAgainButton.setVisible2(true);
            storeButton.setVisible2(true);
            liveAgainButton.setVisible2(true);
            statsButton.setVisible2(true);
            logButton.setVisible2(true);

            // The click-away background goes in before the frames are shown and the buttons and
            // labels are added.
            uiManager.addMenuFirst(background);
            totalBackground.setVisible(true);

            rightButton.setVisible(true);
            leftButton.setVisible(true);
            uiManager.addMenuFirst(exitButton);
            uiManager.addMenuFirst(liveAgainButton);

            infoBackground.setVisible(true);
            uiManager.addMenuFirst(extraLifeLabel);
            uiManager.addMenuFirst(extraLifeCount);

            storeBackground.setVisible(true);
            uiManager.addMenuFirst(storeButton);

            uiManager.addMenuFirst(statsButton);
            uiManager.addMenuFirst(logButton);

            statsBackground.setVisible(true);
            logBackground.setVisible(true);
            // Stats is the default tab: its button goes red and the stats panel opens, which also
            // resets its scroll offset to zero. The log view stays hidden because closing always
            // hides it.
            logButton.setColor(Color.WHITE);
            statsButton.setColor(Color.RED);
            statsPanel.setOpen(true);
        } else {
            // Teardown runs roughly in reverse: both right-side views close, then each widget is
            // removed and each frame hidden, and the click-away background goes last.
            liveAgainButton.setVisible2(false);
            storeButton.setVisible2(false);
            liveAgainButton.setVisible2(false);
            statsButton.setVisible2(false);
            logButton.setVisible2(false);

            statsPanel.setOpen(false);
            logView.setVisible(false);

            logBackground.setVisible(false);
            statsBackground.setVisible(false);
            uiManager.removeMenu(logButton);
            uiManager.removeMenu(statsButton);

            uiManager.removeMenu(storeButton);
            storeBackground.setVisible(false);

            uiManager.removeMenu(extraLifeCount);
            uiManager.removeMenu(extraLifeLabel);
            infoBackground.setVisible(false);

            uiManager.removeMenu(liveAgainButton);
            uiManager.removeMenu(exitButton);
            leftButton.setVisible(false);
            rightButton.setVisible(false);
            totalBackground.setVisible(false);

            uiManager.removeMenu(background);

        }
    }

}
