/*
 * Provides a HUD button that toggles ambient audio and shows a mute or unmute graphic from the
 * controller's current state. onActivate and getBackgroundGraphic use the same muted test, so the
 * graphic shown matches what the next click will do.
 */
package app.hud.config.widget;

import app.audio.player.AmbientSoundController;
import app.game.session.GameSession2;
import app.geometry.Edge;
import app.geometry.Rect;
import app.hud.config.MenuGraphic;
import app.hud.config.element.AbstractHudElement;
import app.state.TurnState;
import app.text.font.TextRegion;
import app.texture.source.TextureSource;

public class AudioToggleElement extends AbstractHudElement {
  private final AmbientSoundController audioManager;

  public AudioToggleElement(AmbientSoundController ambientSoundController, Rect bounds) {
    // No graphic is passed because getBackgroundGraphic picks one from the audio state.
    super(bounds, null);
    audioManager = ambientSoundController;
  }

  @Override
  protected void onActivate(GameSession2<?> gameSession, float screenX, float screenY) {
    // Muted means both enabled and active are off. A muted controller gets both switched on, and
    // any other state, even one with only one flag on, gets both switched off.
    boolean isMuted = !audioManager.isEnabled() && !this.audioManager.isActive();
    audioManager.setEnabled(isMuted);
    audioManager.setActive(isMuted);
  }

  @Override
  public Edge getEdge(TurnState turnState, TextureSource textureSource) {
    return null;
  }

  @Override
  public MenuGraphic getBackgroundGraphic() {
    boolean isMuted = !audioManager.isEnabled() && !this.audioManager.isActive();
    if (isMuted) {
      return MenuGraphic.UNMUTE_AUDIO;
    }

    return MenuGraphic.MUTE_AUDIO;
  }

  @Override
  public TextRegion getTextRegion() {
    return null;
  }

  @Override
  public boolean isEnabled() {
    return true;
  }
}
