/*
 * Serves as the base for clickable HUD elements: it supplies default rendering answers and screens
 * clicks before handing them to a subclass's onActivate. Visibility set through setVisible2
 * doubles as the active flag and stamps the activation time that click later compares against the
 * menu delay. The rectangle given to the constructor serves as the hit box, while getBounds
 * reports a copy centred at the origin. Subclasses override onActivate and whichever defaults they
 * need.
 */
package app.hud.config.element;

import app.audio.event.SoundEvent;
import app.game.session.GameSession2;
import app.geometry.Rect;
import app.geometry.XyTransform;
import app.hud.config.Entity;
import app.hud.config.HorizontalAlignment;
import app.hud.config.MenuGraphic;
import app.hud.config.VerticalAlignment;
import app.render.color.Color;
import app.state.MenuManager;
import app.state.TurnState;
import app.texture.source.TextureGroup;

public abstract class AbstractHudElement implements Entity {
  /**
   * The original rectangle, returned unchanged as the hit box.
   */
  private final Rect bounds;
  /**
   * Background graphic passed to the constructor; it may be null.
   */
  private final MenuGraphic action;
  private final boolean playsSound;
  /**
   * The bounds re-centred at the origin, or null when bounds is null; getBounds returns this.
   */
  private final Rect anchor;
  /**
   * The texture group used for drawing; the constructor substitutes MENUS_AND_TEXT for null.
   */
  private final TextureGroup renderMode;
  /**
   * Wall-clock milliseconds of the last setVisible2(true); zero until the element is first shown.
   */
  private long lastActivatedTime;
  /**
   * Volatile, so a write from setVisible2 is seen by reads in click on any thread.
   */
  private volatile boolean active;

  /**
   * Defaults to playing the click sound and to the MENUS_AND_TEXT texture group.
   */
  public AbstractHudElement(Rect bounds, MenuGraphic renderMode) {
    this(bounds, renderMode, true);
  }

  public AbstractHudElement(Rect bounds, MenuGraphic renderMode, boolean playsSound) {
    this(bounds, renderMode, playsSound, TextureGroup.MENUS_AND_TEXT);
  }

  public AbstractHudElement(Rect bounds, MenuGraphic renderMode, boolean playsSound, TextureGroup textureGroup) {
    this.bounds = bounds;
    this.action = renderMode;
    this.playsSound = playsSound;
    this.anchor = bounds == null ? null : bounds.centerAtOrigin();

    if (textureGroup == null) {
      this.renderMode = TextureGroup.MENUS_AND_TEXT;
    } else {
      this.renderMode = textureGroup;
    }
  }

  @Override
  public VerticalAlignment getVerticalAlignment() {
    return VerticalAlignment.CENTER;
  }

  @Override
  public boolean isScreenSpace() {
    return false;
  }

  @Override
  public Rect getBounds() {
    return anchor;
  }

  @Override
  public Color getTextColor() {
    return Color.WHITE;
  }

  @Override
  public void lateUpdate(GameSession2<?> gameSession, long tickTime) {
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
  public void refresh(GameSession2<?> gameSession) {

  }

  /**
   * Each check returns silently: an inactive or removed element, a click within the menu delay
   * after the element became visible, and the menus' lockout. For example, with a delay of 300 and
   * lastActivatedTime 1000, a click at 1250 is dropped and one at 1300 goes ahead. The sound plays
   * only after every check has passed, just before onActivate.
   */
  @Override
  public final void click(GameSession2<?> gameSession, float screenX, float screenY) {
    if (!this.isActive() || this.isRemoved()) {
      return;
    }

    long currentTime = gameSession.getEphemeralStore().getTimeMillis();

    if (this.lastActivatedTime + MenuManager.getMenuDelay() > currentTime) {
      return;
    }

    // After a purchase the menus take no action while their timer runs or before their next
    // action time.
    MenuManager menus = gameSession.getChatState();
    if (menus.getTimer().isRunning(currentTime) || currentTime < menus.getNextActionTime()) {
      return;
    }

    if (playsSound) {
      gameSession.getPlatformInfo().playSoundKey(SoundEvent.MENU_CLICK);
    }

    onActivate(gameSession, screenX, screenY);
  }

  @Override
  public TextureGroup getTextureGroup() {
    return this.renderMode;
  }

  public long getLastActivatedTime() {
    return this.lastActivatedTime;
  }

  public boolean isActive() {
    return this.active;
  }

  /**
   * Called only from click, after all checks pass; the screen coordinates are passed through
   * unchanged.
   */
  protected abstract void onActivate(GameSession2<?> gameSession, float screenX, float screenY);

  @Override
  public void update(GameSession2<?> gameSession, long tickTime) {
  }

  @Override
  public HorizontalAlignment getHorizontalAlignment() {
    return HorizontalAlignment.CENTER;
  }

  @Override
  public XyTransform locate(TurnState turnState) {
    return XyTransform.identity();
  }

  /**
   * Always false here, so the click-through check in click only matters for subclasses that override
   * this.
   */
  @Override
  public boolean isRemoved() {
    return false;
  }

  @Override
  public MenuGraphic getBackgroundGraphic() {
    return action;
  }

  @Override
  public float getTextSize() {
    return 10;
  }

  @Override
  public void onModeEntered(GameSession2<?> gameSession) {

  }

  @Override
  public Color getTint() {
    return Color.WHITE;
  }

  @Override
  public Rect getHitbox() {
    return bounds;
  }

  @Override
  public String getName() {
    return null;
  }

  /**
   * Hiding leaves lastActivatedTime unchanged; showing restarts the delay window, so a click that
   * lands as the element appears is ignored.
   */
  @Override
  public void setVisible2(boolean visible) {
    this.active = visible;
    if (visible) {
      this.lastActivatedTime = System.currentTimeMillis();
    }
  }
}
