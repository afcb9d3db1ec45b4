/*
 * Top-left menu button that signs the player in or out through the session's LeaderboardManager.
 * The constructor sizes one rectangle from the measured "Sign Out" text and uses it for both the
 * background border and the centred label; items holds the label followed by the border's
 * children. Presses arrive through the border's onDragged, onButtonClicked starts a login or
 * logout, and refreshLabels keeps the text and colour in step with the manager's state. setVisible
 * adds and removes the label on the MenuManager.
 */
package app.menu.signout;

import app.game.session.GameSession2;
import app.game.session.LeaderboardManager;
import app.geometry.Rect;
import app.hud.config.Entity;
import app.hud.config.HorizontalAlignment;
import app.hud.config.MenuGraphic;
import app.hud.config.VerticalAlignment;
import app.render.color.Color;
import app.state.CameraController;
import app.state.MenuManager;
import app.text.font.FontMetrics;
import app.text.font.TextRegion;
import app.ui.menu.BorderStyle;
import app.ui.menu.ConfigurableWidget;
import app.ui.menu.MenuBorder;
import app.ui.menu.Visibility;
import app.util.log.Log2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SignOutMenu
  implements Visibility
{
  private final static TextRegion menuType           = TextRegion.MENU;
  private final static Color      normalStyle        = Color.WHITE;
  private final static Color      highlightStyle     = Color.LIGHT_GRAY;

  private final MenuManager             screen;
  private final LeaderboardManager      player;
  private final MenuBorder              backgroundButton;
  private final ConfigurableWidget      signOutLabel;
  private final List<Entity>            items;
  private       boolean                 visible = false;

  public SignOutMenu(MenuManager menus,
                     CameraController<?> camera,
                     LeaderboardManager player)
  {
    this.screen = menus;
    this.player = player;

    FontMetrics font    = menus.getFont(menuType);
    float       text_w  = font.measureText("Sign Out", 18.0f);
    float       hud_h   = font.measureLineSpacing(18.0f);
    float       w       = 0.05f;
    // Example: line spacing 0.1 and text width 0.3 give bounds x -0.95 to -0.6 and y 0.8 to 0.95,
    // with 0.05 padding to the right and below.
    float       hud_bot = 0.95f - hud_h - w;
    float       hud_w   = text_w + -0.95f + w;

    Rect bounds     = Rect.of(-0.95f, hud_bot, hud_w, 0.95f);

    this.backgroundButton = new MenuBorder(menus, camera,  bounds, MenuGraphic.GENERIC_POPUP_MENU_BUTTON_BACKGROUND, BorderStyle.BUTTON)
    {
      @Override
      protected void onDragged(GameSession2<?> session, float dx, float dy)
      {
        onButtonClicked(session);
      }

      @Override
      protected boolean canInteract()
      {
        // Background is not interactive
        return false;
      }
    };
    this.signOutLabel = new ConfigurableWidget(normalStyle, HorizontalAlignment.CENTER, VerticalAlignment.CENTER, menuType, 18.0f, bounds, null)
    {
      @Override
      public boolean isRemoved()
      {
        return true;
      }
    };

    List<Entity> list = new ArrayList<>();
    list.add(this.signOutLabel);
    list.addAll(this.backgroundButton.getChildren());
    this.items       =  Collections.unmodifiableList(list);
  }

  public List<Entity> getItems()
  {
    return this.items;
  }

  protected void onButtonClicked(GameSession2<?> session)
  {
    // While the manager reports leaderboards ready, presses are only logged; otherwise the login
    // state chooses between onLogin and onLogout.
    if (session.getLeaderboardManager().isLeaderboardsReady())
    {
      Log2.infoWith("Skip login - trying to login or out", this);
    }
    else if (!session.getLeaderboardManager().isLoggedIn())
    {
      session.getLeaderboardManager().onLogin(session);
    }
    else
    {
      session.getLeaderboardManager().onLogout(session);
    }

    this.refreshLabels();
  }

  public void refreshLabels()
  {
    // Reads the LeaderboardManager passed to the constructor, while onButtonClicked acts on the
    // session's manager.
    this.signOutLabel.setFont(player.isLeaderboardsReady() ? highlightStyle : normalStyle);
    this.signOutLabel.setText(player.isLoggedIn() ? "Sign Out" : "Sign In");
  }

  @Override
  public boolean isVisible()
  {
    return visible;
  }

  @Override
  public void setVisible(boolean visible)
  {
    // Repeated calls with the same value are ignored, so the label is never added to the screen
    // twice.
    if (this.visible == visible){ return; }
    this.visible = visible;

    if (visible)
    {
      // Labels are refreshed before showing so the text matches the current login state.
      this.refreshLabels();

      this.backgroundButton.setVisible(true);
      this.screen.addMenuFirst(this.signOutLabel);
    }
    else
    {
      this.screen.removeMenu(this.signOutLabel);
      this.backgroundButton.setVisible(false);
    }
  }
}
