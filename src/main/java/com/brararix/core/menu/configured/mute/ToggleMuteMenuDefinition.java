/*
 * Builds one configured icon button whose graphics and tap action follow the on/off state held in
 * the session's platform info. load reads four graphic ids and the toggle flag from a key/value
 * map. createElements wraps those values in an anonymous IconButton, which reads the platform
 * state again each time it is asked for its foreground, background or removal status. A tap can
 * flip that state, fire the configured click event, do both, or do nothing.
 */
package com.brararix.core.menu.configured.mute;

import app.state.TurnState;
import app.game.session.GameSession2;
import app.geometry.Edge;
import app.geometry.Rect;
import app.texture.source.TextureSource;
import app.hud.config.Entity;
import app.hud.config.MenuGraphic;
import app.ui.menu.IconButton;
import app.util2.ParseUtil;

import com.brararix.core.menu.configured.MenuDefinition;
import com.brararix.core.menu.configured.base.MenuDefinitionBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ToggleMuteMenuDefinition extends MenuDefinitionBase<ToggleMuteMenuIniField> {

  private MenuGraphic backgroundMutedGraphic;
  private MenuGraphic unmutedGraphic;
  private MenuGraphic backgroundUnmutedGraphic;
  /**
   * When true, a tap flips the platform state; when the key is missing, the value comes from
   * TOGGLE_MUTE's default of "false".
   */
  private boolean toggleMute;
  private MenuGraphic foregroundMutedGraphic;

  public ToggleMuteMenuDefinition() {
    super(ToggleMuteMenuDefinition.class, "Shows graphics based on audio enabled/disabled state");
  }

  @Override
  public void load(Map<String, String> map) {
    super.load(map);
    // Each graphic id falls back to -1 when the key gives no integer, so the enum's text defaults
    // are not used for the graphics.
    this.backgroundMutedGraphic = MenuGraphic.fromId(ParseUtil.parseIntOrDefault(map.get(ToggleMuteMenuIniField.BACKGROUND_MUTED.getKey()), -1));
    this.foregroundMutedGraphic = MenuGraphic.fromId(ParseUtil.parseIntOrDefault(map.get(ToggleMuteMenuIniField.FOREGROUND_MUTED.getKey()), -1));
    this.backgroundUnmutedGraphic = MenuGraphic.fromId(ParseUtil.parseIntOrDefault(map.get(ToggleMuteMenuIniField.BACKGROUND_UNMUTED.getKey()), -1));
    // The FOREGROUND_UNMUTED value is stored in unmutedGraphic, which getEdge shows while the
    // platform is enabled or active.
    this.unmutedGraphic = MenuGraphic.fromId(ParseUtil.parseIntOrDefault(map.get(ToggleMuteMenuIniField.FOREGROUND_UNMUTED.getKey()), -1));
    this.toggleMute = ParseUtil.parseBooleanWithFallback(map.get(ToggleMuteMenuIniField.TOGGLE_MUTE.getKey()), ToggleMuteMenuIniField.TOGGLE_MUTE.getDefault());
  }

  @Override
  public List<Entity> createElements(final GameSession2<?> session, final boolean portrait) {
    // Null and empty event ids both count as no event; this is decided once, when the button is
    // built.
    final boolean noEvent = getEventOnClick() == null || getEventOnClick().isEmpty();
    // Copying the fields into locals lets the anonymous button capture the values present when
    // createElements runs, so a later load does not change buttons already built.
    final boolean isToggleMute = this.toggleMute;
    final MenuGraphic backgroundMuted = this.backgroundMutedGraphic;
    final MenuGraphic foregroundMuted = this.foregroundMutedGraphic;
    final MenuGraphic backgroundUnmuted = this.backgroundUnmutedGraphic;
    final MenuGraphic unmuted = this.unmutedGraphic;
    List<Entity> list = new ArrayList<>();

    final Rect bounds = portrait ? getPortraitBounds(session) : getLandscapeBounds(session);

    list.add(new IconButton(bounds, foregroundMutedGraphic, backgroundMutedGraphic) {

      @Override
      public boolean isRemoved() {
        // The button lets taps through when activating it would do nothing: it neither toggles audio nor
        // fires an event.
        return !isToggleMute && noEvent;
      }

      @Override
      public Edge getEdge(TurnState turnState, TextureSource textures) {
        // Enabled or active counts as unmuted; the state is read on every call, so changes made
        // elsewhere show on the next call.
        if (session.getPlatformInfo().isEnabled() || session.getPlatformInfo().isActive()) {
          // A null graphic gives a null edge instead of a texture lookup.
          if (unmuted == null) return null;
          return textures.findByHandle(unmuted);
        }
        if (foregroundMuted == null) return null;
        return textures.findByHandle(foregroundMuted);
      }

      @Override
      protected void onActivate(GameSession2<?> gameSession, float xPosition, float yPosition) {
        if(isToggleMute) {
          // Both flags are set to the same negated value, for example enabled true and active
          // false gives enable true, so both become false; the next tap makes both true.
          boolean enable = session.getPlatformInfo().isEnabled() || session.getPlatformInfo().isActive();
          session.getPlatformInfo().setEnabled(!enable);
          session.getPlatformInfo().setActive(!enable);
        }
        // The event fires after any toggle, so the handler sees the new state.
        if(!noEvent) {
          ToggleMuteMenuDefinition.this.onClick(gameSession);
        }
      }

      @Override
      public MenuGraphic getBackgroundGraphic() {
        // The background follows the same enabled-or-active rule as getEdge.
        if (session.getPlatformInfo().isEnabled() || session.getPlatformInfo().isActive()) {
          return backgroundUnmuted;
        }
        return backgroundMuted;
      }
    });

    return list;
  }

  @Override
  public boolean needsModeEntered() {
    return false;
  }

  @Override
  public boolean needsLateUpdate() {
    return false;
  }

  /**
   * Returns a fresh instance with nothing loaded; the current field values are not carried over.
   */
  @Override
  public MenuDefinition<ToggleMuteMenuIniField> copy() {
    return new ToggleMuteMenuDefinition();
  }

  @Override
  public boolean needsUpdate() {
    return false;
  }

  @Override
  public boolean needsRefresh() {
    return false;
  }

  @Override
  protected void onClick(final GameSession2<?> gameSession) {
    super.onClick(gameSession);
  }

}
