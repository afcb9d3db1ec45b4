/*
 * Shows release notes in a popup with a heading, a scrollable body and Older, Hide and Newer
 * buttons, each drawn over a bordered badge. The constructor lays out the regions once. showNote
 * fills in one entry, records it as the seen version and enables the navigation buttons according
 * to whether entries lie above or below it. setVisible adds or removes all the widgets on the menu
 * manager. Older and Newer need showNote to have run first, since they step from the current
 * entry.
 */
package app.hud.config.widget;

import app.game.session.GameSession2;
import app.geometry.Rect;
import app.hud.config.HorizontalAlignment;
import app.hud.config.MenuGraphic;
import app.hud.config.VerticalAlignment;
import app.render.color.Color;
import app.state.CameraController;
import app.state.MenuManager;
import app.text.font.TextRegion;
import app.ui.menu.BorderStyle;
import app.ui.menu.ClickAwayWidget;
import app.ui.menu.ConfigurableWidget;
import app.ui.menu.MenuBorder;
import app.ui.menu.ScrollableTextList;
import app.ui.menu.Visibility;
import app.util.log.Log2;
import app.world.points.LevelTable;
import app.world.points.SpawnEntry;

import java.util.List;

public class ReleaseNotesPopup implements Visibility {
  private static final TextRegion BODY_STYLE = TextRegion.BODY;
  private static final TextRegion BUTTON_STYLE = TextRegion.BUTTONS;
  private static final TextRegion HEADING_STYLE = TextRegion.HEADING;

  /**
   * Tracks whether the widgets are currently registered; setVisible uses it to ignore repeat
   * calls.
   */
  private boolean visible = false;

  private final MenuManager stage;
  /**
   * Click-away widget that closes the popup without recording any version, unlike the Hide button.
   */
  private final ClickAwayWidget closeButton;
  private final ScrollableTextList notesText;
  private final MenuBorder newerBadge;
  private final ConfigurableWidget newerButton;
  private final MenuBorder olderBadge;
  private final ConfigurableWidget olderButton;
  private final MenuBorder hideBadge;
  private final ConfigurableWidget hideButton;
  private final MenuBorder headingBadge;
  private final ConfigurableWidget headingLabel;

  /**
   * The entry last passed to showNote; it is null until then, which makes the navigation handlers
   * log a warning and do nothing.
   */
  private SpawnEntry currentNote;

  public ReleaseNotesPopup(MenuManager manager, CameraController<?> cameraController) {
    stage = manager;

    // The popup spans x -0.8 to 0.8 and y -0.9 to 0.9.
    Rect stagePosition = Rect.of(-.8f, -.9f, .8f, .9f);

    // The header is the top band of 0.2 (y 0.7 to 0.9), the footer the bottom band of 0.2 (y -0.9
    // to -0.7), and the body fills the 1.4 between them.
    Rect header = Rect.of(stagePosition.getMin().getX(), stagePosition.getMax().getY() - .2f, stagePosition.getMax().getX(), stagePosition.getMax().getY());
    Rect footer = Rect.of(stagePosition.getMin().getX(), stagePosition.getMin().getY(), stagePosition.getMax().getX(), stagePosition.getMin().getY() + .2f);
    Rect body = Rect.of(stagePosition.getMin().getX(), footer.getMax().getY(), stagePosition.getMax().getX(), header.getMin().getY());

    Rect headerTitle = header.scaleAboutCenter(.5f, 1f);

    Rect content = footer.scaleAboutCenter(.8f, 1f);
    // Slices 0, 1 and 2 of 3 of the footer content go to Older, Hide and Newer.
    Rect prevButton = content.sliceX(0, 3);
    Rect xButton = content.sliceX(1, 3);
    Rect nextButton = content.sliceX(2, 3);

    closeButton = new ClickAwayWidget() {
      @Override
      protected void onActivate(GameSession2<?> gameSession2, float screenX, float screenY) {
        ReleaseNotesPopup.this.setVisible(false);
      }
    };
    notesText = new ScrollableTextList(manager, cameraController, body, BODY_STYLE, 14, true);
    newerBadge = new MenuBorder(manager, cameraController, nextButton, MenuGraphic.GENERIC_POPUP_MENU_BUTTON_BACKGROUND, BorderStyle.STANDARD);
    newerButton = new ConfigurableWidget(Color.WHITE, HorizontalAlignment.CENTER, VerticalAlignment.CENTER, BUTTON_STYLE, 14, nextButton, null) {
      @Override
      protected void onActivate(GameSession2<?> gameSession2, float screenX, float screenY) {
        showNewer(gameSession2);
      }
    };
    olderBadge = new MenuBorder(manager, cameraController, prevButton, MenuGraphic.GENERIC_POPUP_MENU_BUTTON_BACKGROUND, BorderStyle.STANDARD);
    olderButton = new ConfigurableWidget(Color.WHITE, HorizontalAlignment.CENTER, VerticalAlignment.CENTER, BUTTON_STYLE, 14, prevButton, null) {
      @Override
      protected void onActivate(GameSession2<?> gameSession2, float screenX, float screenY) {
        showOlder(gameSession2);
      }
    };
    hideBadge = new MenuBorder(manager, cameraController, xButton, MenuGraphic.GENERIC_POPUP_MENU_BUTTON_BACKGROUND, BorderStyle.STANDARD);
    hideButton = new ConfigurableWidget(Color.WHITE, HorizontalAlignment.CENTER, VerticalAlignment.CENTER, BUTTON_STYLE, 14, xButton, null) {
      @Override
      protected void onActivate(GameSession2<?> gameSession2, float screenX, float screenY) {
        hidePopup(gameSession2);
      }
    };
    headingBadge = new MenuBorder(manager, cameraController, headerTitle, MenuGraphic.GENERIC_POPUP_MENU_BUTTON_BACKGROUND, BorderStyle.STANDARD);
    // The heading reuses the button widget type with an empty onActivate, so clicking it does
    // nothing.
    headingLabel = new ConfigurableWidget(Color.WHITE, HorizontalAlignment.CENTER, VerticalAlignment.CENTER, HEADING_STYLE, 16, headerTitle, null) {
      @Override
      protected void onActivate(GameSession2<?> gameSession2, float screenX, float screenY) {
      }
    };

    // The button captions are fixed; only the heading text changes, in showNote.
    olderButton.setText("Older");
    newerButton.setText("Newer");
    hideButton.setText("Hide");
  }

