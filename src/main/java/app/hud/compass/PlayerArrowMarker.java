/*
 * Draws an off-screen indicator pointing toward the player. update calls updateArrow each time,
 * which adds this marker to the chat state's menus when the player leaves the view and removes it
 * when the player returns. While the marker is shown, updateArrow recomputes a rotation and a
 * marker rectangle from the camera-to-player direction, and locate, getHitbox and getBounds hand
 * them out. getEdge gives no texture, so the picture comes from getBackgroundGraphic.
 */
package app.hud.compass;

import app.game.session.GameSession2;
import app.geometry.Edge;
import app.geometry.Rect;
import app.geometry.Vector3F;
import app.geometry.XyTransform;
import app.hud.config.Entity;
import app.hud.config.HorizontalAlignment;
import app.hud.config.MenuGraphic;
import app.hud.config.VerticalAlignment;
import app.hud.layout.HudLayout;
import app.render.color.Color;
import app.render.lighting.Palette;
import app.state.GamePlayMode;
import app.state.TurnState;
import app.texture.source.TextureGroup;
import app.texture.source.TextureSource;
import app.text.font.TextRegion;

public class PlayerArrowMarker implements Entity {
  /**
   * Rectangle from HudLayout for the current direction, used as the hitbox. previousIcon is its
   * copy centred at the origin and is used as the bounds; both are released when replaced.
   */
  private Rect currentIcon;
  private Rect previousIcon;
  private XyTransform arrowRotation;
  /**
   * True while this marker is in the chat state's menu list, which keeps it from being added or
   * removed twice.
   */
  private boolean tracking = false;
  /**
   * Set through setVisible2 and reported by isEnabled.
   */
  private boolean visible = true;

  public PlayerArrowMarker() {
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
    return previousIcon;
  }

  @Override
  public Color getTextColor() {
    return Color.WHITE;
  }

  @Override
  public void refresh(GameSession2<?> state) {
  }

  @Override
  public Edge getEdge(TurnState time, TextureSource textures) {
    return null;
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
    return Palette.translucentGray();
  }

  @Override
  public HorizontalAlignment getHorizontalAlignment() {
    return HorizontalAlignment.CENTER;
  }

  @Override
  public Rect getHitbox() {
    return currentIcon;
  }

  @Override
  public float getTextSize() {
    return 1f * 10;
  }

  @Override
  public boolean isScreenSpace() {
    return false;
  }

  @Override
  public void update(GameSession2<?> state, long now) {
    updateArrow(state);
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
    this.visible = visible;
  }

  @Override
  public boolean isEnabled() {
    return visible;
  }

  // Shows an edge arrow pointing at the player while the player is outside the view
  private void updateArrow(GameSession2<?> state) {
    // In event mode the arrow is always withdrawn. The view test is strict, so a player exactly on
    // an edge counts as outside.
    boolean noDisplay = GamePlayMode.EVENT == state.getEffectState().getMode();
    double mx = state.getItemState().getPlayerEntity().getCenterX();
    double my = state.getItemState().getPlayerEntity().getCenterY();
    if (noDisplay
        || (mx > state.getGlobalStore().getViewLeft() && my > state.getGlobalStore().getViewBottom()
        && mx < state.getGlobalStore().getViewRight() && my < state.getGlobalStore().getViewTop())) {
      if (tracking) {
        state.getChatState().removeMenu(this);
        tracking = false;
      }
      return;
    }
    if (!tracking) {
      // On first leaving the view, the marker goes to the front of the menu list and all ephemera
      // are cleared.
      state.getChatState().addMenuFirst(this);
      state.getEphemeraState().clearAll();
      tracking = true;
    }
    Vector3F offset =
        Vector3F.of((float) (mx - state.getGlobalStore().getCameraX()),
            (float) (my - state.getGlobalStore().getCameraY()), 0);
    Vector3F normal = offset.normalize();
    // The offset here is π/4 rather than π/2. For a player to the right, normal (1, 0), angle is
    // -π/4, rAngle is π/4 and the rotation is 0.125. Straight above, (0, 1), angle is π/4, rAngle
    // is -π/4 and the rotation is -0.125.
    double angle = Math.atan(normal.getY() / normal.getX()) - Math.PI / 4F;
    double rAngle = Math.PI - (normal.getX() >= 0 ? Math.PI + angle : angle);

    if (this.arrowRotation != null) {
      this.arrowRotation.release();
    }
    this.arrowRotation = XyTransform.of(0, 0, 1, 1, (float) (rAngle / (2f * Math.PI)));
    // The old rectangles are kept until the new ones exist and are released afterwards.
    Rect last = currentIcon;
    Rect prev = previousIcon;
    currentIcon = HudLayout.getMarkerRect(normal);
    previousIcon = currentIcon.centerAtOrigin();
    if (last != null) {
      last.release();
    }
    if (prev != null) {
      prev.release();
    }

    normal.recycle();
    offset.recycle();
  }

  @Override
  public XyTransform locate(TurnState time) {
    return arrowRotation;
  }

  @Override
  public boolean isRemoved() {
    return false;
  }

  @Override
  public MenuGraphic getBackgroundGraphic() {
    return MenuGraphic.PLAYER_ARROW;
  }
}
