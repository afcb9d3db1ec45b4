/*
 * Moves an entity's bounds from a start rectangle to an end rectangle over a time window and drops
 * it from the chat state's menus when the window ends. The constructor stores the total change of
 * each side, and locate, driven by a caller such as TextTweenAction.getTextAnimation, rebuilds the
 * rectangles for the current time. Most other Entity methods return fixed defaults.
 */
package app.ui.menu;

import app.game.session.GameSession2;
import app.geometry.Rect;
import app.geometry.XyTransform;
import app.hud.config.Entity;
import app.hud.config.HorizontalAlignment;
import app.hud.config.MenuGraphic;
import app.hud.config.VerticalAlignment;
import app.render.color.Color;
import app.state.TurnState;
import app.texture.source.TextureGroup;

/**
 * Base for entities whose bounds move linearly from a start rectangle toward an end rectangle
 * between two session times. Subclasses supply the transform in computeTransform, which runs after
 * each bounds update.
 */
public abstract class TweenAction implements Entity {
    private final GameSession2<?> session;
    private final MenuGraphic model;
    private final long startTime;
    private final long endTime;
    private Rect startBounds;
    private Rect endBounds;
    private Rect currentBounds;
    /**
     * Total change of each side from the start to the end bounds, applied in full once the end
     * time is reached.
     */
    private float deltaMinX, deltaMinY, deltaMaxX, deltaMaxY;

    public TweenAction(GameSession2<?> session, MenuGraphic model, Rect startBounds, Rect endBounds, long startTime,
            long endTime) {
        this.session = session;
        this.model = model;
        this.startTime = startTime;
        this.endTime = endTime;
        this.startBounds = startBounds;
        // The endBounds parameter is used only for the deltas; the field starts as a copy of the
        // start bounds and later holds the interpolated rectangle.
        this.endBounds = startBounds.copy();
        // currentBounds is the interpolated rectangle passed through centerAtOrigin; getBounds
        // returns it, while getHitbox returns the positioned endBounds field.
        currentBounds = this.endBounds.centerAtOrigin();
        deltaMinX = endBounds.getMin().getX() - startBounds.getMin().getX();
        deltaMinY = endBounds.getMin().getY() - startBounds.getMin().getY();
        deltaMaxX = endBounds.getMax().getX() - startBounds.getMax().getX();
        deltaMaxY = endBounds.getMax().getY() - startBounds.getMax().getY();
    }

    @Override
    public VerticalAlignment getVerticalAlignment() {
        return null;
    }

    @Override
    public Rect getBounds() {
        return currentBounds;
    }

    @Override
    public MenuGraphic getBackgroundGraphic() {
        return model;
    }

    @Override
    public Color getTextColor() {
        return null;
    }

    @Override
    public Rect getHitbox() {
        return endBounds;
    }

    @Override
    public void lateUpdate(GameSession2<?> session, long timeMs) {

    }

    @Override
    public XyTransform getTextAnimation() {
        return null;
    }

    @Override
    public float getTextSize() {
        return 0;
    }

    @Override
    public boolean isTextVisible() {
        return false;
    }

    @Override
    public boolean isEnabled() {
        // Enabled from startTime onward, with the time read from the session's ephemeral store on
        // each call.
        return startTime <= session.getEphemeralStore().getTimeMs();
    }

    @Override
    public void refresh(GameSession2<?> session) {

    }

    @Override
    public void click(GameSession2<?> session, float x, float y) {

    }

    @Override
    public TextureGroup getTextureGroup() {
        return TextureGroup.MENUS_AND_TEXT;
    }

    @Override
    public void update(GameSession2<?> session, long timeMs) {

    }

    @Override
    public HorizontalAlignment getHorizontalAlignment() {
        return null;
    }

    @Override
    public final XyTransform locate(TurnState ephemeralStore) {
        // Both rectangles from the previous call are passed to release before new ones are built,
        // so a getBounds or getHitbox result should not be held across a locate.
        if (endBounds != null) {
            endBounds.release();
        }
        if (currentBounds != null) {
            currentBounds.release();
        }
        long timeMs = ephemeralStore.getTimeMs();
        // At or past endTime the full deltas are applied and the entity removes itself from the
        // session's chat state; this branch runs again on every later call.
        if (timeMs >= endTime) {
            session.getChatState().removeMenu(this);
            endBounds = Rect.of(
                    startBounds.getMin().getX() + deltaMinX,
                    startBounds.getMin().getY() + deltaMinY,
                    startBounds.getMax().getX() + deltaMaxX,
                    startBounds.getMax().getY() + deltaMaxY);
        } else {
            // The float cast makes this a float division, so progress is fractional. Example:
            // start 1000, end 3000 and time 1500 give 0.25, so a min x of 0.2 with deltaMinX 0.4
            // becomes 0.3. Before startTime the value is below zero.
            float progress = (float) (timeMs - startTime) / (endTime - startTime);
            endBounds = Rect.of(
                    startBounds.getMin().getX() + deltaMinX * progress,
                    startBounds.getMin().getY() + deltaMinY * progress,
                    startBounds.getMax().getX() + deltaMaxX * progress,
                    startBounds.getMax().getY() + deltaMaxY * progress);
        }

        // Recomputed after endBounds, so computeTransform sees both updated rectangles.
        currentBounds = endBounds.centerAtOrigin();
        return computeTransform(ephemeralStore);
    }

    protected abstract XyTransform computeTransform(TurnState ephemeralStore);

    @Override
    public String getName() {
        return null;
    }

    public long getDelay() {
        return 0;
    }

    @Override
    public void onModeEntered(GameSession2<?> session) {

    }

    @Override
    public Color getTint() {
        return Color.WHITE;
    }

    @Override
    public void setVisible2(boolean enabled) {

    }

    @Override
    public boolean isRemoved() {
        return true;
    }

    @Override
    public boolean isScreenSpace() {
        return false;
    }
}
