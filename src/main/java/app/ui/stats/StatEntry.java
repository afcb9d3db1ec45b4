/*
 * Builds the widgets for one row of a stats list: an icon on the left, a name label over a value
 * label in a text column to its right, and a border around the row. The row only lays these out;
 * callers fetch each widget through the getters, add it to a menu and set its text, icon and
 * colours later.
 */
package app.ui.stats;

import app.geometry.Rect;
import app.hud.config.HorizontalAlignment;
import app.hud.config.MenuGraphic;
import app.hud.config.VerticalAlignment;
import app.render.color.Color;
import app.state.CameraController;
import app.state.MenuManager;
import app.text.font.TextRegion;
import app.ui.menu.CaptionLabel;
import app.ui.menu.SwitchableWidget;

public class StatEntry {
   /**
    * Null, so the icon widget starts with no graphic until a caller sets one.
    */
   private static final MenuGraphic noBorder = null;
   private final SwitchableWidget icon;
   private final CaptionLabel nameLabel;
   private final CaptionLabel valueLabel;
   private final SwitchableWidget border;

   public StatEntry(CameraController<?> cam, MenuManager man, Rect area, float h1, float h2) {
      Rect iconArea = area.scaleWidthToHeightOver(cam.getAspectRatio()).anchorMinAtAndRelease(area.getMin().getX(), area.getMin().getY()).scaleAboutCenterAndRelease(0.8F, 0.8F);
      this.icon = new SwitchableWidget(iconArea, noBorder);
      // The text column starts half an icon width to the right of the icon and runs to the area's
      // right edge, at the icon's height; an icon spanning x 0.1 to 0.3 puts the column's left
      // edge at 0.4.
      Rect vRekt = Rect.of(iconArea.getMax().getX() + iconArea.getWidth() / 2.0F, iconArea.getMin().getY(), area.getMax().getX(), iconArea.getMax().getY());
      // The name label uses a 0.45 split of the column with one flag, and the value label uses a
      // 0.55 split with the other.
      this.nameLabel = new CaptionLabel(Color.WHITE, HorizontalAlignment.LEFT, VerticalAlignment.CENTER, TextRegion.LOG, h1, vRekt.splitY(0.45F, true), null);
      this.valueLabel = new CaptionLabel(Color.WHITE, HorizontalAlignment.LEFT, VerticalAlignment.CENTER, TextRegion.LOG, h2, vRekt.splitY(0.55F, false), null);
      this.border = new SwitchableWidget(area.scaleAboutCenter(1.0F, 0.97F), MenuGraphic.COMMON_BORDER_CENTER) {
         @Override
         public boolean isRemoved() {
            return true;
         }
      };
   }

   public SwitchableWidget getBorder() {
      return this.border;
   }

   public CaptionLabel getValueLabel() {
      return this.valueLabel;
   }

   public SwitchableWidget getIcon() {
      return this.icon;
   }

   public CaptionLabel getNameLabel() {
      return this.nameLabel;
   }
}
