/*
 * Scrolls a combined list of loot entries and visible NPCs with up and down arrow buttons. Both
 * grids are given this controller, from which they can read the shared pageOffset. refresh updates
 * both grids, adds or removes the arrows when the entry count crosses zero, pulls the offset back
 * into range and then calls updateArrows. updateArrows redraws the grids for the current offset
 * and enables each arrow only while there is more to scroll in that direction.
 */
package app.hud.loot;

import app.animation.model.AnimationLibrary;
import app.game.session.GameSession2;
import app.geometry.Rect;
import app.hud.config.Entity;
import app.hud.config.MenuGraphic;
import app.hud.layout.HudLayout;
import app.render.color.Color;
import app.state.CameraController;
import app.state.ItemDiscovery;
import app.state.ItemState;
import app.state.MenuManager;
import app.state.NpcCache;
import app.state.PlayerSave;
import app.ui.menu.BorderStyle;
import app.ui.menu.IconButton;
import app.ui.menu.MenuBorder;

public class PagedArrowController {
  /**
   * Slots per page, read from HudLayout once when the class loads.
   */
  private static final int PAGE_SIZE = HudLayout.getSlotCount();
  private final MenuManager hud;
  private final LootGrid lootGrid;
  private final NpcGrid npcGrid;
  private final IconButton upArrow;
  private final MenuBorder pageMarker;
  private final IconButton downArrow;
  private final MenuBorder downMarker;
  /**
   * Whether the arrows are currently in the HUD; it keeps refresh from adding or removing them
   * twice.
   */
  private boolean shown = false;
  /**
   * Never negative. pageDown stops short of countEntries() minus PAGE_SIZE, and refresh resets the
   * offset to 0 once it goes past that.
   */
  private int pageOffset = 0;

  public PagedArrowController(MenuManager hud, CameraController<?> controller, ItemState itemState, ItemDiscovery itemDiscovery, PlayerSave player, NpcCache npcs, AnimationLibrary animations, ArrowAnimationSet arrowAnimationSet, Rect gridInitRect, Rect fanInitRect, boolean useLocalEmitter) {
    this.hud = hud;
    Rect upRect = arrowAnimationSet.getStartState();
    Rect downRect = arrowAnimationSet.getEndState();
    lootGrid = new LootGrid(this, hud, controller, itemState, itemDiscovery, arrowAnimationSet, gridInitRect, fanInitRect, true);
    npcGrid = new NpcGrid(this, hud, controller, player, npcs, animations, arrowAnimationSet, useLocalEmitter, false);
    // Arrow buttons drop out of the HUD whenever they are disabled or the HUD or highlight is
    // hidden. The borders below stop interacting under the same hide flags.
    upArrow = new IconButton(upRect, MenuGraphic.SMALLER_CENTERED_ARROW_UP, null) {
      @Override
      protected void onActivate(GameSession2<?> state, float x, float y) {
        pageUp(state);
      }

      @Override
      public boolean isRemoved() {
        return !isEnabled();
      }

      @Override
      public Color getTint() {
        return Color.WHITE;
      }

      @Override
      public boolean isEnabled() {
        return super.isEnabled() && !hud.isHideHud() && !hud.isHideHighlight();
      }
    };
    pageMarker =
        new MenuBorder(hud, controller, upRect, MenuGraphic.COMMON_BORDER_CENTER, BorderStyle.DEFAULT) {
          @Override
          protected boolean canInteract() {
            return super.canInteract() && !hud.isHideHud() && !hud.isHideHighlight();
          }
        };

    downArrow = new IconButton(downRect, MenuGraphic.SMALLER_CENTERED_ARROW_DOWN, null) {
      @Override
      protected void onActivate(GameSession2<?> state, float x, float y) {
        pageDown(state);
      }

      @Override
      public boolean isRemoved() {
        return !isEnabled();
      }

      @Override
      public Color getTint() {
        return Color.WHITE;
      }

      @Override
      public boolean isEnabled() {
        return super.isEnabled() && !hud.isHideHud() && !hud.isHideHighlight();
      }
    };
    downMarker =
        new MenuBorder(hud, controller, downRect, MenuGraphic.COMMON_BORDER_CENTER, BorderStyle.DEFAULT) {
          @Override
          protected boolean canInteract() {
            return super.canInteract() && !hud.isHideHud() && !hud.isHideHighlight();
          }
        };
  }

