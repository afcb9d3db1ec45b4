/*
 * Animates a picked-up item between two rectangles between a start time and a finish time.
 * TweenAction handles the movement, while getEdge and computeTransform sample the item's on-floor
 * clip with getDelay as the clock offset. When the item has no on-floor clip, both return null.
 */
package app.hud.loot;

import app.animation.model.AnimationClip;
import app.game.session.GameSession2;
import app.geometry.Edge;
import app.geometry.Rect;
import app.geometry.XyTransform;
import app.hud.config.MenuGraphic;
import app.item.Item;
import app.item.ItemLocation;
import app.state.TurnState;
import app.texture.source.TextureSource;
import app.text.font.TextRegion;
import app.ui.menu.TweenAction;

public class LootArrowMarker extends TweenAction {
  /**
   * Item whose on-floor clip supplies both the texture and the per-frame transform.
   */
  private final Item animations;

  public LootArrowMarker(GameSession2<?> session, MenuGraphic icon, Item animations, Rect prevState, Rect nextState, long start, long finish) {
    super(session, icon, prevState, nextState, start, finish);
    this.animations = animations;
  }

  @Override
  public TextRegion getTextRegion() {
    return null;
  }

  @Override
  public Edge getEdge(TurnState time, TextureSource textures) {
    AnimationClip clip = animations.getStatType(ItemLocation.ON_FLOOR);
    if (clip == null) {
      return null;
    }

    return textures.findByName(clip.getNameFrames().itemAtClock(time, getDelay()));
  }

  @Override
  public XyTransform computeTransform(TurnState time) {
    AnimationClip clip = animations.getStatType(ItemLocation.ON_FLOOR);
    if (clip == null) {
      return null;
    }

    return clip.getImageFrames().itemAtClock(time, getDelay());
  }
}
