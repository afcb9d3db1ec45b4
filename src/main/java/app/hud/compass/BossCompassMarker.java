/*
 * Points a screen-space arrow from the camera toward the nearest of a set of boss tiles, and
 * switches to a pulsing animation when the camera is close. refresh rebuilds the tile list from
 * the player's boss level and the generator's chunk bounds. update does nothing until
 * setEnabled(true); once enabled it finds the nearest tile and stores either the pulse flag or a
 * new rotation. getEdge and locate read that state to choose the arrow texture and its transform.
 * isEnabled stays false until refresh has produced tiles and update has recorded a positive player
 * update time.
 */
package app.hud.compass;

import app.animation.model.AnimationClip;
import app.animation.model.AnimationLibrary;
import app.game.session.GameSession2;
import app.geometry.Edge;
import app.geometry.Rect;
import app.geometry.Tile;
import app.geometry.Vector3F;
import app.geometry.WorldPoint;
import app.geometry.XyTransform;
import app.hud.config.Entity;
import app.hud.config.HorizontalAlignment;
import app.hud.config.HudTexture;
import app.hud.config.MenuGraphic;
import app.hud.config.MenuRegistry;
import app.hud.config.VerticalAlignment;
import app.render.color.Color;
import app.stats.type.StatisticType;
import app.state.TurnState;
import app.text.font.TextRegion;
import app.texture.source.TextureGroup;
import app.texture.source.TextureSource;
import app.util.log.Log2;
import app.world.config.GeneratorSetting;
import app.world.config.MapRegistry;

import java.util.ArrayList;
import java.util.List;

public class BossCompassMarker implements Entity {
  /**
   * Boss tiles built by refresh. Each one is released before the list is rebuilt, and update only
   * reads them.
   */
  private final List<Tile> points = new ArrayList<>();
  private final MenuRegistry hud;
  private final AnimationLibrary animations;
  private Rect baseIcon;
  private Rect icon;
  private boolean enabled = false;
  /**
   * Player entity's last update time, recorded by update; isEnabled needs it to be above zero.
   */
  private long lastTime = 0;
  /**
   * Set by update when the camera is near the nearest boss tile. It selects the pulse texture and
   * the pulse clip's transform.
   */
  private boolean pulsing = false;
  /**
   * Arrow rotation owned by this marker; update releases it before assigning a new one.
   */
  private XyTransform rotation;

  public BossCompassMarker(Rect iconSlot, MenuRegistry hud, AnimationLibrary animations) {
    this.hud = hud;
    this.animations = animations;
    // baseIcon is a copy of the slot kept where it was placed and is used for hit tests. icon is
    // the same slot recentred at the origin and is returned as the drawing bounds.
    baseIcon = iconSlot.copy();
    this.icon = iconSlot.centerAtOrigin();
    // A copy, because update calls release on the held transform before replacing it.
    rotation = XyTransform.identity().copy();
  }

  @Override
  public VerticalAlignment getVerticalAlignment() {
    return VerticalAlignment.CENTER;
  }

  @Override
  public void lateUpdate(GameSession2<?> state, long now) {
  }

  @Override
  public XyTransform getTextAnimation() {
    return XyTransform.identity();
  }

  @Override
  public boolean isTextVisible() {
    return false;
  }

  @Override
  public Rect getBounds() {
    return icon;
  }

  @Override
  public Color getTextColor() {
    return Color.WHITE;
  }

