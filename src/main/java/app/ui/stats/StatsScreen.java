/*
 * Pairs a back button with a stats panel and shows or hides both together. Showing refreshes the
 * panel, turns it on and adds the back button through addMenuFirst; hiding turns the panel off and
 * removes the button. Pressing the back button hides the manager's inventory panel rather than
 * calling this screen's setVisible.
 */
package app.ui.stats;

import app.animation.model.AnimationLibrary;
import app.character.action.CombatCalculator;
import app.game.session.GameSession2;
import app.geometry.Rect;
import app.hud.config.MenuGraphic;
import app.hud.layout.HudLayout;
import app.state.CameraController;
import app.state.ItemDiscovery;
import app.state.LogState;
import app.state.MenuManager;
import app.state.PlayerSave;
import app.ui.menu.IconButton;
import app.ui.menu.Visibility;

public class StatsScreen implements Visibility {
   private boolean shown;
   private final MenuManager stage;
   private final IconButton backButton;
   private final StatsPanel statsPanel;

   public StatsScreen(MenuManager man, CameraController<?> cam, PlayerSave pData, LogState lState, ItemDiscovery icons, AnimationLibrary animations, CombatCalculator calculator, Rect labelArea, Rect borderArea) {
      this.stage = man;
      Rect rect = HudLayout.getLabelRect(cam.getAspectRatio(), labelArea, borderArea);
      this.backButton = new IconButton(rect, MenuGraphic.BACK_BUTTON, MenuGraphic.BACK_BUTTON_BG) {
         @Override
         protected void onActivate(GameSession2<?> trans, float mx, float my) {
            man.getInventoryPanel().setVisible(false);
         }
      };
      // Both text heights are 10, and the panel fills the label area at unchanged size.
      this.statsPanel = new StatsPanel(man, cam, pData, icons, animations, calculator, labelArea.scaleAboutCenter(1.0F, 1.0F), 10.0F, 10.0F);
   }

   @Override
   public boolean isVisible() {
      return this.shown;
   }

   @Override
   public void setVisible(boolean val) {
      // Repeated calls with the same value do nothing, so the back button is never added twice.
      if (this.shown != val) {
         this.shown = val;
         if (val) {
            // The panel's own setVisible also reloads its data when shown, so it is redrawn again
            // right after this refresh.
            this.statsPanel.refresh();
         }

         this.statsPanel.setVisible(val);
         if (this.shown) {
            this.backButton.setVisible2(true);
            this.stage.addMenuFirst(this.backButton);
         } else {
            this.stage.removeMenu(this.backButton);
         }

      }
   }
}
