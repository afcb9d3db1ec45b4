/*
 * Collects items that have just levelled up and shows them one at a time in a popup dialog that
 * compares each item with a copy of itself one level lower. enqueue filters items by whether a
 * stat tied to their group changed between the two levels. Items that pass are queued, and the HUD
 * notifier is turned on. show() loads the first queued item and adds a fixed list of widgets to
 * the menu manager. Next moves through the queue with showNext, and Close or a click outside calls
 * hide, which drops anything still queued. pendingQueue, shownItemNames, hasPending and showing
 * are the shared state that ties these steps together.
 */
package app.ui.levelup;

import app.geometry.Rect;
import app.render.color.Color;
import app.item.ItemInstance;
import app.util.log.Log2;
import app.state.CameraController;
import app.state.MenuManager;
import app.game.session.GameSession2;
import app.text.font.FontMetrics;
import app.text.font.TextRegion;
import app.hud.config.Entity;
import app.hud.config.HorizontalAlignment;
import app.hud.config.MenuGraphic;
import app.hud.config.VerticalAlignment;
import app.ui.menu.BorderStyle;
import app.ui.menu.ClickAwayWidget;
import app.ui.menu.IconButton;
import app.ui.menu.MenuBorder;
import app.ui.menu.TextButton;
import app.metrics.entry.CombatStat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LevelUpDialogManager {
    /**
     * Items in first-in, first-out order; showNext always takes index 0.
     */
    private final List<ItemInstance> pendingQueue;
    /**
     * Instance ids that are queued but not yet on screen. enqueue uses this set to reject
     * duplicates, showNext removes an id once its item is displayed, and hide clears the set.
     */
    private final Set<String> shownItemNames;
    private final LevelUpHud notifier;
    private final MenuManager hud;

    private final LevelUpItemPopup currentItemPopup;
    private final LevelUpItemPopup previousItemPopup;
    private final List<Entity> popupWidgets;

    /**
     * True while more items wait behind the one on screen. The Next button and the right-hand
     * Close are enabled only while this is true; the centred Close is enabled only while it is
     * false.
     */
    private boolean hasPending;
    /**
     * Guards show and hide so that widgets are not added or removed twice.
     */
    private boolean showing = false;

    public LevelUpDialogManager(GameSession2<?> game, MenuManager hud, CameraController store,
                                LevelUpHud notifier) {
        this.hasPending = false;
        this.hud = hud;
        this.notifier = notifier;
        this.pendingQueue = new ArrayList<>();
        this.shownItemNames = new HashSet<>();
        this.notifier.setVisible(false);

        FontMetrics buttonFont = hud.getFont(TextRegion.BUTTONS);
        FontMetrics bodyMetrics = hud.getFont(TextRegion.BODY);
        // One unit of the title strip: the ascent of 'A' in the body font plus a button line
        // height, both at size 12.
        float height = bodyMetrics.measureAscent('A', 12.0f) + buttonFont.measureLineHeight(12.0f);

        // The dialog spans from -0.9 to 0.9 on both axes. The title strip is 2 * height tall at
        // the bottom edge (min y), and fullContentArea is everything above it.
        Rect screen = Rect.of(-0.9f, -0.9f, 0.9f, 0.9f);
        Rect titleArea = Rect.of(
                screen.getMin().getX(), screen.getMin().getY(),
                screen.getMax().getX(), screen.getMin().getY() + 2 * height);
        Rect fullContentArea = Rect.of(
                titleArea.getMin().getX(), titleArea.getMax().getY(),
                titleArea.getMax().getX(), screen.getMax().getY());

        // Next sits in the left half and the small Close in the right half; the single Close takes
        // the middle half of the width, so only one set is active at a time.
        Rect titleLeft = titleArea.sliceX(0, 2);
        Rect titleRight = titleArea.sliceX(1, 2);
        Rect titleMiddle = titleArea.scaleAboutCenter(0.5f, 1);
        Rect titleAll = fullContentArea.splitY(0.2f, true);
        Rect fullItemArea = fullContentArea.splitY(0.15f, false);

        // The left half holds the one-level-lower copy and the right half holds the item itself.
        // Both are fitted to the camera's aspect ratio, and the arrow is a small centred rect
        // between them.
        Rect currentItemClick = fullItemArea.sliceX(0, 2).scaleWidthToHeightOver(store.getAspectRatio());
        Rect previousItemClick = fullItemArea.sliceX(1, 2).scaleWidthToHeightOver(store.getAspectRatio());
        Rect rightArrowClick = fullItemArea.scaleAboutCenter(0.08f, 0.2f);

        TextButton title = new TextButton("Item Level Up", Color.WHITE, HorizontalAlignment.CENTER, VerticalAlignment.CENTER,
                TextRegion.HEADING, 12.0f, titleAll.sliceY(0, 2), null, null, null);
        ClickAwayWidget clickAway = new ClickAwayWidget() {
            @Override
            protected void onActivate(GameSession2<?> session, float width, float height) {
                super.onActivate(session, width, height);
                LevelUpDialogManager.this.hide();
            }
        };
        // Background panel drawn over the whole dialog; canInteract returning false keeps it from
        // taking input.
        MenuBorder dimmedBackground = new MenuBorder(hud, store,
                screen, MenuGraphic.GENERIC_POPUP_MENU_BACKGROUND, BorderStyle.POPUP) {
            @Override
            protected boolean canInteract() {
                return false;
            }
        };
        IconButton currentItemArrow = new IconButton(rightArrowClick, null, MenuGraphic.LEVEL_UP_ITEM_ARROW_RIGHT, false) {
            @Override
            protected void onActivate(GameSession2<?> game, float width, float height) {

            }
        };
        // Returning isRemoved as !isEnabled means each button drops out exactly when isPending
        // puts it in the wrong mode. With items left, Next and the right Close show; with none
        // left, only the centred Close shows.
        TextButton close = new TextButton("Close", Color.WHITE, HorizontalAlignment.CENTER, VerticalAlignment.CENTER,
                TextRegion.BUTTONS, 12.0f, titleMiddle, null, null, null) {

            @Override
            protected void onActivate(GameSession2<?> session, float width, float height) {
                super.onActivate(session, width, height);
                LevelUpDialogManager.this.hide();
            }

            @Override
            public boolean isRemoved() {
                return !isEnabled();
            }

            @Override
            public boolean isEnabled() {
                return super.isEnabled() && !LevelUpDialogManager.this.isPending();
            }
        };
        MenuBorder centerButton = new MenuBorder(hud, store, titleMiddle, MenuGraphic.GENERIC_POPUP_MENU_BUTTON_BACKGROUND,
                BorderStyle.POPUP) {

            @Override
            protected boolean isEnabled() {
                return super.isEnabled() && !LevelUpDialogManager.this.isPending();
            }
        };
        TextButton closeSmall = new TextButton("Close", Color.WHITE, HorizontalAlignment.CENTER, VerticalAlignment.CENTER,
                TextRegion.BUTTONS, 12.0f, titleRight, null, null, null) {

            @Override
            protected void onActivate(GameSession2<?> session, float width, float height) {
                super.onActivate(session, width, height);
                LevelUpDialogManager.this.hide();
            }

            @Override
            public boolean isRemoved() {
                return !isEnabled();
            }

            @Override
            public boolean isEnabled() {
                return super.isEnabled() && LevelUpDialogManager.this.isPending();
            }
        };
        MenuBorder rightButton = new MenuBorder(hud, store, titleRight, MenuGraphic.GENERIC_POPUP_MENU_BUTTON_BACKGROUND,
                BorderStyle.POPUP) {

            @Override
            protected boolean isEnabled() {
                return super.isEnabled() && LevelUpDialogManager.this.isPending();
            }
        };
        TextButton next = new TextButton("Next", Color.WHITE, HorizontalAlignment.CENTER, VerticalAlignment.CENTER,
                TextRegion.BUTTONS, 12.0f, titleLeft, null, null, null) {

            @Override
            protected void onActivate(GameSession2<?> session, float width, float height) {
                super.onActivate(session, width, height);
                LevelUpDialogManager.this.showNext();
            }

            @Override
            public boolean isRemoved() {
                return !isEnabled();
            }

            @Override
            public boolean isEnabled() {
                return super.isEnabled() && LevelUpDialogManager.this.isPending();
            }
        };
        MenuBorder leftButton = new MenuBorder(hud, store, titleLeft, MenuGraphic.GENERIC_POPUP_MENU_BUTTON_BACKGROUND,
                BorderStyle.POPUP) {

            @Override
            protected boolean isEnabled() {
                return super.isEnabled() && LevelUpDialogManager.this.isPending();
            }
        };

        // Refreshing either popup calls showPopup, which updates the other popup's content, so the
        // two sides stay in step.
        this.currentItemPopup = new LevelUpItemPopup(game, hud, store, game.getAchievementState(), game.getQuestState(), currentItemClick) {
            @Override
            public void refresh() {
                super.refresh();

                LevelUpDialogManager.this.showPopup(true);
            }
        };
        this.previousItemPopup = new LevelUpItemPopup(game, hud, store, game.getAchievementState(), game.getQuestState(), previousItemClick) {
            @Override
            public void refresh() {
                super.refresh();

                LevelUpDialogManager.this.showPopup(false);
            }
        };

        // The order in which widgets are passed to both addMenus and removeMenus. The border
        // children supply the button backgrounds and the dimmed panel.
        List<Entity> allMenus = new ArrayList<>();
        allMenus.add(closeSmall);
        allMenus.add(close);
        allMenus.add(next);
        allMenus.addAll(centerButton.getChildren());
        allMenus.addAll(rightButton.getChildren());
        allMenus.addAll(leftButton.getChildren());
        allMenus.add(currentItemArrow);
        allMenus.add(title);
        allMenus.addAll(dimmedBackground.getChildren());
        allMenus.add(clickAway);

        // Wrapped as unmodifiable because show and hide both iterate and hand over this same list.
        this.popupWidgets = Collections.unmodifiableList(allMenus);
    }

    /**
     * Casts both stat values to long before comparing, so fractional differences are ignored. For
     * example, a peak of 10.4 against 10.9 truncates to 10 and 10 and counts as the same level.
     * Both the peak and the score values must match.
     */
    public static boolean isSameLevel(ItemInstance current, ItemInstance previous, CombatStat stat) {
        long currentPrimary = (long) current.getModifiers().peakDoubleByKey(stat);
        long currentSecondary = (long) current.getModifiers().scoreDoubleByKey(stat);
        long previousPrimary = (long) previous.getModifiers().peakDoubleByKey(stat);
        long previousSecondary = (long) previous.getModifiers().scoreDoubleByKey(stat);

        return currentPrimary == previousPrimary && currentSecondary == previousSecondary;
    }

    /**
     * Skips an item whose instance id is already waiting, logging an error. Otherwise it rebuilds
     * the item at level - 1 and compares the stat chosen by the item's group. Only a changed stat
     * queues the item and lights the notifier. A rejected item is not remembered, so a later call
     * for the same id is checked again.
     */
    public void enqueue(ItemInstance item) {
        if (shownItemNames.contains(item.getInstanceId())) {
            Log2.error("Skipping dialog show - have " + item.getInstanceId());
            return;
        }

        // The comparison copy uses the same id and definition at level minus one; for example,
        // level 5 is compared against level 4.
        ItemInstance previous = new ItemInstance(item.getInstanceId(), item.getDefinition(), item.getLevel() - 1L, 0L);
        boolean show = false;
        switch (previous.getDefinition().getGroup()) {
            // There is no break here. One-handed melee checks block chance first and then falls
            // through to the melee damage check used by two-handed weapons if block chance was
            // unchanged.
            case MELEE_ONE_HAND:
                show = !isSameLevel(item, previous, CombatStat.BLOCK_CHANCE);
            case MELEE_TWO_HAND:
                if (!show) {
                    show = !isSameLevel(item, previous, CombatStat.NORMAL_MELEE_DAMAGE);
                }
                break;
            // Ranged weapons show the dialog if either the ranged or the magic dealing value
            // changed.
            case RANGED_WEAPON:
                show = !isSameLevel(item, previous, CombatStat.NORMAL_RANGED_DEALING);
                if (!show) {
                    show = !isSameLevel(item, previous, CombatStat.NORMAL_MAGIC_DEALING);
                }
                break;
            case EQUIPMENT_CHEST:
            case EQUIPMENT_FEET:
            case EQUIPMENT_HEAD:
            case BAG:
                show = !isSameLevel(item, previous, CombatStat.NORMAL_DAMAGE_RESIST);
                break;
            default:
                // don't need dialog popup for anything else
                break;
        }

        if (!show) {
            return;
        }

        shownItemNames.add(item.getInstanceId());
        pendingQueue.add(item);
        this.hasPending = true;

        this.notifier.setVisible(true);
    }

    /**
     * Calls showNext before the widgets appear, so the first item and hasPending are set when the
     * buttons first evaluate isEnabled. If the queue is empty, showNext only clears hasPending and
     * the popups keep their earlier content.
     */
    public void show() {
        if (showing) {
            return;
        }

        this.showNext();
        this.showing = true;
        this.hud.setLoaded(true);

        int len = this.popupWidgets.size();
        for (int i = 0; i < len; i++) {
            Entity widget = this.popupWidgets.get(i);
            widget.setVisible2(true);
        }

        this.hud.addMenus(this.popupWidgets);

        this.currentItemPopup.setVisible(true);
        this.previousItemPopup.setVisible(true);
    }

    public boolean isPending() {
        return hasPending;
    }

    /**
     * Passing true updates the previous-item popup and false updates the current-item popup. In
     * each case it is the popup other than the caller.
     */
    protected void showPopup(boolean fromCurrent) {
        (fromCurrent ? this.previousItemPopup : this.currentItemPopup).updateContent();
    }

    /**
     * Closing discards every item still queued rather than keeping it for the next show, and also
     * hides the popups and removes the widgets from the menu manager.
     */
    public void hide() {
        if (!this.showing) {
            return;
        }

        this.shownItemNames.clear();
        this.pendingQueue.clear();
        this.hasPending = false;
        this.showing = false;
        this.hud.setLoaded(false);

        this.currentItemPopup.setVisible(false);
        this.previousItemPopup.setVisible(false);

        this.hud.removeMenus(this.popupWidgets);

        int len = this.popupWidgets.size();
        for (int i = 0; i < len; i++) {
            Entity widget = this.popupWidgets.get(i);
            widget.setVisible2(false);
        }
    }

    /**
     * Removes the head of the queue. The real item goes to the right popup and a rebuilt level - 1
     * copy, with the definition guid copied over, goes to the left. Its id leaves shownItemNames
     * so the item can be queued again at its next level. For example, with queue [A, B], A is
     * shown with hasPending true; Next then shows B with hasPending false, which switches the
     * buttons to the single Close.
     */
    public void showNext() {
        if (this.pendingQueue.isEmpty()) {
            this.hasPending = false;
            return;
        }

        ItemInstance current = pendingQueue.remove(0);
        this.shownItemNames.remove(current.getInstanceId());

        this.previousItemPopup.setLevelItem(current);

        ItemInstance next = new ItemInstance(current.getInstanceId(), current.getDefinition(), current.getLevel() - 1L, 0L);
        next.setDefinitionGuid(current.getDefinitionGuid());
        this.currentItemPopup.setLevelItem(next);
        this.hasPending = !this.pendingQueue.isEmpty();
    }
}