  @Override
  public void refresh(GameSession2<?> state) {
    // Release the previous tiles before clearing, so none is held once the list is rebuilt.
    for (int i = 0, s = points.size(); i < s; i++) {
      points.get(i).release();
    }
    points.clear();
    MapRegistry map = state.getWorldState().getConfig();
    long minChunkX = map.getInt(GeneratorSetting.MIN_GENERATION_CHUNK_X);
    long minChunkY = map.getInt(GeneratorSetting.MIN_GENERATION_CHUNK_Y);
    long maxChunkX = map.getInt(GeneratorSetting.MAX_GENERATION_CHUNK_X);
    long maxChunkY = map.getInt(GeneratorSetting.MAX_GENERATION_CHUNK_Y);
    // Adding one keeps the ring five steps out even at boss level zero. Example: level 0 gives bl
    // 1, maxBoss 5 and minBoss -5, so i takes -5, 0 and 5, and the tile coordinates are i times
    // 64, that is -320, 0 and 320.
    int bl = (int) state.getPlayerState().get(StatisticType.BOSSES_LEVEL) + 1;
    int maxBoss = 5 * bl;
    int minBoss = -maxBoss;
    int minY = minBoss * 64;
    int maxY = maxBoss * 64;
    // Tiles on the border of the square around the origin, every 5 chunks
    int i = minBoss;
    while (i <= maxBoss) {
      int xTile = i * 64;
      if (i == minBoss || i == maxBoss) {
        long x = i;
        // Chunk bounds are compared with the step index, not with the tile coordinate.
        if (x >= minChunkX && x <= maxChunkX) {
          // The outer columns add every fifth row whose index lies in the vertical chunk range, so
          // the example adds up to three tiles per column.
          int j = minBoss;
          while (j <= maxBoss) {
            long y = j;
            if (y >= minChunkY && y <= maxChunkY) {
              int yTile = j * 64;
              Tile tn = Tile.of(xTile, yTile);
              points.add(tn);
            }
            j += 5;
          }
        }
      } else {
        // Inner columns add only the top and bottom tiles, and only when both minBoss and maxBoss
        // fall inside the vertical chunk range. In the example, i = 0 adds (0, 320) and (0, -320),
        // for up to eight tiles in all.
        long x = i;
        if (x >= minChunkX && x <= maxChunkX) {
          long y = minBoss;
          if (y >= minChunkY) {
            long yn = maxBoss;
            if (yn >= minChunkY && y <= maxChunkY && yn <= maxChunkY) {
              Tile tl = Tile.of(xTile, maxY);
              points.add(tl);
              Tile ty = Tile.of(xTile, minY);
              points.add(ty);
            }
          }
        }
      }
      i += 5;
    }
  }

  @Override
  public Edge getEdge(TurnState time, TextureSource textures) {
    // The texture follows the pulse flag set by update, and the frame is picked from the clock
    // with a zero start offset. A missing texture path is logged, while a missing clip is not.
    HudTexture key = this.pulsing ? HudTexture.BOSS_COMPASS_PULSE_ARROW : HudTexture.BOSS_COMPASS_ARROW;
    String guid = hud.getTexturePath(key);
    if (guid == null) {
      Log2.error("null anim guid");
      return null;
    }
    AnimationClip arrowAnim = animations.getClip(guid);
    if (arrowAnim == null) {
      return null;
    }
    return textures.findByName(arrowAnim.getNameFrames().itemAtClock(time, 0));
  }

  @Override
  public void click(GameSession2<?> state, float x, float y) {
    // Copies the player entity's centre and last update time into the global store; the click
    // position plays no part.
    double px = state.getItemState().getPlayerEntity().getCenterX();
    double py = state.getItemState().getPlayerEntity().getCenterY();
    state.getGlobalStore().updatePlayerBounds(px, py);
    state.getGlobalStore().setPositionXY(px, py);
    state.getGlobalStore().setTimestamp(state.getItemState().getPlayerEntity().getLastUpdate());
  }

  @Override
  public TextureGroup getTextureGroup() {
    return TextureGroup.MENUS_AND_TEXT;
  }

  @Override
  public TextRegion getTextRegion() {
    return null;
  }

  @Override
  public Color getTint() {
    return Color.WHITE;
  }

  @Override
  public HorizontalAlignment getHorizontalAlignment() {
    return HorizontalAlignment.CENTER;
  }

  @Override
  public Rect getHitbox() {
    return baseIcon;
  }

