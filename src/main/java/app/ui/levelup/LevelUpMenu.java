/*
 * Level-up popup that spends one pending level-up per choice, either on one of four attributes or
 * on max health or max mana. The constructor lays out every widget once into three unmodifiable
 * lists: frame widgets shared by both modes, attribute widgets and resource widgets. show adds the
 * frame plus one of the other two lists to the MenuManager according to its secondary flag, and
 * hide removes them again. Every choice goes through applyLevelUpGain, which changes the player's
 * stats and then hides the popup; open and secondaryMode record what is on screen so hide removes
 * exactly what show added.
 */
package app.ui.levelup;

import app.geometry.Rect;
import app.hud.config.HorizontalAlignment;
import app.hud.config.MenuGraphic;
import app.hud.config.VerticalAlignment;
import app.render.color.Color;
import app.state.CameraController;
import app.state.ItemDiscovery;
import app.state.MenuManager;
import app.text.font.FontMetrics;
import app.text.font.TextRegion;
import app.ui.menu.BorderStyle;
import app.ui.menu.ClickAwayWidget;
import app.ui.menu.ConfigurableWidget;
import app.ui.menu.IconButton;
import app.ui.menu.MenuBorder;
import app.ui.menu.TextButton;
import app.game.session.GameSession2;
import app.util.log.Log2;
import app.metrics.entry.CharacterStat;
import app.metrics.entry.RangedValue;
import app.hud.config.Entity;
import entity.CharacterBase;
import messages.MessageQueue;
import messages.MessageType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class LevelUpMenu {

    private static final String perceptionLabel = CharacterStat.PERCEPTION.getDisplayName();

    private static final String intelligenceLabel = CharacterStat.INTELLIGENCE.getDisplayName();

    private static final String strengthLabel = CharacterStat.STRENGTH.getDisplayName();

    private static final String dexterityLabel = CharacterStat.DEXTERITY.getDisplayName();

    /**
     * Bonus texts shown beside each attribute; they are labels only and applyLevelUpGain does not
     * read them.
     */
    private static final List<String> rogueBonuses = Arrays.asList("+ Crit %", "+ Find Hidden");

    private static final List<String> mageBonuses = Arrays.asList("+ Magic Dmg", "+ Discover %");

    private static final List<String> mageBonusShort = Arrays.asList("+ Magic Dmg");

    private static final List<String> warriorBonuses = Arrays.asList("+ Melee Dmg", "+ Block %");

    private static final List<String> scoutBonuses = Arrays.asList("+ Dodge %");

    /**
     * True when the resource list is shown instead of the attribute list; hide reads it to choose
     * which list to remove, so it must change only after the old list is gone.
     */
    private boolean secondaryMode = false;

    /**
     * Whether the popup is on screen; hide returns at once while this is false.
     */
    private boolean open = false;

    private final MenuManager screen;

    private final ConfigurableWidget levelUpTitle;

    private final ConfigurableWidget manaLabel;

    private final ConfigurableWidget healthLabel;

    /**
     * Shown in both modes: dismiss button and its border, title, heading, popup border and
     * click-away catcher.
     */
    private final List<Entity> mainChoices;

    /**
     * Attribute icons with their names and bonus lines, shown when secondaryMode is false.
     */
    private final List<Entity> statChoices;

    /**
     * Health and mana icons, their preview labels and drag-sensitive borders, shown when
     * secondaryMode is true.
     */
    private final List<Entity> resourceChoices;

    /**
     * All layout is fixed here in a popup spanning -0.9 to 0.9 on both axes; the camera aspect
     * ratio is read only at construction.
     */
    public LevelUpMenu(MenuManager screen, CameraController camera, ItemDiscovery itemDiscovery) {
        this.screen = screen;
        final List<Entity> mainList = new ArrayList<>();
        final List<Entity> resourceList = new ArrayList<>();
        final List<Entity> statList = new ArrayList<>();
        final float headingSize = 12f;
        final FontMetrics buttonFont = screen.getFont(TextRegion.BUTTONS);
        final FontMetrics bodyFont = screen.getFont(TextRegion.BODY);
        float lineHeight = buttonFont.measureLineHeight(headingSize);
        // Header band height is twice this sum of the button line height and the body ascent of
        // 'A' at 12, measured from the popup's min y.
        float headerHeight = lineHeight + bodyFont.measureAscent('A', headingSize);
        Rect popupBounds = Rect.of(-0.9f, -0.9f, 0.9f, 0.9f);
        Rect headerBounds = Rect.of(
                popupBounds.getMin().getX(),
                popupBounds.getMin().getY(),
                popupBounds.getMax().getX(), popupBounds.getMin().getY() + headerHeight * 2f
        );
        // Body fills the rest of the popup, from the header's max y to the popup's max y.
        Rect bodyBounds = Rect.of(headerBounds.getMin().getX(), headerBounds.getMax().getY(), headerBounds.getMax().getX(), popupBounds.getMax().getY());
        // splitY at 0.3 gives the title area (true) and the choice area (false); the choice area
        // is then narrowed to 90% width.
        final Rect mainSlice = bodyBounds.splitY(0.3f, true);
        final Rect choiceSlice = bodyBounds.splitY(0.3f, false).scaleAboutCenter(0.9f, 1f);
        // Health and mana each take one half of the choice area, resized by the camera aspect
        // ratio and then shrunk to 60% about their centres.
        final Rect healthButtonSlice = choiceSlice.sliceX(0, 2).scaleWidthToHeightOver(camera.getAspectRatio());
        final Rect scaledHealth = healthButtonSlice.scaleAboutCenter(0.6f, 0.6f);
        final Rect manaButtonSlice = choiceSlice.sliceX(1, 2).scaleWidthToHeightOver(camera.getAspectRatio());
        final Rect scaledMana = manaButtonSlice.scaleAboutCenter(0.6f, 0.6f);
        // Preview labels are 0.1-tall bands spanning the icon's width, with their min y at the
        // icon's max y.
        final Rect scaledHealthLabel = Rect.of(scaledHealth.getMin().getX(), scaledHealth.getMax().getY(), scaledHealth.getMax().getX(), scaledHealth.getMax().getY() + 0.1f);
        final Rect scaledManaLabel = Rect.of(scaledMana.getMin().getX(), scaledMana.getMax().getY(), scaledMana.getMax().getX(), scaledMana.getMax().getY() + 0.1f);
        // Four cells of a 2 by 2 grid over the choice area, one per attribute.
        final Rect perceptionButtonSlice = choiceSlice.cellAt(0, 0, 2, 2);
        final Rect intellectButtonSlice = choiceSlice.cellAt(1, 0, 2, 2);
        final Rect strengthButtonSlice = choiceSlice.cellAt(0, 1, 2, 2);
        final Rect dexterityButtonSlice = choiceSlice.cellAt(1, 1, 2, 2);
        final Rect perceptionButton = perceptionButtonSlice.sliceX(0, 2).scaleWidthToHeightOver(camera.getAspectRatio());
        final Rect intellectButton = intellectButtonSlice.sliceX(0, 2).scaleWidthToHeightOver(camera.getAspectRatio());
        final Rect strengthButton = strengthButtonSlice.sliceX(0, 2).scaleWidthToHeightOver(camera.getAspectRatio());
        final Rect dexterityButton = dexterityButtonSlice.sliceX(0, 2).scaleWidthToHeightOver(camera.getAspectRatio());

        // In each cell the first half across x holds the icon and the second half, scaled to 90%,
        // holds the text.
        final Rect perceptionTextBounds = perceptionButtonSlice.sliceX(1, 2).scaleAboutCenter(0.9f, 0.9f);
        final Rect intellectTextBounds = intellectButtonSlice.sliceX(1, 2).scaleAboutCenter(0.9f, 0.9f);
        final Rect strengthTextBounds = strengthButtonSlice.sliceX(1, 2).scaleAboutCenter(0.9f, 0.9f);
        final Rect dexterityTextBounds = dexterityButtonSlice.sliceX(1, 2).scaleAboutCenter(0.9f, 0.9f);
        // Dismiss button fills the header band at 80% width.
        final Rect stayButtonBounds = headerBounds.scaleAboutCenter(0.8f, 1f);

        this.levelUpTitle = new ConfigurableWidget(
                Color.WHITE, HorizontalAlignment.CENTER, VerticalAlignment.CENTER,
                TextRegion.BODY, 14f, mainSlice.sliceY(1, 3), null
        );
        // Hides the popup without spending anything, so pending levels stay for later.
        mainList.add(new TextButton(
                "I'll Do It Later",
                Color.WHITE, HorizontalAlignment.CENTER, VerticalAlignment.CENTER,
                TextRegion.BUTTONS, 12f, stayButtonBounds, null, null, null
        ) {
            protected void onActivate(GameSession2<?> session, float x, float y) {
                super.onActivate(session, x, y);
                hide();
            }

            @Override
            public boolean isRemoved() {
                return false;
            }
        });
        mainList.addAll(new MenuBorder(screen, camera, stayButtonBounds, MenuGraphic.GENERIC_POPUP_MENU_BUTTON_BACKGROUND, BorderStyle.BUTTON).getChildren());
        mainList.add(levelUpTitle);
        mainList.add(new TextButton("Level Up - Choose One",
                Color.WHITE, HorizontalAlignment.CENTER, VerticalAlignment.CENTER,
                TextRegion.HEADING, 14f, mainSlice.sliceY(0, 3), null, null, null
        ));

        mainList.addAll(new MenuBorder(screen, camera, popupBounds, MenuGraphic.GENERIC_POPUP_MENU_BACKGROUND, BorderStyle.POPUP) {
            @Override
            protected boolean canInteract() {
                return false;
            }
        }.getChildren());
        // Activating the click-away widget hides the popup the same way as the dismiss button.
        mainList.add(new ClickAwayWidget() {
            protected void onActivate(GameSession2<?> session, float x, float y) {
                super.onActivate(session, x, y);
                hide();
            }
        });
        // Health and mana icons send taps to applyLevelUpGain with LIFE or MANA.
        resourceList.add(new IconButton(scaledHealth, MenuGraphic.LEVEL_UP_GAIN_HEALTH, null, false) {
            @Override
            protected void onActivate(GameSession2<?> session, float x, float y) {
                applyLevelUpGain(session, CharacterStat.LIFE);
            }
        });
        resourceList.add(new IconButton(scaledMana, MenuGraphic.LEVEL_UP_GAIN_MANA, null, false) {
            protected void onActivate(GameSession2<?> session, float x, float y) {
                applyLevelUpGain(session, CharacterStat.MANA);
            }
        });
        // Text is filled in by show with the current bonus; both preview labels override isRemoved
        // to return true.
        this.healthLabel = new ConfigurableWidget(
                Color.WHITE, HorizontalAlignment.CENTER, VerticalAlignment.CENTER,
                TextRegion.MENU, 14f, scaledHealthLabel, null
        ) {
            @Override
            public boolean isRemoved() {
                return true;
            }
        };
        resourceList.add(healthLabel);
        this.manaLabel = new ConfigurableWidget(
                Color.WHITE, HorizontalAlignment.CENTER, VerticalAlignment.CENTER,
                TextRegion.MENU, 14f, scaledManaLabel, null
        ) {
            @Override
            public boolean isRemoved() {
                return true;
            }
        };
        resourceList.add(manaLabel);
        // Borders at 95% of each resource slot apply the same gain as the icon when dragged on,
        // while canInteract is false for them.
        resourceList.addAll(new MenuBorder(screen, camera, healthButtonSlice.scaleAboutCenter(0.95f, 0.95f), null, BorderStyle.BUTTON) {
            @Override
            protected void onDragged(GameSession2<?> session, float x, float y) {
                applyLevelUpGain(session, CharacterStat.LIFE);
            }

            @Override
            protected boolean canInteract() {
                return false;
            }
        }.getChildren());
        resourceList.addAll(new MenuBorder(screen, camera, manaButtonSlice.scaleAboutCenter(0.95f, 0.95f), null, BorderStyle.BUTTON) {
            @Override
            protected void onDragged(GameSession2<?> session, float x, float y) {
                applyLevelUpGain(session, CharacterStat.MANA);
            }

            @Override
            protected boolean canInteract() {
                return false;
            }
        }.getChildren());
        // Each attribute icon spends one level-up on its own stat.
        statList.add(new IconButton(perceptionButton, MenuGraphic.LEVEL_UP_GAIN_PER, MenuGraphic.GENERIC_POPUP_MENU_BACKGROUND, false) {
            protected void onActivate(GameSession2<?> session, float x, float y) {
                applyLevelUpGain(session, CharacterStat.PERCEPTION);
            }
        });
        statList.add(new IconButton(intellectButton, MenuGraphic.LEVEL_UP_GAIN_INT, MenuGraphic.GENERIC_POPUP_MENU_BACKGROUND, false) {
            protected void onActivate(GameSession2<?> session, float x, float y) {
                applyLevelUpGain(session, CharacterStat.INTELLIGENCE);
            }
        });
        statList.add(new IconButton(strengthButton, MenuGraphic.LEVEL_UP_GAIN_STR, MenuGraphic.GENERIC_POPUP_MENU_BACKGROUND, false) {
            protected void onActivate(GameSession2<?> session, float x, float y) {
                applyLevelUpGain(session, CharacterStat.STRENGTH);
            }
        });
        statList.add(new IconButton(dexterityButton, MenuGraphic.LEVEL_UP_GAIN_DEX, MenuGraphic.GENERIC_POPUP_MENU_BACKGROUND, false) {
            protected void onActivate(GameSession2<?> session, float x, float y) {
                applyLevelUpGain(session, CharacterStat.DEXTERITY);
            }
        });

        // Each text column is cut into four rows by sliceY: row 0 holds the stat name and rows 1
        // onward its bonus lines, so at most three bonus lines fit.
        statList.add(new TextButton(perceptionLabel,
                Color.WHITE, HorizontalAlignment.CENTER, VerticalAlignment.CENTER,
                TextRegion.HEADING, 10f, perceptionTextBounds.sliceY(0, 4), null, null, null
        ));
        for (int percIdx = 0; percIdx < rogueBonuses.size(); percIdx++) {
            statList.add(new TextButton(rogueBonuses.get(percIdx),
                    Color.WHITE, HorizontalAlignment.LEFT, VerticalAlignment.CENTER,
                    TextRegion.HEADING, 10f, perceptionTextBounds.sliceY(percIdx + 1, 4), null, null, null
            ));
        }
        statList.add(new TextButton(intelligenceLabel,
                Color.WHITE, HorizontalAlignment.CENTER, VerticalAlignment.CENTER,
                TextRegion.HEADING, 10f, intellectTextBounds.sliceY(0, 4), null, null, null
        ));
        // Chosen once at construction: when itemDiscovery.isComplete() is true the "+ Discover %"
        // line is left out, and later discovery changes don't alter the built labels.
        List<String> activeBonuses = itemDiscovery.isComplete() ? mageBonusShort : mageBonuses;
        for (int intIdx = 0; intIdx < activeBonuses.size(); intIdx++) {
            statList.add(new TextButton(activeBonuses.get(intIdx),
                    Color.WHITE, HorizontalAlignment.LEFT, VerticalAlignment.CENTER,
                    TextRegion.HEADING, 10f, intellectTextBounds.sliceY(intIdx + 1, 4), null, null, null
            ));
        }
        statList.add(new TextButton(strengthLabel,
                Color.WHITE, HorizontalAlignment.CENTER, VerticalAlignment.CENTER,
                TextRegion.HEADING, 10f, strengthTextBounds.sliceY(0, 4), null, null, null
        ));
        for (int strIdx = 0; strIdx < warriorBonuses.size(); strIdx++) {
            statList.add(new TextButton(warriorBonuses.get(strIdx),
                    Color.WHITE, HorizontalAlignment.LEFT, VerticalAlignment.CENTER,
                    TextRegion.HEADING, 10f, strengthTextBounds.sliceY(strIdx + 1, 4), null, null, null
            ));
        }
        statList.add(new TextButton(dexterityLabel,
                Color.WHITE, HorizontalAlignment.CENTER, VerticalAlignment.CENTER,
                TextRegion.HEADING, 10f, dexterityTextBounds.sliceY(0, 4), null, null, null
        ));
        for (int dexIdx = 0; dexIdx < scoutBonuses.size(); dexIdx++) {
            statList.add(new TextButton(scoutBonuses.get(dexIdx),
                    Color.WHITE, HorizontalAlignment.LEFT, VerticalAlignment.CENTER,
                    TextRegion.HEADING, 10f, dexterityTextBounds.sliceY(dexIdx + 1, 4), null, null, null
            ));
        }
        // Lists are frozen here; show and hide pass them whole to the MenuManager.
        this.mainChoices = Collections.unmodifiableList(mainList);
        this.statChoices = Collections.unmodifiableList(statList);
        this.resourceChoices = Collections.unmodifiableList(resourceList);
    }

    /**
     * Spends one pending level-up on stat, posts a "Gained" message to the log, refreshes the chat
     * state and hides the popup; when the player reports isInitialized or isDead it only hides.
     */
    protected void applyLevelUpGain(GameSession2<?> session, CharacterStat stat) {
        CharacterBase player = session.getItemState().getPlayerEntity();
        if (player.isInitialized() || player.isDead()) {
            hide();
            return;
        }
        RangedValue pendingLevelUp = session.getItemState().getPlayerEntity().getStats().getTarget(CharacterStat.PENDING_LEVEL_UP);
        // With no pending level the stats stay unchanged and a warning is logged, but the refresh
        // and hide at the end still run.
        if (pendingLevelUp.getValue() <= 0L) {
            Log2.warnWith("Attempt to level up with no pending levels", this);
        } else {
            // The lowered count is stored before the stat changes, so each call uses up exactly
            // one level-up.
            pendingLevelUp = pendingLevelUp.subtract(1L);
            player.getStats().putTarget(pendingLevelUp);
            RangedValue statValue = player.getStats().getTarget(stat);
            RangedValue update = null;
            if (CharacterStat.LIFE == stat) {
                // Bonus is a share of the current max, truncated by the int cast: max 200 at 0.05
                // gives 10, max 30 at 0.05 gives 1 (1.5 cut down).
                int bonusLife = (int) (statValue.getMax() * session.getQuestState().getHealthPercentPerLevel());
                // Max rises first and the current value by the same amount on top, so 150/200
                // becomes 160/210.
                statValue = statValue.withMax(statValue.getMax() + bonusLife);
                update = statValue.withValue(statValue.getValue() + bonusLife);
                MessageQueue msg = MessageQueue.obtain();
                msg.post("Gained", MessageType.NONE);
                msg.post(bonusLife + " max " + stat.getDisplayName(), MessageType.RESOURCE_GAIN);
                session.getLogState().appendMessage(msg);
            } else if (CharacterStat.MANA == stat) {
                int bonusMana = (int) (statValue.getMax() * session.getQuestState().getManaPercentPerLevel());
                statValue = statValue.withMax(statValue.getMax() + bonusMana);
                update = statValue.withValue(statValue.getValue() + bonusMana);
                MessageQueue msg = MessageQueue.obtain();
                msg.post("Gained", MessageType.NONE);
                msg.post(bonusMana + " max " + stat.getDisplayName(), MessageType.RESOURCE_GAIN);
                session.getLogState().appendMessage(msg);
            } else {
                // Attributes grow by the flat getAttributePerLevel amount, whatever their current
                // value.
                int baseBoost = session.getQuestState().getAttributePerLevel();
                update = statValue.add(baseBoost);
                MessageQueue msg = MessageQueue.obtain();
                msg.post("Gained", MessageType.NONE);
                msg.post(baseBoost + " " + stat.getDisplayName(), MessageType.RESOURCE_GAIN);
                session.getLogState().appendMessage(msg);
            }
            // One write of the changed stat serves all three branches.
            player.getStats().putTarget(update);
        }
        session.getChatState().refresh();
        hide();
    }

    /**
     * Removes the mode-specific list before the frame, using secondaryMode as left by the last
     * show; setLoaded(false) undoes the setLoaded(true) in show.
     */
    public void hide() {
        if (!open) {
            return;
        }
        open = false;
        screen.setLoaded(false);
        screen.removeMenus(secondaryMode ? resourceChoices : statChoices);
        screen.removeMenus(mainChoices);
    }

    /**
     * Already open in the same mode: nothing happens, so the "Choices Left" count is not
     * refreshed. Switching mode first hides the old list, which works only because secondaryMode
     * still holds the old mode at that point.
     */
    public void show(GameSession2<?> session, long pendingLevels, boolean secondary) {
        if (open && secondaryMode == secondary) {
            return;
        }
        if (secondaryMode != secondary) {
            hide();
        }
        // Title shows the count passed in, e.g. "Choices Left 3" with three pending.
        this.levelUpTitle.setText("Choices Left " + pendingLevels);
        open = true;
        secondaryMode = secondary;
        screen.setLoaded(true);
        for (int idx = 0, sz = mainChoices.size(); idx < sz; idx++) {
            mainChoices.get(idx).setVisible2(true);
        }
        screen.addMenus(mainChoices);
        if (secondary) {
            CharacterBase player = session.getItemState().getPlayerEntity();
            RangedValue healthValue = player.getStats().getTarget(CharacterStat.LIFE);
            RangedValue manaValue = player.getStats().getTarget(CharacterStat.MANA);
            // Same formula as applyLevelUpGain, so the preview matches the gain: max health 200 at
            // 0.05 previews "+ 10 Max Health".
            int bonusHealth = (int) (healthValue.getMax() * session.getQuestState().getHealthPercentPerLevel());
            int bonusMana = (int) (manaValue.getMax() * session.getQuestState().getManaPercentPerLevel());
            healthLabel.setText("+ " + bonusHealth + " Max Health");
            manaLabel.setText("+ " + bonusMana + " Max Mana");
            for (int idx = 0, sz = resourceChoices.size(); idx < sz; idx++) {
                resourceChoices.get(idx).setVisible2(true);
            }
            screen.addMenus(resourceChoices);
        } else {
            for (int idx = 0, sz = statChoices.size(); idx < sz; idx++) {
                statChoices.get(idx).setVisible2(true);
            }
            screen.addMenus(statChoices);
        }
    }
}