  public int getPageOffset() {
    return pageOffset;
  }

  public int getUpCount() {
    return lootGrid.getLootCount();
  }

  public int getDownCount() {
    return npcGrid.getVisibleCount();
  }

  public Entity getDownMarker() {
    return npcGrid.getFirstHighlight();
  }

  protected int countEntries() {
    return lootGrid
        .getLootCount() + npcGrid.getVisibleCount();
  }

  public int getPrevCount() {
    int size = lootGrid.getLootCount();
    if (size == 0) {
      return 0;
    }
    // Loot entries not yet scrolled past, with a floor of 0. Example: 5 loot entries give 3 at
    // offset 2 and 0 at offset 7.
    int minCount = size - pageOffset;
    if (minCount <= 0) {
      return 0;
    }
    return minCount;
  }

  public int getNextCount() {
    int size = npcGrid.getVisibleCount();
    if (size == 0) {
      return 0;
    }
    // The same count for NPCs, also subtracting the whole offset.
    int minCount = size - pageOffset;
    if (minCount <= 0) {
      return 0;
    }
    return minCount;
  }

  protected void pageDown(GameSession2<?> state) {
    int total = countEntries();
    // Example: with 12 entries and PAGE_SIZE 8 the offset can rise to 4. A click at 4 changes
    // nothing and skips updateArrows.
    if (pageOffset < (total - PAGE_SIZE)) {
      pageOffset++;
    } else {
      return;
    }
    updateArrows(state);
  }

  protected void pageUp(GameSession2<?> state) {
    // Already at the top, so nothing changes and the arrows are not refreshed.
    if (pageOffset > 0) {
      pageOffset--;
    } else {
      return;
    }
    updateArrows(state);
  }

  public void refresh(GameSession2<?> state, boolean nearby) {
    // NPCs are updated before loot, and the count is taken after both.
    npcGrid.updateNpcs(state, nearby);
    lootGrid.updateLoot(state);
    int size = countEntries();
    if (size == 0) {
      // The count dropped to zero, so the borders are hidden and both arrows leave the HUD.
      if (shown) {
        shown = false;
        downMarker.setVisible(false);
        hud.removeMenu(downArrow);
        pageMarker.setVisible(false);
        hud.removeMenu(upArrow);
      }
    } else if (!shown) {
      // Entries have appeared, so the borders and arrows are shown and the arrows go to the front
      // of the HUD.
      shown = true;
      upArrow.setVisible2(true);
      downArrow.setVisible2(true);
      pageMarker.setVisible(true);
      hud.addMenuFirst(upArrow);
      downMarker.setVisible(true);
      hud.addMenuFirst(downArrow);
    }
    // An offset past the last full page, for example after entries are removed, goes back to the
    // top rather than to the last page.
    if (this.pageOffset > countEntries() - PAGE_SIZE) {
      this.pageOffset = 0;
    }
    updateArrows(state);
  }

  public void updateArrows(GameSession2<?> state) {
    npcGrid.refreshNpcs();
    lootGrid.refreshSlots(state);
    // Up is usable once anything has been scrolled past.
    boolean enabled = pageOffset > 0;
    upArrow.setActive(enabled);
    pageMarker.setEnabled(enabled);

    // Down is usable while entries remain below the page. Example: 12 entries with PAGE_SIZE 8 at
    // offset 4 gives 12 < 12, which is false.
    enabled = pageOffset + PAGE_SIZE < countEntries();
    downArrow.setActive(enabled);
    downMarker.setEnabled(enabled);
  }

}
