/*
 * Shows a scrollable list of item stats through a fixed set of on-screen rows, with the data built
 * from the player save by ItemMenuLib into eight parallel lists. The constructor lays out a scroll
 * strip with arrows and a slider, a heading, and up to five rows, each a StatEntry plus extra
 * labels and a highlight border. scrollOffset picks which data index appears in the top row; every
 * scroll path clamps it in scrollTo, then calls refresh, which copies the data at scrollOffset
 * plus the row index into each row. setVisible reloads the data on each show and adds or removes
 * every widget from the menu manager in one batch.
 */
package app.ui.stats;

import app.animation.model.AnimationClip;
import app.animation.model.AnimationLibrary;
import app.character.action.CombatCalculator;
import app.game.session.GameSession2;
import app.geometry.Rect;
import app.hud.config.Entity;
import app.hud.config.HorizontalAlignment;
import app.hud.config.ItemMenuLib;
import app.hud.config.MenuGraphic;
import app.hud.config.VerticalAlignment;
import app.render.color.Color;
import app.state.CameraController;
import app.state.ItemDiscovery;
import app.state.MenuManager;
import app.state.PlayerSave;
import app.text.font.FontMetrics;
import app.text.font.TextRegion;
import app.ui.menu.CaptionLabel;
import app.ui.menu.IconButton;
import app.ui.menu.MenuBorder;
import app.ui.menu.Scrollbar;
import app.ui.menu.SwitchableWidget;
import app.ui.menu.TextButton;
import app.ui.menu.Visibility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StatsPanel implements Visibility {
   /**
    * Used for the centred row caption, and for a value label whose entry has no description.
    */
   private static final Color alertColor = Color.of(0.6F, 0.3F, 0.3F, 1.0F);
   private static final Color lightColor = Color.of(0.9F, 0.9F, 0.9F, 1.0F);
   private static final Color mutedColor = Color.of(0.85F, 0.85F, 0.85F, 1.0F);
   /**
    * Index of the data item shown in the first visible row; scrollTo keeps it between 0 and max(0,
    * items - visibleRows).
    */
   private int scrollOffset;
   private boolean shown;
   private final MenuManager stage;
   private final PlayerSave playerSave;
   private final ItemDiscovery itemDiscovery;
   private final AnimationLibrary animations;
   private final CombatCalculator calculator;
   /**
    * buildItemDescription fills these eight lists together, and refresh reads them at the same
    * index, so they must stay equal in length.
    */
   private final List<String> titles;
   private final List<String> subtitles;
   private final List<String> values;
   private final List<String> hints;
   private final List<MenuGraphic> icons;
   private final List<AnimationClip> images;
   private final List<String> labels;
   private final List<String> footers;
   /**
    * Row widgets: each of these lists holds one element per visible row, in top-to-bottom slice
    * order.
    */
   private final List<StatEntry> entries;
   private final List<CaptionLabel> nameLabels;
   private final List<SwitchableWidget> highlights;
   private final List<CaptionLabel> titleLabels;
   private final List<CaptionLabel> valueLabels;
   private final List<CaptionLabel> subValueLabels;
   private final Scrollbar scrollBar;
   /**
    * Number of on-screen rows, fixed at construction and at most 5.
    */
   private final int visibleRows;
   private final List<Entity> allWidgets;

   public StatsPanel(MenuManager man, CameraController<?> cam, PlayerSave playerSave, ItemDiscovery itemDiscovery, AnimationLibrary animations, CombatCalculator calculator, Rect area, float h1, float h2) {
      this.stage = man;
      this.playerSave = playerSave;
      this.itemDiscovery = itemDiscovery;
      this.animations = animations;
      this.calculator = calculator;
      this.titles = new ArrayList<>();
      this.subtitles = new ArrayList<>();
      this.values = new ArrayList<>();
      this.hints = new ArrayList<>();
      this.icons = new ArrayList<>();
      this.images = new ArrayList<>();
      this.labels = new ArrayList<>();
      this.footers = new ArrayList<>();
      this.entries = new ArrayList<>();
      this.nameLabels = new ArrayList<>();
      this.highlights = new ArrayList<>();
      this.titleLabels = new ArrayList<>();
      this.valueLabels = new ArrayList<>();
      this.subValueLabels = new ArrayList<>();
      List<Entity> entities = new ArrayList<>();
      float ratio = cam.getAspectRatio();
      // The scroll strip is a 0.9 split of the area. Both arrow boxes are sized from it using the
      // aspect ratio and a halving, and are placed one box height in from the strip's max-y and
      // min-y edges.
      Rect barRect = area.splitX(0.9F, false);
      Rect barArea = barRect.scaleHeight(ratio).scaleAboutCenter(0.5F, 0.5F);
      Rect bottom = barArea.anchorMaxAt(barRect.getMax().getX(), barRect.getMax().getY() - barArea.getHeight());
      Rect topRek = bottom.anchorMinAt(barRect.getMin().getX(), bottom.getMin().getY());
      Rect topArea = barRect.scaleHeight(ratio).scaleAboutCenter(0.5F, 0.5F).anchorMinAt(barRect.getMin().getX(), barRect.getMin().getY() + topRek.getHeight());
      // The slider fills the gap between the two arrow boxes, from the down box's max y to the up
      // box's min y.
      Rect vSlideRect = Rect.of(topArea.getMin().getX(), topArea.getMax().getY(), topRek.getMax().getX(), topRek.getMin().getY());
      // Dragging reports a fraction, which scrollByFraction turns into a row offset.
      this.scrollBar = new Scrollbar(man, cam, vSlideRect) {
         @Override
         public void onScrolled(GameSession2<?> world, float fact) {
            StatsPanel.this.scrollByFraction(fact);
         }
      };
      MenuGraphic bar = MenuGraphic.SCROLL_BAR_ARROW_UP;
      MenuGraphic bg1 = MenuGraphic.STAT_TAB_ARROW_BG;
      entities.add(new IconButton(topRek, bar, bg1) {
         @Override
         protected void onActivate(GameSession2<?> trans, float mx, float my) {
            StatsPanel.this.scrollUp();
         }
      });
      bar = MenuGraphic.SCROLL_BAR_ARROW_DOWN;
      bg1 = MenuGraphic.STAT_TAB_ARROW_BG;
      entities.add(new IconButton(topArea, bar, bg1) {
         @Override
         protected void onActivate(GameSession2<?> trans, float mx, float my) {
            StatsPanel.this.scrollDown();
         }
      });
      // barRect is reused here for the list area, which is a separate 0.95 split of the same area.
      barRect = area.splitX(0.95F, true);
      Rect topRec = area.splitY(0.1F, true).scaleAboutCenter(0.5F, 0.8F);
      Rect midma = barRect.scaleAboutCenter(0.9F, 0.8F);
      FontMetrics font = man.getFont(TextRegion.LOG);
      // Rows are fitted by height, and each row needs two line spacings plus one line height at
      // size h1. A 1.0-high area with spacing 0.05 and height 0.1 gives 1.0/0.2 = 5, and a
      // 0.5-high area truncates to 2. If not even one row fits, no rows are built and refresh does
      // nothing.
      this.visibleRows = Math.min(5, (int)(barRect.getHeight() / (font.measureLineSpacing(h1) * 2.0F + font.measureLineHeight(h1))));

      for(int item = 0; item < this.visibleRows; ++item) {
         Rect rek = midma.sliceY(item, this.visibleRows);
         Rect rekt = rek;
         StatEntry entry = new StatEntry(cam, man, rek, h1, h2);
         this.entries.add(entry);
         // Spans x from -1 to 1 at this row's height, so the caption and highlight ignore the
         // row's own x range.
         Rect vekt = Rect.of(-1.0F, rekt.getMin().getY(), 1.0F, rekt.getMax().getY());
         Rect tRek = vekt.scaleAboutCenter(0.5F, 0.7F);
         Rect bRek = vekt.scaleAboutCenter(0.7F, 0.9F);
         CaptionLabel label = new CaptionLabel(alertColor, HorizontalAlignment.CENTER, VerticalAlignment.CENTER, TextRegion.LOG, 14.0F, tRek, null);
         SwitchableWidget border = new SwitchableWidget(bRek, MenuGraphic.UNKNOWN_BORDER_CENTER);
         this.nameLabels.add(label);
         this.highlights.add(border);
         tRek = rekt.splitX(0.8F, false);
         label = new CaptionLabel(mutedColor, HorizontalAlignment.CENTER, VerticalAlignment.CENTER, TextRegion.LOG, 14.0F, tRek, null);
         this.titleLabels.add(label);
         // The entry's name label sets the offset, so the value and sub-value labels line up
         // with the text column's left edge.
         float xOff = entry.getNameLabel().getBounds().getMin().getX();
         tRek = rekt.sliceY(2, 4);
         tRek = tRek.anchorMinAtAndRelease(xOff, tRek.getMin().getY());
         label = new CaptionLabel(mutedColor, HorizontalAlignment.LEFT, VerticalAlignment.CENTER, TextRegion.LOG, 10.0F, tRek, null);
         this.valueLabels.add(label);
         tRek = rekt.sliceY(3, 4);
         tRek = tRek.anchorMinAtAndRelease(xOff, tRek.getMin().getY());
         label = new CaptionLabel(mutedColor, HorizontalAlignment.LEFT, VerticalAlignment.CENTER, TextRegion.LOG, 10.0F, tRek, null);
         this.subValueLabels.add(label);
         // Each row adds nine widgets to the batch that is handed to the menu manager.
         entities.add(this.nameLabels.get(item));
         entities.add(entry.getIcon());
         entities.add(entry.getNameLabel());
         entities.add(entry.getValueLabel());
         entities.add(this.titleLabels.get(item));
         entities.add(this.valueLabels.get(item));
         entities.add(this.subValueLabels.get(item));
         entities.add(border);
         entities.add(entry.getBorder());
      }

      // The heading button and its border are added after all the rows.
      entities.add(new TextButton("Stats", Color.WHITE, HorizontalAlignment.CENTER, VerticalAlignment.CENTER, TextRegion.LOG, 10.0F, topRec, null, null, null));
      entities.addAll(MenuBorder.createActionBorder(cam, topRec, MenuGraphic.UNKNOWN_BORDER_CENTER));
      // Frozen so that the same set of widgets is added on show and removed on hide.
      this.allWidgets = Collections.unmodifiableList(entities);
   }

   public void scrollUp() {
      this.scrollTo(this.scrollOffset - 1);
   }

   public void scrollDown() {
      this.scrollTo(this.scrollOffset + 1);
   }

   public void refresh() {
      int capacity = this.values.size() - this.visibleRows;
      // Syncs the slider with the offset. With 12 items and 5 rows the capacity is 7, so offset 7
      // sets the slider to 1.0. A capacity of 0 or less sets it to 0, which avoids dividing by
      // zero.
      this.scrollBar.scrollTo((GameSession2<?>)null, capacity > 0 ? (float)this.scrollOffset / (float)capacity : 0.0F, false);
      int offset = this.scrollOffset;

      // Row x shows data index scrollOffset + x. Rows past the end are blanked, and their icon and
      // highlight are disabled.
      for(int x = 0; x < this.visibleRows; ++x) {
         StatEntry menu = this.entries.get(x);
         CaptionLabel tLabel = this.titleLabels.get(x);
         CaptionLabel label = this.nameLabels.get(x);
         SwitchableWidget border = this.highlights.get(x);
         CaptionLabel vLabel = this.valueLabels.get(x);
         CaptionLabel sLabel = this.subValueLabels.get(x);
         if (offset >= this.subtitles.size()) {
            label.setText((String)null);
            menu.getIcon().setEnabled(false);
            menu.getNameLabel().setText((String)null);
            menu.getValueLabel().setText((String)null);
            tLabel.setText((String)null);
            border.setEnabled(false);
            vLabel.setText((String)null);
            sLabel.setText((String)null);
         } else {
            // A menu graphic takes priority over an animation clip. untrusted is true when a
            // graphic was set or when neither is present.
            MenuGraphic tex = this.icons.get(offset);
            boolean untrusted;
            if (tex != null) {
               menu.getIcon().setWidget(tex);
               untrusted = true;
            } else {
               AnimationClip png = this.images.get(offset);
               untrusted = png == null;
               menu.getIcon().setIcon(png);
            }

            String title = this.titles.get(offset);
            String description = this.subtitles.get(offset);
            // Without a clip, an empty or missing description turns the value label alertColor and
            // hides the entry border. With a clip, the name label is also set to lightColor.
            if (untrusted) {
               if (description == null || description.isEmpty()) {
                  menu.getValueLabel().setColor(alertColor);
                  menu.getBorder().setEnabled(false);
               } else {
                  menu.getValueLabel().setColor(mutedColor);
                  menu.getBorder().setEnabled(true);
               }
            } else {
               menu.getNameLabel().setColor(lightColor);
               menu.getValueLabel().setColor(mutedColor);
               menu.getBorder().setEnabled(true);
            }

            label.setText(title);
            // The highlight shows only when the title is non-empty.
            border.setEnabled(title != null && !title.isEmpty());
            menu.getIcon().setEnabled(true);
            menu.getNameLabel().setText(description);
            menu.getValueLabel().setText(this.values.get(offset));
            tLabel.setText(this.hints.get(offset));
            vLabel.setText(this.labels.get(offset));
            sLabel.setText(this.footers.get(offset));
         }

         ++offset;
      }

   }

   /**
    * Clears and rebuilds all eight lists, then redraws them. scrollOffset is not reset here, so
    * the old position is reused against the new data.
    */
   protected void reload() {
      this.titles.clear();
      this.subtitles.clear();
      this.icons.clear();
      this.values.clear();
      this.images.clear();
      this.hints.clear();
      this.labels.clear();
      this.footers.clear();
      ItemMenuLib.buildItemDescription(this.playerSave, this.itemDiscovery, this.animations, this.calculator, this.titles, this.subtitles, this.values, this.hints, this.labels, this.footers, this.icons, this.images);
      this.refresh();
   }

   /**
    * Clamps the offset into [0, max(0, capacity)]. With 12 items and 5 rows, 9 becomes 7 and -1
    * becomes 0. With 3 items the capacity is -2, so every offset becomes 0.
    */
   public void scrollTo(int offset) {
      int capacity = this.values.size() - this.visibleRows;
      if (offset < 0) {
         this.scrollOffset = 0;
      } else if (offset > capacity) {
         this.scrollOffset = Math.max(0, capacity);
      } else {
         this.scrollOffset = offset;
      }

      this.refresh();
   }

   public void scrollByFraction(float fraction) {
      int capacity = this.values.size() - this.visibleRows;
      // Rounds to the nearest row: capacity 7 at fraction 0.5 gives 3.5, which rounds to 4. A
      // negative capacity gives an offset of zero or below, which scrollTo clamps to 0.
      this.scrollTo(Math.round((float)capacity * fraction));
   }

   @Override
   public boolean isVisible() {
      return this.shown;
   }

   @Override
   public void setVisible(boolean val) {
      // Data is reloaded on every show request, even when the panel is already shown.
      if (val) {
         this.reload();
      }

      // Widgets are added or removed only when the state actually changes, so the batch is never
      // added twice.
      if (this.shown != val) {
         this.shown = val;
         int i;
         if (val) {
            for(i = 0; i < this.allWidgets.size(); ++i) {
               // Each widget is marked visible before the batch is added to the manager.
               this.allWidgets.get(i).setVisible2(true);
            }

            this.stage.addMenus(this.allWidgets);
            this.scrollBar.setActive(true);
         } else {
            this.scrollBar.setActive(false);
            this.stage.removeMenus(this.allWidgets);
         }

      }
   }
}
