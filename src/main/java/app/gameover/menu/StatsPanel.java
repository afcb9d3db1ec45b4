/*
 * Shows end-of-game statistics as a scrolling two-column list under a "You Died" title. load reads
 * seventeen plain statistics and four altar ratings from the StatTracker into values, in list
 * order. refresh writes the visible window of them into label pairs, starting at scrollOffset. The
 * arrow buttons and the scrollbar move that offset and re-run refresh. setOpen adds or removes
 * every widget at once through the MenuManager and resets the offset to zero when opening. Because
 * refresh indexes values, load must have run before any scroll.
 */
package app.gameover.menu;

import app.game.session.GameSession2;
import app.geometry.Rect;
import app.hud.config.Entity;
import app.hud.config.HorizontalAlignment;
import app.hud.config.MenuGraphic;
import app.hud.config.VerticalAlignment;
import app.render.color.Color;
import app.state.CameraController;
import app.state.MenuManager;
import app.state.StatTracker;
import app.stats.type.StatisticType;
import app.text.font.TextRegion;
import app.transit.TransitRoute;
import app.ui.menu.ConfigurableWidget;
import app.ui.menu.IconButton;
import app.ui.menu.Scrollbar;
import app.ui.menu.TextButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static app.stats.type.StatisticType.*;

public class StatsPanel {

    /**
     * Row order of the plain statistics; values holds their readings at the same indexes, 0 to 16.
     */
    private static final List<StatisticType> statTypes = Arrays.asList(
        BOSSES_KILLED, NPC_KILLS, NPC_RUNT_KILLS, NPC_ELITE_KILLS, NPC_MONSTROUS_KILLS,
            PLAYER_DEATHS, MAX_DISTANCE_FROM_SPAWN, STEPS_TAKEN, TURNS_TAKEN,
            DAMAGE_DEALT, DAMAGE_TAKEN,
            POTIONS_DRANK, SCROLLS_READ, DRINKS_DRANK, FOOD_EATEN,
            GOLD_PICKED_UP, XP_GAINED
    );
    /**
     * Altar ratings are stored after the plain statistics in values, at statTypes.size() + i, i.e.
     * indexes 17 to 20.
     */
    private static final List<StatisticType> altarRatingTypes = Arrays.asList(ALTAR_CONVERSION_RATING, ALTAR_ARMORER_RATING,
                      ALTAR_WEAPON_RATING, ALTAR_MERCHANT_RATING);
    /**
     * 21 entries in all. The constructor compares this with the number of label rows to decide
     * whether the panel scrolls, and it bounds the scroll offset.
     */
    private static final int totalEntries = statTypes.size() + altarRatingTypes.size();

    private boolean open;

    private final List<Long> values = new ArrayList<>();
    private final MenuManager ui;
    private final StatTracker altarSource;
    /**
     * Transit routes are listed once at construction. refresh pairs an altar rating with the route
     * whose location equals the rating type and names the row after that route's code.
     */
    private final List<TransitRoute> altars;
    private final Scrollbar scrollBar;
    private final IconButton scrollUpButton;
    private final IconButton scrollDownButton;
    private final boolean scrollable;

    private final List<Entity> allComponents;

    private final List<ConfigurableWidget> valueLabels;
    private final List<ConfigurableWidget> nameLabels;

    /**
     * Index of the first entry shown. scrollUp and scrollDown keep it between 0 and totalEntries -
     * valueLabels.size(); setOpen(true) resets it to 0.
     */
    private int scrollOffset = 0;

