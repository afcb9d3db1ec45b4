/*
 * Base for HUD bars tied to a character stat named by a key. A subclass works out a target
 * rectangle in render and hands it to setTarget. update then moves currentBar toward that target
 * for 500 ms, and after every step lastBar becomes a copy of currentBar centred at the origin,
 * which getBounds returns. Each rect field owns its rectangle and releases it before replacing it,
 * and a null currentBar means the bar is disabled and removed.
 */
package app.ui.menu.resource;

import app.game.session.GameSession2;
import app.geometry.Rect;
import app.hud.config.MenuGraphic;
import app.hud.config.element.AbstractHudElement;
import app.metrics.entry.CharacterStat;
import app.state.TurnState;
import app.text.font.TextRegion;
import app.ui.menu.Renderer;
import ui.inventory.InventoryTab;
import world.math.Interpolation;

public abstract class AnimatedResourceBar extends AbstractHudElement implements Renderer {

    /**
     * Centred copy of currentBar, used as bounds; currentBar itself is the hitbox.
     */
    private Rect lastBar;
    private Rect targetBar;
    private Rect currentBar;
    private boolean animating = false;
    private long animStart = 0L;
    /**
     * Starts at -1, so the first updateValue call succeeds for any other value.
     */
    private long lastValue = -1;
    private final boolean smooth;

    private final String statName;
    private final CharacterStat stat;

    public AnimatedResourceBar(String statName, boolean smooth) {
        super(null, null);
         this.statName = statName;
         // The theme and index methods below treat a null stat, or any stat other than LIFE, MANA
         // and XP, as gray with index 3.
         this.stat = CharacterStat.fromKey(statName);
         this.smooth = smooth;
    }

    @Override
    public Rect getBounds() {
        return lastBar;
    }

    @Override
    public boolean isEnabled() {
        return currentBar != null;
    }

    @Override
    protected void onActivate(GameSession2<?> session, float screenX, float screenY) {
        session.getChatState().getInventoryPanel().selectTab(InventoryTab.STATS);
    }

    protected MenuGraphic getBackgroundTheme() {
        if (stat == null) {
            return MenuGraphic.GRAY_BACKGROUND;
        }

        switch (stat) {
            case LIFE -> { return MenuGraphic.HEALTH_BAR_BACKGROUND; }
            case MANA -> { return MenuGraphic.MANA_BAR_BACKGROUND; }
            case XP -> { return MenuGraphic.XP_BAR_BACKGROUND; }
        }
        return MenuGraphic.GRAY_BACKGROUND;
    }

    protected MenuGraphic getBarTheme() {
        if (stat == null) {
            return MenuGraphic.GRAY_BACKGROUND;
        }

        switch (stat) {
            case LIFE -> { return MenuGraphic.HEALTH_BAR; }
            case MANA -> { return MenuGraphic.MANA_BAR; }
            case XP -> { return MenuGraphic.XP_BAR; }
        }
        return MenuGraphic.GRAY_BACKGROUND;
    }

    protected  int getBarIndex() {
        if (stat == null) {
            return 3;
        }

        switch (stat) {
            case LIFE -> { return 1; }
            case MANA -> { return 2; }
            case XP -> { return 0; }
        }
        return 3;
    }


    @Override
    public void update(GameSession2<?> session, long elapsedTimeMs) {
        if (!animating) { return; }
        // dt is measured against animStart, which setTarget stamps from TurnState, so it is only
        // meaningful if the ephemeral store and TurnState report the same clock.
        long now = session.getEphemeralStore().getTimeMs();
        long dt = now - animStart;
        // At 500 ms or later the bar snaps: the current and centred rects are released and current
        // becomes a copy of the target, which stays owned by targetBar.
        if (dt >= 500L) {
            animating = false;
            if (currentBar != null) {
                currentBar.release();
                currentBar = null;
            }
            if (lastBar != null) {
                lastBar.release();
                lastBar = null;
            }
            currentBar = targetBar.copy();
        } else {
            // Each frame lerps from the current rect, not from where the animation began, by the
            // elapsed fraction. At dt = 250, t = 0.5 and the bar covers half the remaining gap
            // that frame, so the motion eases out.
            float t = dt / 500.0f;
            float smallX = currentBar.getMin().getX();
            float smallY = currentBar.getMin().getY();
            float bigX =currentBar.getMax().getX();
            float bigY =currentBar.getMax().getY();

            if (smooth) {
                float range = bigY - smallY;
                // Bulge added to both vertical edges: at t = 0.25 it is 2.5% of the height, it
                // peaks at 5% at t = 0.5 and is back to 2.5% at t = 0.75. The final snap removes
                // it.
                float smoothingRange = range * (t < 0.5f ? 0.1f * t : 0.05f + (0.5f - t) * 0.1f);
                smallY -= smoothingRange;
                bigY += smoothingRange;
            }
            currentBar.release();
            currentBar = null;
            currentBar =
                Rect.of(
                    Interpolation.lerp(t, smallX, targetBar.getMin().getX()),
                    Interpolation.lerp(t, smallY, targetBar.getMin().getY()),
                    Interpolation.lerp(t, bigX, targetBar.getMax().getX()),
                    Interpolation.lerp(t, bigY, targetBar.getMax().getY())
                );

            // release old background position
            lastBar.release();
        }
        // center bar
        lastBar = currentBar.centerAtOrigin();
    }

    public CharacterStat getStat() {
        return stat;
    }

    public String getStatName() {
        return statName;
    }

    /**
     * Stores the value and returns true only when it differs from the last one, which is how
     * subclasses skip setTarget on unchanged values.
     */
    public boolean updateValue(long value) {
        if(this.lastValue == value) {return false;}
        this.lastValue = value;
        return true;
    }


    protected void setTarget(TurnState turnState, Rect target) {
        // A null target clears all three rects and stops animation, so isEnabled turns false and
        // isRemoved true.
        if (target == null) {
            animating = false;
            if (currentBar != null) {
                currentBar.release();
                currentBar = null;
            }
            if (lastBar != null) {
                lastBar.release();
                lastBar = null;
            }

            if (targetBar != null) {
                targetBar.release();
                targetBar = null;
            }
            return;
        }

        // An equal target leaves the running animation and its start time untouched.
        if (target.equals(this.targetBar)) {
            return;
        }

        if (targetBar != null) {
            targetBar.release();
            targetBar = null;
        }
        // The passed rect is kept, not copied, and is released the next time the target changes or
        // is cleared.
        targetBar = target;

        // First target after a clear: the bar appears at full size at once, and the equality check
        // below then leaves animating false.
        if (currentBar == null) {
            currentBar = targetBar.copy();
            if (lastBar != null) {
                lastBar.release();
            }
            // center bar
            lastBar = currentBar.centerAtOrigin();
        }

        if (currentBar.equals(targetBar)) {
            animating = false;
        } else {
            animating = true;
            // animStart is the time that update measures dt against.
            animStart = turnState.getTimeMs();
        }
    }

    @Override
    public boolean isRemoved() {
        return !isEnabled();
    }

    @Override
    public Rect getHitbox() {
        return currentBar;
    }

    @Override
    public TextRegion getTextRegion() {
        return null;
    }
}
