/*
 * Presents the avatar's customization categories as a scrolling column of CosmeticPreviewPanel
 * rows, with a scrollbar between up and down arrow buttons. The row count is fixed at construction
 * from how many four-line text blocks fit in the region. refresh recounts the entries, maps
 * scrollOffset onto the rows and syncs the scroll controls; the arrows and the scrollbar change
 * scrollOffset and then call refresh. setVisible shows or hides the rows and registers the arrow
 * buttons with the menu manager.
 */
package app.ui.character;

import app.state.CameraController;
import app.state.MenuManager;
import app.state.AvatarAppearance;
import app.game.session.GameSession2;
import app.services.GameServices;
import app.animation.model.AnimationLibrary;
import app.avatar.Appearance;
import app.creature.BodyPart;
import app.avatar.ItemSlot;
import app.geometry.Rect;
import app.text.font.FontMetrics;
import app.text.font.TextRegion;
import app.util2.NamedValueList;
import app.hud.config.Entity;
import app.hud.config.MenuGraphic;
import app.ui.menu.IconButton;
import app.ui.menu.Scrollbar;
import app.ui.menu.Visibility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ItemListView implements Visibility {
    private boolean visible = false;
    private final MenuManager scene;
    private final AvatarAppearance avatarAppearance;
    private final int visibleRows;
    private final List<CosmeticPreviewPanel> rows;
    private final Scrollbar scrollBar;
    private final IconButton upArrow;
    private final IconButton downArrow;
    /**
     * Only the two arrow buttons are registered with the menu manager; the scrollbar is switched
     * through setActive alone.
     */
    private final List<Entity> controls;
    private final int controlCount;
    /**
     * Entry count from the last refresh. It stays zero until refresh first runs, so the scroll
     * controls start inactive.
     */
    private int totalItems;
    /**
     * Index of the entry shown in the first row.
     */
    private int scrollOffset;

    public ItemListView(ItemMenuPanel parent,
                        MenuManager scene,
                        CameraController<?> view,
                        AvatarAppearance avatarAppearance,
                        GameServices assets,
                        AnimationLibrary spriteLoader,
                        Rect region,
                        Rect frame,
                        float smallGuiScale,
                        float largeGuiScale,
                        float textSize,
                        float smallTextSize) {
        this.scene = scene;
        this.avatarAppearance = avatarAppearance;

        final List<Entity> controls = new ArrayList<>();
        final float aspectRatio = view.getAspectRatio();
        Rect padded = region.scaleAboutCenter(1, 0.9f);

        final FontMetrics font = scene.getFont(TextRegion.LOG);
        final float largePadding = font.measureAscent('A', textSize);
        final float smallPadding = font.measureAscent('A', smallTextSize);
        final int lineCount = 4;
        // A row's height is two large ascents, one small ascent and four text lines. visibleRows
        // truncates, so a padded height of 0.9 with rows of 0.25 gives 3 rows and leaves the
        // remainder empty.
        final float buttonSize = largePadding * 2 + smallPadding + font.measureLineHeight(textSize) * lineCount;
        final float paddedHeight = padded.getHeight();
        this.visibleRows = (int) (paddedHeight / buttonSize);
        final List<CosmeticPreviewPanel> rows = new ArrayList<>();
        for (int i = 0; i < visibleRows; i++) {
            final CosmeticPreviewPanel appendMe = new CosmeticPreviewPanel(parent, scene, view, avatarAppearance, assets,
                    padded.cellAt(0, i, 1, visibleRows),
                    smallGuiScale, largeGuiScale, textSize,  smallTextSize);
            rows.add(appendMe);
        }
        this.rows = Collections.unmodifiableList(rows);

        // The arrow rectangle is the frame with its height scaled by the aspect ratio, halved
        // about its centre. The up arrow is placed with its maximum corner at the frame's right
        // edge, one arrow height below the top, then stretched left to the frame's left edge.
        final Rect arrowRect1 = frame.scaleHeight(aspectRatio).scaleAboutCenter(0.5f, 0.5f);

        // Up arrow near the top of the frame
        Rect upArrowRegion = arrowRect1.anchorMaxAt(frame.getMax().getX(), frame.getMax().getY() - arrowRect1.getHeight());
        upArrowRegion = upArrowRegion.anchorMinAt(frame.getMin().getX(), upArrowRegion.getMin().getY());

        // Down arrow near the bottom of the frame
        final Rect bottomArrowRegion = frame.scaleHeight(aspectRatio).scaleAboutCenter(0.5f, 0.5f);
        // The down arrow starts at the frame's left edge, raised from the bottom by the up arrow's
        // height.
        final Rect downArrowRegion = bottomArrowRegion.anchorMinAt(frame.getMin().getX(), frame.getMin().getY() + upArrowRegion.getHeight());

        // Scrollbar
        final Rect scrollbarRegion = Rect.of(downArrowRegion.getMin().getX(), downArrowRegion.getMax().getY(),
                upArrowRegion.getMax().getX(), upArrowRegion.getMin().getY());
        // The scrollbar fills the gap between the top of the down arrow and the bottom of the up
        // arrow.
        this.scrollBar = new Scrollbar(scene, view, scrollbarRegion) {
            @Override
            public void onScrolled(GameSession2<?> playfield, float normalizedScroll) {
                // Maps the 0 to 1 scroll position onto offsets, adding one step so the last offset
                // is reached before the very end. With 15 entries and 5 rows there are 11 steps:
                // 0.5 yields offset 5 and 0.95 yields 10, and the min stops 1.0 from giving 11.
                final int remainingCount = ItemListView.this.getTotalItems() - ItemListView.this.getVisibleRows() + 1;
                final float scrollAmount = remainingCount * normalizedScroll;
                final int scrollAmountInt = (int) scrollAmount;
                ItemListView.this.setScrollOffset(Math.min(scrollAmountInt,
                        ItemListView.this.getTotalItems() - ItemListView.this.getVisibleRows()));
                ItemListView.this.refresh(playfield);
            }
        };

        this.upArrow = new IconButton(upArrowRegion, MenuGraphic.SCROLL_BAR_ARROW_UP, MenuGraphic.STAT_TAB_ARROW_BG) {
            @Override
            protected void onActivate(GameSession2<?> playfield, float mouseX, float mouseY) {
                ItemListView.this.scrollUp(playfield);
            }
        };
        this.downArrow = new IconButton(downArrowRegion, MenuGraphic.SCROLL_BAR_ARROW_DOWN, MenuGraphic.STAT_TAB_ARROW_BG) {
            @Override
            protected void onActivate(GameSession2<?> playfield, float mouseX, float mouseY) {
                ItemListView.this.scrollDown(playfield);
            }
        };

        controls.add(this.upArrow);
        controls.add(this.downArrow);
        this.controls = Collections.unmodifiableList(controls);
        this.controlCount = this.controls.size();
    }

    /**
     * Moves back one entry and stops at the first.
     */
    public void scrollUp(GameSession2<?> playfield) {
        scrollOffset = Math.max(scrollOffset - 1, 0);
        refresh(playfield);
    }

    public int getTotalItems() {
        return totalItems;
    }

    protected int getVisibleRows() {
        return visibleRows;
    }

    public void scrollDown(GameSession2<?> playfield) {
        // Stops where the last entry fills the last row; with 15 entries and 5 rows the offset
        // stays at most 10.
        scrollOffset = Math.min(scrollOffset + 1, getTotalItems() - visibleRows);
        refresh(playfield);
    }

    public void refresh(GameSession2<?> playfield) {
        // The entries are re-read on every refresh, so totalItems follows changes to the
        // customization list.
        final NamedValueList<Appearance> avatarCustomizations = avatarAppearance.getCustomizations().getCategories();
        totalItems = avatarCustomizations.size();
        for (int i = 0; i < visibleRows; i++) {
            final CosmeticPreviewPanel button = rows.get(i);
            final int item = scrollOffset + i;
            // Rows past the last entry are reset to empty.
            if (item >= totalItems) {
                button.reset();
            } else {
                // Entries flagged by isNull carry a label and a value instead of an item, and
                // become slot rows typed by BodyPart or ItemSlot, or by no slot for a null value.
                // A value of any other type leaves the row as it was.
                if (avatarCustomizations.isNull(item)) {
                    final String label = avatarCustomizations.getName(item);
                    final Object data = avatarCustomizations.getValue(item);
                    if (data == null) {
                        button.setSlot(playfield, label, null, null);
                    } else if (data instanceof BodyPart) {
                        button.setSlot(playfield, label, (BodyPart) data, null);
                    } else if (data instanceof ItemSlot) {
                        button.setSlot(playfield, label, null, (ItemSlot) data);
                    }
                } else {
                    final Appearance cosmetic = avatarCustomizations.getItem(item);
                    button.setItem(playfield, cosmetic);
                }
            }
        }

        // Set active/inactive state
        final boolean canScroll = totalItems > visibleRows;
        // The scroll controls are enabled only when the entries outnumber the rows.
        scrollBar.setActive(canScroll);
        upArrow.setActive(canScroll);
        downArrow.setActive(canScroll);

        // The scrollbar position is the offset divided by the largest offset, so offset 5 of a
        // maximum 10 gives 0.5. Without overflow it is pinned to 0, which also avoids dividing by
        // zero.
        if (totalItems <= visibleRows) {
            scrollBar.scrollTo(null, 0.0f, false);
        } else {
            scrollBar.scrollTo(null, ((float) scrollOffset) / (totalItems - visibleRows), false);
        }
    }

    /**
     * Sets the offset with no bounds check and no refresh; the scrollbar callback clamps the value
     * and calls refresh itself.
     */
    public void setScrollOffset(int scrollOffset) {
        this.scrollOffset = scrollOffset;
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public void setVisible(boolean value) {
        if (visible == value) {
            return;
        }
        this.visible = value;
        if (value) {
            for (int i = 0; i < controlCount; i++) {
                final Entity sprite = controls.get(i);
                sprite.setVisible2(true);
            }
            scene.addMenus(controls);

            // Show the rows
            for (int i = 0; i < visibleRows; i++) {
                rows.get(i).setVisible(true);
            }

            final boolean isScrollable = getTotalItems() > visibleRows;
            scrollBar.setActive(isScrollable);
            upArrow.setActive(isScrollable);
            downArrow.setActive(isScrollable);
        } else {
            scrollBar.setActive(false);
            upArrow.setActive(false);
            downArrow.setActive(false);

            // Hide the rows
            for (int i = 0; i < visibleRows; i++) {
                rows.get(i).setVisible(false);
            }

            scene.removeMenus(controls);

        }
    }
}