    public StatsPanel(GameSession2<?> game, CameraController<?> camera, MenuManager uiManager,
                      StatTracker stats, Rect region, float pt) {
        this.ui = uiManager;
        this.altarSource = stats;

        altars = Collections.unmodifiableList(game.getGameServices().getTransitData().listRoutes());

        float rowHeight = uiManager.getFont(TextRegion.STATS).measureAscent('A', pt)
                + uiManager.getFont(TextRegion.STATS).measureLineHeight(pt);
        float aspectRatio = camera.getAspectRatio();
        // A 0.9 split of the region gives a strip for the scroll controls. Two half-size,
        // aspect-corrected squares are anchored at its top and bottom (down and mainLeft), and the
        // scrollbar track, scrollRegion2, spans the gap between them.
        Rect topDivider = region.splitX(0.9f, false);
        Rect right = topDivider.scaleHeight(aspectRatio).scaleAboutCenter(0.5f, 0.5f);
        Rect up = right.anchorMaxAt(topDivider.getMax()
                                                         .getX(), topDivider.getMax()
                                                                                 .getY() - right.getHeight());
        Rect down = up.anchorMinAt(topDivider.getMin()
                                                      .getX(), up.getMin()
                                                                  .getY());
        Rect main = topDivider.scaleHeight(aspectRatio);
        Rect mainRight = main.scaleAboutCenter(0.5f, 0.5f);
        Rect mainLeft = mainRight.anchorMinAt(topDivider.getMin()
                .getX(), topDivider.getMin()
                .getY() + (down.getHeight()));
        Rect scrollRegion2 = Rect.of(mainLeft.getMin()
                .getX(), mainLeft.getMax()
                .getY(), down.getMax().getX(), down.getMin().getY());

        Rect visibleRegion = region.scaleAboutCenter(0.8f, 0.8f);

        // Rows are whole multiples of rowHeight within 80% of the region. Row 0 is the title, so
        // at most rowCount - 1 rows show entries, capped at 21. E.g. rowCount 12 gives 11 label
        // rows and 21 - 11 = 10 scroll steps.
        int rowCount = (int) (visibleRegion.getHeight() / rowHeight);
        int validRows = Math.min(totalEntries, rowCount - 1);

        // Dragging the scrollbar reports a fraction that scrollTo turns into a row offset.
        scrollBar = new Scrollbar(uiManager, camera, scrollRegion2) {
            @Override
            public void onScrolled(GameSession2<?> game, float percent) {
                StatsPanel.this.scrollTo(percent);
            }
        };
        // The button on the rectangle named down scrolls up, and the one on mainLeft scrolls down.
        // Each moves the offset by one entry.
        scrollUpButton = new IconButton(down, MenuGraphic.SCROLL_BAR_ARROW_UP,
                                                   MenuGraphic.STAT_TAB_ARROW_BG) {
            @Override
            protected void onActivate(GameSession2<?> game, float x, float y) {
                scrollUp();
            }

        };
        scrollDownButton = new IconButton(mainLeft, MenuGraphic.SCROLL_BAR_ARROW_DOWN,
                                                     MenuGraphic.STAT_TAB_ARROW_BG) {
            @Override
            protected void onActivate(GameSession2<?> game, float x, float y) {
                scrollDown();
            }

        };

        TextButton title = new TextButton("You Died", Color.WHITE,
                HorizontalAlignment.CENTER, VerticalAlignment.CENTER, TextRegion.HEADING,
                pt, visibleRegion.sliceY(0, rowCount), null, null, null);

        List<ConfigurableWidget> valueLabels = new ArrayList<>();
        List<ConfigurableWidget> nameLabels = new ArrayList<>();
        // Starts at 1 because slice 0 holds the title. Each row's left half gets a right-aligned
        // label and its right half a centered one. refresh puts the statistic name in valueLabels
        // and the number in nameLabels, so the name sits on the left.
        for(int i = 1; i <= validRows; i++) {
            Rect region2 = visibleRegion.sliceY(i, rowCount);

            ConfigurableWidget valueLabel = new ConfigurableWidget(Color.WHITE,
                    HorizontalAlignment.RIGHT, VerticalAlignment.CENTER,
                                                                               TextRegion.STATS, pt,
                                                                               region2.sliceX(0, 2), null);

            ConfigurableWidget nameLabel = new ConfigurableWidget(Color.WHITE,
                    HorizontalAlignment.CENTER, VerticalAlignment.CENTER,
                                                                       TextRegion.STATS, pt,
                                                                       region2.sliceX(1, 2), null);

            valueLabels.add(valueLabel);
            nameLabels.add(nameLabel);
        }

        List<Entity> allComponents = new ArrayList<>();
        allComponents.add(title);
        // The arrow buttons are added to allComponents only when there are more entries than rows.
        // scrollable also controls whether setOpen activates the scrollbar.
        if(totalEntries > validRows) {
            scrollable = true;
            allComponents.add(scrollUpButton);
            allComponents.add(scrollDownButton);
        } else {
            scrollable = false;
        }

        allComponents.addAll(valueLabels);
        allComponents.addAll(nameLabels);

        this.allComponents = Collections.unmodifiableList(allComponents);
        this.valueLabels = Collections.unmodifiableList(valueLabels);
        this.nameLabels = Collections.unmodifiableList(nameLabels);
    }