  /**
   * Records the last entry of the table's list as the seen version whatever note is on screen,
   * then hides; with an empty list nothing is recorded.
   */
  protected void hidePopup(GameSession2<?> gameSession2) {
    List<SpawnEntry> entries = gameSession2.getGameServices().getLevelTable().getEntries();
    if (!entries.isEmpty()) {
      gameSession2.getQuestState().updateReleaseNotesVersion(entries.get(entries.size() - 1));
    }

    setVisible(false);
  }

  protected void showNewer(GameSession2<?> gameSession2) {
    if (this.currentNote == null) {
      Log2.warnWith("No ReleaseNotes set. Can't prev", this);
      return;
    }

    SpawnEntry nextNote = gameSession2.getGameServices().getLevelTable().ceilingEntry(this.currentNote.getLevel());

    if (nextNote != null) {
      showNote(gameSession2, nextNote);
    } else {
      Log2.warnWith("Attempt to next with nothing next", this);
    }
  }

  protected void showOlder(GameSession2<?> gameSession2) {
    if (this.currentNote == null) {
      Log2.warnWith("No ReleaseNotes set. Can't prev", this);
      return;
    }

    SpawnEntry prevNote = gameSession2.getGameServices().getLevelTable().floorEntry(this.currentNote.getLevel());
    if (prevNote != null) {
      showNote(gameSession2, prevNote);
    } else {
      Log2.warnWith("Attempt to prev with nothing previous", this);
    }
  }

  /**
   * currentNote is set first so the navigation buttons step from this entry, and the scroll is
   * reset so each note opens at its top.
   */
  public void showNote(GameSession2<?> gameSession2, SpawnEntry spawnEntry) {
    this.currentNote = spawnEntry;

    LevelTable entries = gameSession2.getGameServices().getLevelTable();

    notesText.setItems(spawnEntry.getTags());
    notesText.resetScroll();
    notesText.refresh();

    // The heading is the zone, a dot, then the title; for example zone 2 with title "Spring" reads
    // "2.Spring".
    headingLabel.setText(spawnEntry.getZone() + "." + spawnEntry.getTitle());

    // Showing any note records it as the seen version, so browsing back to an older note records
    // that older one.
    gameSession2.getQuestState().updateReleaseNotesVersion(spawnEntry);

    // Each button is enabled or disabled together with its badge; with no entry above, Newer is
    // off, with none below, Older is off, and a lone entry turns both off.
    if (entries.hasEntryAbove(spawnEntry.getLevel())) {
      this.newerButton.setEnabled(true);
      this.newerBadge.setEnabled(true);
    } else {
      this.newerButton.setEnabled(false);
      this.newerBadge.setEnabled(false);
    }

    if (entries.hasEntryBelow(spawnEntry.getLevel())) {
      this.olderButton.setEnabled(true);
      this.olderBadge.setEnabled(true);
    } else {
      this.olderButton.setEnabled(false);
      this.olderBadge.setEnabled(false);
    }
  }

  @Override
  public boolean isVisible() {
    return this.visible;
  }

  @Override
  public void setVisible(boolean visible) {
    // Returning early on no change stops widgets from being added twice or removed when they were
    // never added.
    if (this.visible == visible) {
      return;
    }

    this.visible = visible;

    // The buttons are marked visible before they are added to the stage, and the close widget is
    // added before the heading and buttons.
    if (visible) {
      this.newerButton.setVisible2(true);
      this.olderButton.setVisible2(true);
      this.hideButton.setVisible2(true);
      this.closeButton.setVisible2(true);

      stage.addMenuFirst(closeButton);
      notesText.setVisible(true);
      this.headingBadge.setVisible(true);
      this.newerBadge.setVisible(true);
      this.olderBadge.setVisible(true);
      this.hideBadge.setVisible(true);

      stage.addMenuFirst(headingLabel);
      stage.addMenuFirst(newerButton);
      stage.addMenuFirst(hideButton);
      stage.addMenuFirst(olderButton);
    } else {
      // Removal runs in the reverse order of addition, so the close widget leaves last.
      stage.removeMenu(olderButton);
      stage.removeMenu(hideButton);
      stage.removeMenu(newerButton);
      stage.removeMenu(headingLabel);

      this.hideBadge.setVisible(false);
      this.olderBadge.setVisible(false);
      this.newerBadge.setVisible(false);
      this.headingBadge.setVisible(false);

      notesText.setVisible(false);
      stage.removeMenu(closeButton);
    }
  }
}
