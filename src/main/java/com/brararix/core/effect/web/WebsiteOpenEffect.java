/*
 * A tile effect that needs no target tile and, when applied, shows a two-button popup asking
 * whether to open the game portal website in a browser. The constructor registers it under its
 * simple class name with a fixed id and the no-tile perform type, and applyNoTile builds and shows
 * the popup in a single expression.
 */
package com.brararix.core.effect.web;

import app.game.session.GameSession2;
import app.hud.config.MenuGraphic;
import app.ui.menu.PopupDialog;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.NameOnlyTileEffectIniField;
import com.brararix.core.effect.base.NoTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

public class WebsiteOpenEffect extends TileEffectBase<NameOnlyTileEffectIniField> implements NoTileEffectDefinition<NameOnlyTileEffectIniField> {

  public WebsiteOpenEffect() {
    super(WebsiteOpenEffect.class.getSimpleName(), "ad903da8-b563-4ac2-a8ec-f650e0e9911b", EffectPerformType.NO_TILE);
  }

  @Override
  public TileEffectDefinition<NameOnlyTileEffectIniField> copy() {
    // Copy builds a new instance with the default constructor, so it starts with only the name, id
    // and perform type set there.
    return new WebsiteOpenEffect();
  }

  @Override
  public void applyNoTile(final GameSession2<?> session) {

    // Ask the player whether to open the website in their browser or just close the popup
    final PopupDialog openWindowPopup;
    (
      openWindowPopup =
          new PopupDialog(
              session.getChatState(), session.getGlobalStore(), 1.4F, 1.2F, 16F, "Yes, Open It", "No, Go Back",
              new Runnable() {
                @Override
                public void run() {
                  // The runnable passed just before the null callback argument creates a new
                  // session scope and enters it at once.
                  session.createSessionScope().onEnter();
                }
              }, null, "www.game-portal.example\nOpen in Browser?", null,
              null, MenuGraphic.GENERIC_POPUP_MENU_BACKGROUND, MenuGraphic.GENERIC_POPUP_MENU_BUTTON_BACKGROUND, false
          )
    ).setShown(session, true);
  }
}