    private void refresh() {
        int statLength = statTypes.size();
        int validLength = valueLabels.size();

        // Moves the scrollbar thumb to the offset as a fraction of the last offset, offset /
        // (totalEntries - rows), e.g. offset 5 with 11 rows gives 5 / 10 = 0.5.
        int offset = scrollOffset;
        if(offset <= 0) {
            scrollBar.scrollTo(null, 0f, false);
        } else {
            float maxOffset = totalEntries - validLength;
            scrollBar.scrollTo(null, offset / maxOffset, false);
        }

        // d counts filled rows. Plain statistics are written from scrollOffset until the rows run
        // out.
        int d = 0;
        for (int i = scrollOffset; i < statLength; i++) {
            StatisticType type = statTypes.get(i);
            Long value = values.get(i);

            valueLabels.get(d).setText(type.getDisplayName());
            nameLabels.get(d).setText(value.toString());

            d++;

            if(d >= validLength) break;
        }

        // altar ratings follow the plain statistics, shown only for known altars
        if(d < validLength) {
            int allAltarTypesLength = altarRatingTypes.size();

            for (int i = 0; i < allAltarTypesLength; i++) {
                StatisticType type = altarRatingTypes.get(i);
                Long value = values.get(i + statLength);

                // Linear search for the route whose location is this rating type. A rating with no
                // matching route is skipped and uses no row, so fewer altar rows can appear than
                // there are ratings.
                TransitRoute route = null;
                for (int j = 0; j < altars.size(); j++) {
                    if (altars.get(j).getLocation() == type) {
                        route = altars.get(j);
                        break;
                    }
                }

                if (route != null) {
                    valueLabels.get(d).setText(route.getCode() + " Rating");
                    nameLabels.get(d).setText(value.toString());

                    d++;
                    if (d >= validLength) break;
                }
            }
        }

        // Rows not filled above are blanked, so no text from an earlier offset stays on screen.
        for(;d < validLength; d++) {
            valueLabels.get(d).setText("");
            nameLabels.get(d).setText("");
        }
    }

    protected void scrollDown() {
        // Moves one entry forward but never past the last full window, e.g. 21 entries and 11 rows
        // cap the offset at 10.
        scrollOffset = Math.min(scrollOffset + 1, totalEntries - valueLabels.size());
        refresh();
    }

    protected void scrollUp() {
        // Moves one entry back, stopping at 0.
        scrollOffset = Math.max(0, scrollOffset - 1);
        refresh();
    }

    protected void scrollTo(float percent) {
        // Maps the scrollbar fraction to an offset by truncation, e.g. 0.55 of 10 steps gives 5,
        // and 1.0 gives the last window.
        scrollOffset = (int) ((totalEntries - valueLabels.size()) * percent);
        refresh();
    }

    public boolean isOpen() {
        return open;
    }

    /**
     * Rebuilds values from the tracker on every call, plain statistics first and then altar
     * ratings, so its indexes line up with statTypes followed by altarRatingTypes. It then
     * redraws.
     */
    public void load() {
        values.clear();

        for (int i = 0; i < statTypes.size(); i++) {
            StatisticType type = statTypes.get(i);

            long value = altarSource.get(type);
            values.add(value);
        }

        for (int i = 0; i < altarRatingTypes.size(); i++) {
            StatisticType type = altarRatingTypes.get(i);
            long value = altarSource.get(type);
            values.add(value);
        }

        refresh();
    }

    public void setOpen(boolean open) {
        // Calls that repeat the current state return at once, so the components are never added or
        // removed twice.
        if(open == this.open) return;
        this.open = open;

        if(open) {
            this.scrollOffset = 0;

            scrollUpButton.setVisible2(true);
            scrollDownButton.setVisible2(true);
            // The title, the arrows when the panel scrolls, and both label columns are added
            // together and removed together on close. The scrollbar is switched separately with
            // setActive, and only when the panel scrolls.
            ui.addMenus(allComponents);
            if(scrollable) {
                scrollBar.setActive(true);
            }
        } else {
            scrollUpButton.setVisible2(false);
            scrollDownButton.setVisible2(false);
            if(scrollable) {
                scrollBar.setActive(false);
            }
            ui.removeMenus(allComponents);
        }
    }
}