  @Override
  public float getTextSize() {
    return 1f * 10;
  }

  @Override
  public boolean isScreenSpace() {
    return true;
  }

  @Override
  public void update(GameSession2<?> state, long now) {
    if (!enabled) {
      return;
    }
    lastTime = state.getItemState().getPlayerEntity().getLastUpdate();
    double px = state.getGlobalStore().getCameraX();
    double py = state.getGlobalStore().getCameraY();
    Tile currentTile = Tile.fromWorld(px, py);
    Tile nextTile = null;
    double minDistance = 0;
    // A later tile replaces the pick only when it is strictly closer, so ties keep the earlier
    // tile. The first tile is always taken because nextTile starts as null.
    for (int i = 0, s = points.size(); i < s; i++) {
      Tile bossTile = points.get(i);
      double dist = currentTile.distanceSquaredTo(bossTile);
      if (nextTile != null && minDistance <= dist) {
        continue;
      }
      minDistance = dist;
      nextTile = bossTile;
    }
    // Only the freshly made camera tile is released, because nextTile still belongs to the points
    // list.
    currentTile.release();
    if (nextTile == null) {
      return;
    }
    // Close enough to the nearest boss tile: pulse instead of pointing
    if (minDistance < 9216.0) {
      // 9216 is 96 squared, so pulsing starts below a distance of 96 as measured by
      // distanceSquaredTo. The rotation keeps its last value while pulsing.
      pulsing = true;
      return;
    }
    pulsing = false;

    WorldPoint bossPos = WorldPoint.fromTile(nextTile);

    Vector3F offset =
        Vector3F.of((float) (bossPos.getX() - px), (float) (bossPos.getY() - py), 0);
    Vector3F normal = offset.normalize();
    // Converts the direction into a fraction of a full turn. For a target to the right, normal (1,
    // 0), angle is -π/2, rAngle is π/2 and the rotation is 0.25. Straight up, (0, 1), atan gives
    // π/2, so angle is 0 and the rotation is 0. To the left, (-1, 0), the x < 0 branch gives
    // rAngle 3π/2 and a rotation of 0.75.
    double angle = Math.atan(normal.getY() / normal.getX()) - (Math.PI / 2F);
    double rAngle = Math.PI - (normal.getX() >= 0 ? Math.PI + angle : angle);

    if (this.rotation != null) {
      this.rotation.release();
    }
    this.rotation = XyTransform.of(0, 0, 1,
        1, (float) (rAngle / (2f * Math.PI)));

    // The temporary point and vectors are released and recycled once the rotation is built.
    bossPos.release();
    normal.recycle();
    offset.recycle();
  }

  @Override
  public void onModeEntered(GameSession2<?> state) {
  }

  @Override
  public String getName() {
    return null;
  }

  @Override
  public void setVisible2(boolean visible) {
  }

  @Override
  public boolean isEnabled() {
    // Calling setEnabled(false) hides the marker at once, and update then stops changing pulsing
    // and rotation.
    return enabled && lastTime > 0 && !points.isEmpty();
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  @Override
  public XyTransform locate(TurnState time) {
    // Outside pulse mode the held rotation is returned. In pulse mode the pulse clip's frame
    // transform is used instead, falling back to the rotation when the path, clip or frame is
    // missing.
    if (!pulsing) {
      return rotation;
    }
    String guid = hud.getTexturePath(HudTexture.BOSS_COMPASS_PULSE_ARROW);
    if (guid == null) {
      return rotation;
    }
    AnimationClip arrowAnim = animations.getClip(guid);
    if (arrowAnim == null) {
      return rotation;
    }
    XyTransform loc = arrowAnim.getImageFrames().itemAtClock(time, 0);
    return loc == null ? rotation : loc;
  }

  @Override
  public boolean isRemoved() {
    return false;
  }

  @Override
  public MenuGraphic getBackgroundGraphic() {
    return null;
  }
}
